/*
 * Asks the peer for a file listing over the shared reader and writer and shows the result.
 * doInBackground sends the LIST_FILE_REQUEST name as one line and reads the reply off the UI
 * thread. onPostExecute then replaces the adapter's names on the UI thread. A reply is a type
 * line, a count line, then that many lines: "FILE_LIST", "2", "a", "b" yields {"a", "b"}.
 */
package fr.pelriria.bluetoothraspclient.network;

import android.os.AsyncTask;

import fr.pelriria.bluetoothraspclient.view.FileNameAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class RequestFileListTask extends AsyncTask<String, Void, String[]> {

    private BufferedReader in;
    private PrintWriter out;
    private FileNameAdapter adapter;

    public RequestFileListTask (BufferedReader in, PrintWriter out, FileNameAdapter adapter) {
        this.in = in;
        this.out = out;
        this.adapter = adapter;
    }

    @Override
    protected String[] doInBackground(String... params) {

        String[] fileList = null;

        BluetoothMessage message =
                new BluetoothMessage(BluetoothMessage.BluetoothMessageType.LIST_FILE_REQUEST);

        write(message.getType().toString());

        try {

            fileList = read();

        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // A closed connection gives a null type line, an unexpected reply an unknown name.

            e.printStackTrace();
        }

        return fileList;
    }

    @Override
    protected void onPostExecute(String[] fileList) {

        adapter.resetNames();
        // fileList is null after a read error or a reply other than FILE_LIST, and is passed on
        // unchanged.
        adapter.add(fileList);
    }

    private void write(String line) {

        // println then flush pushes the line out at once instead of leaving it in the writer's
        // buffer.
        out.println(line);
        System.out.println("message envoye par telephone : '" + line + "'");
        out.flush();
    }

    private String[] read() throws IOException {

        String[] fileList = null;

        BluetoothMessage.BluetoothMessageType messageType =
                BluetoothMessage.BluetoothMessageType.valueOf(in.readLine());

        System.out.println("Phone reading message type " + messageType.toString());

        // For any other type, only the type line is consumed and null is returned.
        if (messageType == BluetoothMessage.BluetoothMessageType.FILE_LIST) {

            System.out.println("File list received by phone");

            // A non-numeric count throws NumberFormatException, which the IllegalArgumentException
            // clause in doInBackground catches.
            int dataLinesToRead = Integer.parseInt(in.readLine());
            // A negative count becomes an IOException; a count of zero yields an empty array.
            if (dataLinesToRead < 0) {
                throw new IOException("Invalid line count: " + dataLinesToRead);
            }

            System.out.println("Phone has to read " + dataLinesToRead + " lines");

            List<String> lines = new ArrayList<String>();
            for (int i = 0; i < dataLinesToRead; i++) {
                String line = in.readLine();
                // If the stream ends early, the lines read so far are returned: a count of 3 with
                // only 2 lines left gives a 2-element array.
                if (line == null) {
                    break;
                }
                lines.add(line);
                System.out.println("Line " + i + " read by phone : " + line);
            }
            fileList = lines.toArray(new String[lines.size()]);
            System.out.println("Message successfully read!");
        }

        return fileList;
    }
}
