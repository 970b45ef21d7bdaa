package fr.pelriria.bluetoothraspclient.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import fr.pelriria.bluetoothraspclient.R;
import fr.pelriria.bluetoothraspclient.stubs.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static fr.pelriria.bluetoothraspclient.stubs.PhoneLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file explorer and the player screen, on a stand-in Pi that serves albums/, long.mp3 (ten
 * seconds at 128 kbit/s), notes.txt and short.mp3 (a tenth of a second).
 */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /**
     * Positions matter as well as names: tests click 0 for the folder, 1 for the ten-second song,
     * 2 for the text file and 3 for the short song.
     */
    private static final List<String> ROOT = Arrays.asList("albums/", "long.mp3", "notes.txt", "short.mp3");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PhoneLauncher phone = new PhoneLauncher();
    private ListView list;

    @Before
    public void connect() throws Exception {
        folder.newFolder("albums");
        folder.newFile("albums/track.mp3");
        folder.newFile("notes.txt");
        // Only the size counts. At 128 kbit/s, or 16000 bytes a second, 160000 zero bytes make ten
        // seconds and 1600 make a tenth of a second.
        Files.write(folder.newFile("long.mp3").toPath(), new byte[160000]);
        Files.write(folder.newFile("short.mp3").toPath(), new byte[1600]);
        phone.openFileExplorer(folder.getRoot());
        list = (ListView) phone.explorer.get().findViewById(R.id.filexplorerlistview);
        // The list fills asynchronously. If it has not shown the root within five seconds, every
        // test fails here.
        assertTrue(waitUntil(() -> names().equals(ROOT)));
    }

    @After
    public void disconnect() throws IOException {
        // In tests that called answerWith, these are the scripted reader and writer rather than
        // the socket's streams.
        MyApplication application = (MyApplication) phone.explorer.get().getApplication();
        application.getInput().close();
        application.getOutput().close();
    }

    private List<String> names() {
        // Copies the adapter's items in order so they can be compared with equals; an empty list
        // gives an empty List.
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) list.getItemAtPosition(i);
        }
        return Arrays.asList(names);
    }

    /**
     * Waits for the list tasks already started, then runs their onPostExecute.
     */
    private static void finishTasks() throws InterruptedException {
        // The serial executor runs tasks one after another, so this countdown runs only after
        // every task queued before it. The await therefore means their background work is done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, which Robolectric runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts answers on the application's streams in place of the Pi's; returns what the app sends.
     */
    private StringWriter answerWith(String answers) {
        StringWriter sent = new StringWriter();
        MyApplication application = (MyApplication) phone.explorer.get().getApplication();
        // Activities built after this read their replies in script order and write their requests
        // into sent.
        application.setConnexionElements(new BufferedReader(new StringReader(answers)), new PrintWriter(sent));
        return sent;
    }

    private Activity play(int position) {
        list.performItemClick(null, position, position);
        // Waits until the explorer has started an activity, then builds that activity.
        return PhoneLauncher.open(phone.explorer.get()).get();
    }

    @Test
    public void opensOnThePiFileList() {
        // The first request comes from the explorer opening, not from a click.
        assertEquals("LIST_FILE_REQUEST", phone.pi.requests().get(0));
    }

    @Test
    public void negativeCountLeavesTheListEmpty() throws Exception {
        // A negative count must give no rows and no further request, even though a name follows
        // it.
        StringWriter sent = answerWith("FILE_LIST\n-1\nsong.mp3\n");
        list = (ListView) Robolectric.buildActivity(FileExplorerActivity.class).setup().get().findViewById(R.id.filexplorerlistview);
        finishTasks();
        // Carriage returns are dropped because println writes the platform line separator.
        assertEquals("LIST_FILE_REQUEST\n", sent.toString().replace("\r", ""));
        assertEquals(0, list.getCount());
    }

    @Test
    public void closedConnectionOrUnknownReplyIsNoCrash() throws Exception {
        // The tasks run on the main thread, so an exception that they let out fails this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An empty script means the first read hits end of input at once.
        answerWith("");
        Robolectric.buildActivity(FileExplorerActivity.class).setup();
        // After the listing, the only reply left for the two clicks is PLAYING, which is not a
        // list reply, and then end of input. The list must keep "albums/".
        answerWith("FILE_LIST\n1\nalbums/\nPLAYING\n");
        list = (ListView) Robolectric.buildActivity(FileExplorerActivity.class).setup().get().findViewById(R.id.filexplorerlistview);
        // With the executor running tasks inline, idling only delivers the results the tasks
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("albums/"), names());
    }

    @Test
    public void foldersAreEnteredAndUpGoesBack() throws Exception {
        list.performItemClick(null, 0, 0);
        assertTrue(waitUntil(() -> names().equals(Arrays.asList("track.mp3"))));
        phone.explorer.get().findViewById(R.id.upBtn).performClick();
        assertTrue(waitUntil(() -> names().equals(ROOT)));
        // MOVE_TO carries the clicked position to enter a folder, and -1 to go up.
        assertEquals(Arrays.asList("LIST_FILE_REQUEST", "MOVE_TO 0", "MOVE_TO -1"), phone.pi.requests());
    }

    @Test
    public void upAtTheRootKeepsTheList() throws Exception {
        // At the root the up request is still sent, and the list must keep the root names.
        phone.explorer.get().findViewById(R.id.upBtn).performClick();
        finishTasks();
        assertEquals("MOVE_TO -1", phone.pi.requests().get(1));
        assertEquals(ROOT, names());
    }

    @Test
    public void tappingAnMp3PlaysItOnThePlayerScreen() {
        Activity player = play(1);
        assertTrue(player instanceof MusicPlayerActivity);
        assertEquals("long.mp3", ((TextView) player.findViewById(R.id.soundNameTv)).getText().toString());
        // The position, not the name, is sent; here 1 is long.mp3.
        assertEquals("PLAY_SOUND 1", phone.pi.requests().get(1));
    }

    @Test
    public void otherFilesAreNotSupported() throws Exception {
        // Position 2 is notes.txt. The tap must neither start a screen nor send a request.
        list.performItemClick(null, 2, 2);
        assertEquals("Sorry, this file is not supported", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.explorer.get()).getNextStartedActivity());
        finishTasks();
        assertEquals(1, phone.pi.requests().size());
    }

    @Test
    public void playerButtonsPauseResumeAndStop() {
        Activity player = play(1);
        player.findViewById(R.id.pauseMusicBtn).performClick();
        // Pause and Resume enable each other, so only one of them is usable at a time.
        assertFalse(player.findViewById(R.id.pauseMusicBtn).isEnabled());
        assertTrue(player.findViewById(R.id.resumeMusicBtn).isEnabled());
        player.findViewById(R.id.resumeMusicBtn).performClick();
        assertTrue(player.findViewById(R.id.pauseMusicBtn).isEnabled());
        assertFalse(player.findViewById(R.id.resumeMusicBtn).isEnabled());
        player.findViewById(R.id.stopMusicBtn).performClick();
        assertTrue(player.isFinishing());
        // Requests travel asynchronously, so the test waits for the last one before checking their
        // order.
        assertTrue(waitUntil(() -> phone.pi.requests().contains("STOP_SOUND")));
        List<String> requests = phone.pi.requests();
        assertTrue(requests.indexOf("PAUSE_SOUND") < requests.indexOf("RESUME_SOUND"));
        assertTrue(requests.indexOf("RESUME_SOUND") < requests.indexOf("STOP_SOUND"));
    }

    @Test
    public void playerAsksForTheStatusEverySecondWhileThePiPlays() {
        Activity player = play(1);
        long start = System.currentTimeMillis();
        // If the first status request goes out at once, the third follows about two seconds later:
        // 0, 1000 and 2000 ms. The 1800 to 3500 ms window leaves room for scheduling.
        assertTrue(waitUntil(() -> phone.pi.requests().stream().filter("PLAYER_STATUS_REQUEST"::equals).count() == 3));
        long elapsed = System.currentTimeMillis() - start;
        assertTrue(elapsed > 1800 && elapsed < 3500);
        // long.mp3 lasts ten seconds, so the player is still open.
        assertFalse(player.isFinishing());
    }

    @Test
    public void leavingThePlayerStopsTheStatusRequests() throws Exception {
        Activity player = play(1);
        assertTrue(waitUntil(() -> phone.pi.requests().contains("PLAYER_STATUS_REQUEST")));
        player.onBackPressed();
        // 1.5 seconds is longer than one period, so a timer still running would have added a
        // second request.
        Thread.sleep(1500);
        assertEquals(1, phone.pi.requests().stream().filter("PLAYER_STATUS_REQUEST"::equals).count());
    }

    @Test
    public void playerClosesWhenTheSongEndsOrTheConnectionCloses() {
        // short.mp3 lasts a tenth of a second, so the first status reply already ends the song.
        Activity player = play(3);
        assertTrue(waitUntil(player::isFinishing));

        // With an empty script, the status read meets end of input, and the player must close then
        // too.
        answerWith("");
        Activity unconnected = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        assertTrue(waitUntil(unconnected::isFinishing));
    }

    @Test
    public void rotatingKeepsTheConnectionAndLeavingClosesIt() {
        // recreate mimics a rotation. The new activity must list the root again on the same
        // connection.
        phone.explorer.recreate();
        list = (ListView) phone.explorer.get().findViewById(R.id.filexplorerlistview);
        assertTrue(waitUntil(() -> names().equals(ROOT)));

        MyApplication application = (MyApplication) phone.explorer.get().getApplication();
        phone.explorer.destroy();
        // After destroy, the input throws. PrintWriter never throws, so a failed write shows only
        // through checkError.
        assertThrows(IOException.class, () -> application.getInput().ready());
        application.getOutput().println("LIST_FILE_REQUEST");
        assertTrue(application.getOutput().checkError());
    }
}
