/*
 * Finds nearby Bluetooth devices and connects to the one the user picks. onStart checks for an
 * adapter and asks for Bluetooth to be enabled. The search button starts discovery, whose
 * broadcasts fill devices and the name adapter together. A click on a listed device asks for its
 * service UUIDs, and the ACTION_UUID broadcast that follows starts a ClientConnectThread. Its
 * Handler receives the connected socket on the main thread, where discovery and the receiver are
 * released and the socket's streams are stored in MyApplication before FileExplorerActivity opens.
 */
package fr.pelriria.bluetoothraspclient.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.network.BTCts;
import fr.pelriria.bluetoothraspclient.network.ClientConnectThread;
import fr.pelriria.bluetoothraspclient.view.BluetoothDeviceNamesAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ResearchConnectActivity extends Activity {
    private BluetoothAdapter mBluetoothAdapter;
    private Button searchBtn;
    private ListView listView;
    /**
     * Null while no receiver is registered; searchForDevices builds one only then, and
     * abortAndUnregister sets it back to null.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Discovered devices, in the order their names were added to adapter; a list click position is
     * used directly as an index here, so both must be emptied and filled together.
     */
    private ArrayList<BluetoothDevice> devices;
    private TextView tv;
    private TextView instructionTextView;
    private BluetoothDeviceNamesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_connect);
        dealWithGUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reset when coming back from background activity
        adapter.resetNames();
        // Emptied together with the names above, so click positions still match devices when the
        // activity comes back from the background.
        devices = new ArrayList<BluetoothDevice>();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on hardware without Bluetooth; the dialog then finishes
        // the activity.
        if(mBluetoothAdapter != null){
            writeInScrollView(getString(R.string.get_bluetooth_adapter_ok));
            enableBluetooth();
        }else{
            noBluetoothDialog();
        }
    }

    // Here we have callbacks for buttons, listeners and the scrollview
    private void dealWithGUI(){
        tv = (TextView)findViewById(R.id.bluetoothMsg);
        instructionTextView = (TextView)findViewById(R.id.instructionTextView);
        instructionTextView.setText("First step: look for remote devices");
        // Created in onCreate, so it exists before onStart calls resetNames on it.
        adapter = new BluetoothDeviceNamesAdapter(this);
        listView = (ListView) findViewById(R.id.bluetoothlistview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                System.out.println("fetching uuids on the selected device...");
                // position comes from the list view and matches the index at which addDevice
                // appended the device.
                BluetoothDevice device = devices.get(position);
                // Starts an SDP query; the result arrives later as an ACTION_UUID broadcast, which
                // buildBroadcastReceiver's receiver turns into a tryConnection call.
                device.fetchUuidsWithSdp();
            }
        });
        // Stays disabled until the receiver sees ACTION_DISCOVERY_FINISHED, so no device is picked
        // mid-search.
        listView.setEnabled(false);

        searchBtn = (Button)findViewById(R.id.searchBluetoothDevice);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enabled by the ACTION_DISCOVERY_FINISHED branch, which blocks overlapping
                // searches.
                searchBtn.setEnabled(false);
                searchForDevices();
            }
        });

        Button testButton = (Button)findViewById(R.id.testButton);
        testButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("test btn");
                writeInScrollView("test button is not doing anything");
            }
        });
    }

    // Here we handle the Phone's Bluetooth
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also reached directly from enableBluetooth, with RESULT_OK and null data, when Bluetooth
        // was already on.
        switch (requestCode) {

            case BTCts.REQUEST_CODE_ENABLE_BLUETOOTH:
                // Result codes other than OK and CANCELED fall through with no action.
                if (resultCode == RESULT_OK) {
                    System.out.println("Bluetooth activation success");
                    writeInScrollView(getString(R.string.bluetooth_activated));

                }else if (resultCode == RESULT_CANCELED) {
                    System.out.println("Bluetooth activation refused");
                    writeInScrollView(getString(R.string.bluetooth_activation_refused));
                    // The dialog's OK button finishes the activity.
                    activationRefusedDialog();
                }
                break;

            default:
                System.out.println("requestCode non recognized in onActitivyResult");
                break;
        }
    }

    private void disableBluetooth(){
        // disable() is only called when the adapter reports enabled.
        if(mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.disable();
            writeInScrollView(getString(R.string.bluetooth_disabled));
        }else{
            writeInScrollView(getString(R.string.bluetooth_activated));
        }
    }

    // Here we handle device discovery
    private void searchForDevices(){
        // Both lists are cleared together to keep click positions aligned with devices.
        devices.clear();
        adapter.resetNames();
        // The receiver is built and registered when none is; later searches reuse it until
        // abortAndUnregister removes it.
        if (mReceiver == null){
            buildBroadcastReceiver();
        }
        System.out.println("Discovery started");
        // Returns at once; results come as ACTION_DISCOVERY_STARTED, ACTION_FOUND and
        // ACTION_DISCOVERY_FINISHED broadcasts to mReceiver.
        mBluetoothAdapter.startDiscovery();
    }

    private void buildBroadcastReceiver(){
        System.out.println("Building broadcast receiver...");
        mReceiver = new BroadcastReceiver() {

            // Runs on the main thread because registerReceiver is given no Handler, so views are
            // updated directly.
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // addDevice drops devices already listed by address and those without a name.
                    addDevice(device);
                } else {
                    if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                        instructionTextView.setText("Please wait for the discovery to finish...");
                        writeInScrollView(getString(R.string.bluetooth_discovery_started));
                    }
                    else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                        searchBtn.setEnabled(true);
                        listView.setEnabled(true);
                        System.out.println("Discovery is ended");
                        writeInScrollView(getString(R.string.bluetooth_discovery_finished));
                        instructionTextView.setText("You can now select the device you want to connect with");
                    }
                    else if(BluetoothDevice.ACTION_UUID.equals(action)){
                        System.out.println("Receveive action_uuid");
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // The device comes from the UUID broadcast rather than from devices;
                        // tryConnection still requires devices to be non-empty.
                        tryConnection(device);
                    }
                    else{
                        writeInScrollView("Broadcast received unidentified action");
                        System.out.println("Broadcast received unidentified action");
                    }
                }
            }
        };
        // Only these four actions reach onReceive.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        // Released through abortAndUnregister, either when a socket is ready or in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    private void tryConnection(BluetoothDevice device){
        System.out.println("Trying connection...");

        // Nothing happens when devices is empty, for example when a UUID broadcast arrives after
        // onStart has reset the list.
        if(devices.size() > 0){
            // Built on the main thread without a Looper argument, so messages posted by the
            // connection thread are handled on the UI thread.
            Handler handler = new Handler(){
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case BTCts.MESSAGE_SOCKET_READY:
                            writeInScrollView(getString(R.string.bluetooth_client_socket_opened));
                            writeInScrollView(getString(R.string.bluetooth_client_establishing_com));
                            // Discovery and the receiver are released before the socket is handed
                            // on, so a further ACTION_UUID cannot start a second connection.
                            abortAndUnregister();
                            // msg.obj carries the socket that ClientConnectThread posted with
                            // MESSAGE_SOCKET_READY.
                            manageConnexion((BluetoothSocket) msg.obj);
                            break;
                        case BTCts.MESSAGE_CONNECTION_FAILED:
                            writeInScrollView("Connection with  failed");
                            break;
                        default:
                            System.out.println("unhandled message in tryConnection");
                            break;
                    }
                }
            };
            ClientConnectThread client = new ClientConnectThread(device, mBluetoothAdapter, handler);
            writeInScrollView(getString(R.string.bluetooth_try_connection));
            client.start();
        }
    }

    private void manageConnexion(BluetoothSocket socket){
        BufferedReader tmpIn = null;
        PrintWriter tmpOut = null;
        try {
            // On IOException the trace is printed, and the reader, the writer or both stay null
            // when stored.
            tmpIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            tmpOut = new PrintWriter(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        MyApplication myApplication = (MyApplication) getApplication();
        // The socket itself is not kept here; only the wrapped reader and writer are stored before
        // the next activity starts.
        myApplication.setConnexionElements(tmpIn, tmpOut);
        startActivity(new Intent(this, FileExplorerActivity.class));
    }


    private void writeInScrollView(String text){
        // Prepends, so the newest line is on top: with "A" shown, writing "B" gives "B\nA".
        tv.setText(text + "\n" + tv.getText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // With no adapter, cancelDiscovery throws inside abortAndUnregister and is swallowed
            // there; disableBluetooth then throws the NullPointerException caught below, which
            // skips the toast.
            abortAndUnregister();
            disableBluetooth();
            Toast.makeText(this, getString(R.string.bluetooth_disabled), Toast.LENGTH_LONG).show();
        }catch(NullPointerException e){
            // mBluetoothAdapter is null when the phone has no Bluetooth
        }
    }

    private void abortAndUnregister(){
        try{
            // Any RuntimeException from these calls is printed and swallowed; once one is thrown,
            // the remaining steps, including resetting mReceiver, are skipped.
            mBluetoothAdapter.cancelDiscovery();
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }catch(RuntimeException e){
            e.printStackTrace();
        }
    }

    private void addDevice(BluetoothDevice device){
        boolean doesntExist = true;
        // Linear scan by address that stops at the first match.
        for(int i = 0; i < devices.size() && doesntExist == true; i++){
            if (devices.get(i).getAddress().equals(device.getAddress())){
                doesntExist = false;
            }else{
                doesntExist = true;
            }
        }
        // Devices reporting a null name are not stored, so a later broadcast with a name still
        // adds them. Example: devices holds address X; a second ACTION_FOUND for X sets
        // doesntExist to false and nothing is added.
        if(doesntExist && (device.getName() != null)){
            devices.add(device);
            adapter.add(device.getName());
            System.out.println("New device discovered: " + device.getName());
            writeInScrollView("New device discovered: " + device.getName());
        }else{
            System.out.println("Device found but already exist / null: " + device.getName());
        }
    }

    // Here we handle some dilaogs
    private void enableBluetooth(){
        // When Bluetooth is off, the system prompt's answer arrives in onActivityResult with
        // REQUEST_CODE_ENABLE_BLUETOOTH.
        if(!mBluetoothAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, BTCts.REQUEST_CODE_ENABLE_BLUETOOTH);
        }else{
            // Reuses the success branch of onActivityResult, so the already-enabled case writes
            // the same message.
            onActivityResult(BTCts.REQUEST_CODE_ENABLE_BLUETOOTH, Activity.RESULT_OK, null);
        }
    }

    /**
     * Shown when the phone has no Bluetooth adapter; its only button finishes the activity.
     */
    private void noBluetoothDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.no_bluetooth_on_phone));
        builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when the user refuses to enable Bluetooth; OK finishes the activity.
     */
    private void activationRefusedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.bluetooth_activation_refused_msg));
        builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
