/*
 * The app's start: the phone's part, played under Robolectric. It runs the manifest's launcher
 * activity on Robolectric's Bluetooth adapter, accepts turning Bluetooth on, taps Search, reports
 * the RaspberryPi stand-in as the one device found, taps it, answers the UUID fetch, puts the
 * stand-in on the socket's streams and lets the file explorer open.
 * mvn -q test -Dtest=PhoneLauncher -Dmusic.folder=FOLDER
 */
package fr.pelriria.bluetoothraspclient.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.network.BTCts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    public static final String PI_NAME = "raspberrypi";
    public static final String PI_ADDRESS = "B8:27:EB:12:34:56";

    public Activity connectScreen;
    public RaspberryPi pi;
    public ActivityController<? extends Activity> explorer;

    @Test
    public void start() throws Exception {
        openFileExplorer(new File(System.getProperty("music.folder", ".")));
        ListView list = (ListView) explorer.get().findViewById(R.id.filexplorerlistview);
        waitUntil(() -> list.getCount() > 0);
        System.out.println(((TextView) connectScreen.findViewById(R.id.bluetoothMsg)).getText());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(list.getItemAtPosition(i));
        }
    }

    /**
     * Every step from the launcher activity to the file explorer, with the Pi serving folder.
     */
    public void openFileExplorer(File folder) throws Exception {
        connectScreen = launch().get();
        acceptBluetooth(connectScreen);
        pi = connect(connectScreen, discover(connectScreen, PI_NAME, PI_ADDRESS), folder);
        explorer = open(connectScreen);
    }

    /**
     * Grants BLUETOOTH_CONNECT, which a phone at the app's target SDK does not ask for, and
     * starts the manifest's launcher activity.
     */
    public static ActivityController<? extends Activity> launch() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        return build(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    public static void acceptBluetooth(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    /**
     * Taps Search, reports one device and ends the discovery.
     */
    public static BluetoothDevice discover(Activity activity, String name, String address) {
        activity.findViewById(R.id.searchBluetoothDevice).performClick();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return device;
    }

    /**
     * Puts a RaspberryPi serving folder on the device's socket, taps the first listed device and
     * answers its UUID fetch. The connection itself runs on the app's thread.
     */
    public static RaspberryPi connect(Activity activity, BluetoothDevice device, File folder) throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BTCts.MY_UUID);
        RaspberryPi pi = new RaspberryPi(folder, shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        pi.start();
        ListView list = (ListView) activity.findViewById(R.id.bluetoothlistview);
        list.performItemClick(null, 0, 0);
        broadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return pi;
    }

    /**
     * Builds the activity that activity started, once it has asked for one.
     */
    public static ActivityController<? extends Activity> open(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return build(shadowOf(activity).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<?> activity = Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for five seconds at most.
     */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }
}
