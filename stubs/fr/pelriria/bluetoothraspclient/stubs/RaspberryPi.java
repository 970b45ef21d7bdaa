/*
 * Stand-in for the Raspberry Pi, a device that is not rebuilt here. It answers the app's requests
 * on the Bluetooth socket's two streams, the way the app's BluetoothMessage, RequestFileListTask,
 * RequestMoveToTask, FileExplorerActivity and MusicPlayerActivity expect, with one folder of this
 * machine as the Pi's music folder. It plays no sound: a loaded song only counts its time.
 */
package fr.pelriria.bluetoothraspclient.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RaspberryPi extends Thread {

    // 128 kbit/s
    private static final long BYTES_PER_SECOND = 16000;
    // A java.io pipe refuses a read or a write once the thread last on its other end has ended; a
    // Bluetooth socket does not, so these refusals are waited out.
    private static final List<String> REFUSALS = Arrays.asList("Write end dead", "Read end dead", "Pipe broken");

    private final File root;
    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private File current;
    private File song;
    private long playedMillis;
    // -1 while the song is paused
    private long resumedAt;

    public RaspberryPi(File root, InputStream fromPhone, OutputStream toPhone) throws IOException {
        super("RaspberryPi");
        setDaemon(true);
        this.root = root.getCanonicalFile();
        this.current = this.root;
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    /**
     * Every request received so far, its parameter after a space, e.g. "MOVE_TO -1".
     */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void run() {
        try {
            String type;
            while ((type = readLine()) != null) {
                answer(type);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("Pi stops: " + e.getMessage());
        }
    }

    private void answer(String type) throws IOException, InterruptedException {
        String request = type;
        int index = 0;
        if (type.equals("MOVE_TO") || type.equals("PLAY_SOUND")) {
            index = Integer.parseInt(readLine());
            request += " " + index;
        }
        System.out.println("Pi received " + request);
        requests.add(request);
        long now = System.currentTimeMillis();
        switch (type) {
            case "LIST_FILE_REQUEST":
                write(fileList());
                break;
            case "MOVE_TO":
                File target = index != -1 ? entry(index) : current.equals(root) ? null : current.getParentFile();
                if (target == null || !target.isDirectory()) {
                    write("OP_FAILED\n");
                } else {
                    current = target;
                    write(fileList());
                }
                break;
            case "PLAY_SOUND":
                File entry = entry(index);
                if (entry != null) {
                    song = entry;
                    playedMillis = 0;
                    resumedAt = now;
                }
                break;
            case "PAUSE_SOUND":
                if (resumedAt != -1) {
                    playedMillis += now - resumedAt;
                    resumedAt = -1;
                }
                break;
            case "RESUME_SOUND":
                if (resumedAt == -1) {
                    resumedAt = now;
                }
                break;
            case "STOP_SOUND":
                song = null;
                break;
            case "PLAYER_STATUS_REQUEST":
                long played = playedMillis + (resumedAt == -1 ? 0 : now - resumedAt);
                boolean on = song != null && played < song.length() * 1000 / BYTES_PER_SECOND;
                write("PLAYER_STATUS\n" + (on ? 1 : 0) + "\n");
                break;
            default:
                System.out.println("Pi does not know " + type);
                break;
        }
    }

    private List<File> entries() {
        List<File> entries = new ArrayList<File>(Arrays.asList(current.listFiles()));
        entries.sort(Comparator.comparing(RaspberryPi::nameOf));
        return entries;
    }

    private File entry(int index) {
        List<File> entries = entries();
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    private static String nameOf(File file) {
        return file.getName() + (file.isDirectory() ? "/" : "");
    }

    private String fileList() {
        List<File> entries = entries();
        StringBuilder answer = new StringBuilder("FILE_LIST\n" + entries.size() + "\n");
        for (File entry : entries) {
            answer.append(nameOf(entry)).append('\n');
        }
        return answer.toString();
    }

    private String readLine() throws IOException, InterruptedException {
        StringBuilder line = new StringBuilder();
        while (true) {
            int c;
            try {
                c = fromPhone.read();
            } catch (IOException e) {
                if (!REFUSALS.contains(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(10);
                continue;
            }
            if (c == -1) {
                return null;
            } else if (c == '\n') {
                return line.toString().trim();
            }
            line.append((char) c);
        }
    }

    private void write(String answer) throws IOException, InterruptedException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        while (true) {
            try {
                toPhone.write(bytes);
                toPhone.flush();
                return;
            } catch (IOException e) {
                if (!REFUSALS.contains(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }
}
