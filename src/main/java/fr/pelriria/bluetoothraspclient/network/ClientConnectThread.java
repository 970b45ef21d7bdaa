/*
 * Opens an RFCOMM connection to one device off the main thread and reports the outcome through a
 * Handler. run first tries a socket from the service record for BTCts.MY_UUID. If connect throws
 * an IOException, run closes that socket and retries with a socket built reflectively on channel
 * 1. A connected socket is posted as MESSAGE_SOCKET_READY with the socket as obj, handing it to
 * the Handler's side. A failed socket creation, or failure of both attempts, posts
 * MESSAGE_CONNECTION_FAILED with the device.
 */
package fr.pelriria.bluetoothraspclient.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;

public class ClientConnectThread extends Thread {
    private BluetoothAdapter mBluetoothAdapter;
    private final BluetoothDevice device;
    private Handler handler;

    /**
     * Set only after a connect() call returns; at the end of run it decides whether a socket is
     * posted.
     */
    private boolean connectionOk = false;

    public ClientConnectThread(BluetoothDevice device, BluetoothAdapter mBluetoothAdapter, Handler handler) {
        System.out.println("Constructor of ClientConnectThread...");
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.handler = handler;
        this.device = device;
    }

    public void run() {
        BluetoothSocket mmSocket = null;
        try {
            System.out.println("Opening socket");
            // Only builds the socket; no connection is attempted until connect().
            mmSocket = device.createRfcommSocketToServiceRecord(BTCts.MY_UUID);
            System.out.println("Socket creation succeded");
        } catch (IOException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            handler.obtainMessage(BTCts.MESSAGE_CONNECTION_FAILED, device).sendToTarget();
            return;
        }

        // Cancel discovery as well go connect
        mBluetoothAdapter.cancelDiscovery();

        try {
            System.out.println("Juste avant connect");
            // Blocks until the connection succeeds or throws.
            mmSocket.connect();
            System.out.println("Juste apres connect");
            connectionOk = true;
        } catch (SocketTimeoutException e){
            System.out.println("connect failed because of SocktTimeoutException");
        } catch (IOException connectException) {
            System.out.println("Unable to connect, error message is:");
            System.out.println(connectException.getMessage());
            // Unable to connect; retry through the hidden createRfcommSocket method, then close the socket

            BluetoothSocket mmsock = null;
            try {
                System.out.println("Essai avec la solution magique...");
                // Looks up createRfcommSocket(int) on the device's runtime class and invokes it
                // with channel 1, bypassing the service-record lookup.
                Method m = device.getClass().getMethod("createRfcommSocket",new Class[] { int.class });
                mmsock = (BluetoothSocket) m.invoke(device, 1);
                mmsock.connect();
                System.out.println("Solution magique reussie !!");
                connectionOk = true;
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    mmsock.close();
                } catch (IOException closeException) {
                    System.out.println("Impossible de fermer la socket");
                }
            }
            try {
                // The first socket failed to connect, so it is closed whether or not the retry
                // worked.
                mmSocket.close();
            } catch (IOException closeException) {
                System.out.println("Impossible de fermer la socket");
            }

            // The first socket is closed either way; the second one is handed on when it connected.
            if (connectionOk) {
                mmSocket = mmsock;
            } else {
                handler.obtainMessage(BTCts.MESSAGE_CONNECTION_FAILED, device).sendToTarget();
            }
        }

        if(connectionOk){
            manageConnectedSocket(mmSocket);
        }else{
            System.out.println("Connection not ok");
        }

    }

    public void cancel() {
    }

    private void manageConnectedSocket(BluetoothSocket mmSocket){
        // obtainMessage binds the message to handler, so it is delivered on the handler's thread,
        // not this one.
        handler.obtainMessage(BTCts.MESSAGE_SOCKET_READY, mmSocket).sendToTarget();
    }
}
