/*
 * Checks the connect screen: finding the Bluetooth adapter, asking to turn Bluetooth on,
 * discovering devices, picking the Pi to open the file explorer, and the cleanup on leaving. Each
 * test launches the launcher activity anew through PhoneLauncher, on Robolectric's Bluetooth
 * adapter, which these tests treat as off until enabled. Results are read from the bluetoothMsg
 * text, from started intents, dialogs and toasts, and from the adapter's state. Connecting runs
 * off the main thread, so those tests poll with waitUntil.
 */
package fr.pelriria.bluetoothraspclient.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.network.BTCts;
import fr.pelriria.bluetoothraspclient.stubs.PhoneLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static fr.pelriria.bluetoothraspclient.stubs.PhoneLauncher.broadcast;
import static fr.pelriria.bluetoothraspclient.stubs.PhoneLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResearchConnectActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The text the screen logs its progress into; tests look for substrings in it.
     */
    private static String log(Activity activity) {
        return ((TextView) activity.findViewById(R.id.bluetoothMsg)).getText().toString();
    }

    private static void clickOkOfTheLatestDialog() {
        // The click's handlers run only once the main looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startFindsTheAdapterAndAsksToTurnBluetoothOn() throws Exception {
        Activity activity = PhoneLauncher.launch().get();
        assertTrue(log(activity).contains("adapter found"));
        // peek leaves the request queued, because acceptBluetooth takes it with
        // getNextStartedActivity.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        PhoneLauncher.acceptBluetooth(activity);
        assertTrue(log(activity).contains("Bluetooth is on"));
    }

    @Test
    public void bluetoothAlreadyOnIsReportedWithoutAsking() throws Exception {
        // Bluetooth is enabled before launch, so the screen should not ask for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = PhoneLauncher.launch().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(log(activity).contains("Bluetooth is on"));
    }

    @Test
    public void withoutAdapterOrBluetoothTheDialogsOkClosesTheScreen() throws Exception {
        Activity refused = PhoneLauncher.launch().get();
        Intent request = shadowOf(refused).getNextStartedActivity();
        // RESULT_CANCELED stands for the user refusing to turn Bluetooth on.
        shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(log(refused).contains("Bluetooth activation refused"));
        clickOkOfTheLatestDialog();
        assertTrue(refused.isFinishing());

        // Without Bluetooth support the screen finds no adapter, so "adapter found" must be
        // missing and a dialog must still close the screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity noAdapter = PhoneLauncher.launch().get();
        assertFalse(log(noAdapter).contains("adapter found"));
        clickOkOfTheLatestDialog();
        assertTrue(noAdapter.isFinishing());
    }

    @Test
    public void searchListsEachNamedDeviceOnceAndEnablesTheListWhenFinished() throws Exception {
        Activity activity = PhoneLauncher.launch().get();
        PhoneLauncher.acceptBluetooth(activity);
        ListView list = (ListView) activity.findViewById(R.id.bluetoothlistview);
        TextView instructions = (TextView) activity.findViewById(R.id.instructionTextView);
        String firstInstructions = instructions.getText().toString();

        activity.findViewById(R.id.searchBluetoothDevice).performClick();
        // Search stays disabled while a discovery runs.
        assertFalse(activity.findViewById(R.id.searchBluetoothDevice).isEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice pi = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PhoneLauncher.PI_ADDRESS);
        shadowOf(pi).setName(PhoneLauncher.PI_NAME);
        BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Three reports (the Pi twice and a nameless device) must give one row. Repeats are
        // skipped and a device without a name is not listed.
        for (BluetoothDevice device : new BluetoothDevice[] { pi, pi, nameless }) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        assertEquals(1, list.getCount());
        assertEquals(PhoneLauncher.PI_NAME, list.getItemAtPosition(0));
        // Rows cannot be picked until the discovery finishes.
        assertFalse(list.isEnabled());

        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(activity.findViewById(R.id.searchBluetoothDevice).isEnabled());
        assertTrue(list.isEnabled());
        // Only a change of instructions is checked, not its text.
        assertFalse(firstInstructions.equals(instructions.getText().toString()));
    }

    @Test
    public void searchWorksAgainAfterComingBackFromTheFileExplorer() throws Exception {
        ActivityController<? extends Activity> controller = PhoneLauncher.launch();
        Activity activity = controller.get();
        PhoneLauncher.acceptBluetooth(activity);
        PhoneLauncher.connect(activity, PhoneLauncher.discover(activity, PhoneLauncher.PI_NAME, PhoneLauncher.PI_ADDRESS), folder.getRoot());
        // The explorer is destroyed and the controller goes through pause, stop, restart and
        // resume, as when coming back to this screen.
        PhoneLauncher.open(activity).destroy();
        controller.pause().stop().restart().resume();

        // Finding the same Pi again must give one row, not two, and Search must be usable again
        // once the discovery ends.
        PhoneLauncher.discover(activity, PhoneLauncher.PI_NAME, PhoneLauncher.PI_ADDRESS);
        assertTrue(activity.findViewById(R.id.searchBluetoothDevice).isEnabled());
        assertEquals(1, ((ListView) activity.findViewById(R.id.bluetoothlistview)).getCount());
    }

    @Test
    public void pickingTheDeviceStoresTheStreamsAndOpensTheFileExplorer() throws Exception {
        PhoneLauncher phone = new PhoneLauncher();
        phone.openFileExplorer(folder.getRoot());
        assertTrue(phone.explorer.get() instanceof FileExplorerActivity);
        // The streams are kept on the application, so later screens can reach them.
        MyApplication application = (MyApplication) phone.connectScreen.getApplication();
        assertNotNull(application.getInput());
        assertNotNull(application.getOutput());
    }

    /**
     * Picks the Pi with its first socket closed, which refuses to connect as one to a device out
     * of reach does; with Bluetooth off, the second try on channel 1 cannot open one either.
     */
    private Activity connectWithTheFirstSocketClosed(boolean bluetoothOn) throws Exception {
        Activity activity = PhoneLauncher.launch().get();
        PhoneLauncher.acceptBluetooth(activity);
        BluetoothDevice pi = PhoneLauncher.discover(activity, PhoneLauncher.PI_NAME, PhoneLauncher.PI_ADDRESS);
        // This socket is closed before the app connects on it, so the first connection attempt
        // fails.
        pi.createRfcommSocketToServiceRecord(BTCts.MY_UUID).close();
        // The adapter state is set after discovery, so only the second try on channel 1 sees it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        PhoneLauncher.connect(activity, pi, folder.getRoot());
        return activity;
    }

    @Test
    public void failedConnectionIsLogged() throws Exception {
        Activity activity = connectWithTheFirstSocketClosed(false);

        // The failure is logged from the connecting thread, hence the wait.
        assertTrue(waitUntil(() -> log(activity).contains("Connection with  failed")));
        // A failed connection must not open the explorer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondTryOnChannelOneConnectsWhenTheFirstFails() throws Exception {
        Activity activity = connectWithTheFirstSocketClosed(true);

        // An explorer start proves the fallback connected.
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertFalse(log(activity).contains("failed"));
    }

    @Test
    public void testButtonOnlyLogs() throws Exception {
        Activity activity = PhoneLauncher.launch().get();
        activity.findViewById(R.id.testButton).performClick();
        assertTrue(log(activity).startsWith("test button is not doing anything"));
    }

    @Test
    public void leavingStopsDiscoveryAndTurnsBluetoothOff() throws Exception {
        ActivityController<? extends Activity> controller = PhoneLauncher.launch();
        Activity activity = controller.get();
        PhoneLauncher.acceptBluetooth(activity);
        // A discovery is running when the screen is destroyed.
        activity.findViewById(R.id.searchBluetoothDevice).performClick();

        controller.destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Every receiver the screen registered must be unregistered.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Turning Bluetooth off is also shown to the user as a toast.
        assertEquals(activity.getString(R.string.bluetooth_disabled), ShadowToast.getTextOfLatestToast());
    }
}
