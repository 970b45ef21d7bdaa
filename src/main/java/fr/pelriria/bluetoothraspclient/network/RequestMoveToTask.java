/*
 * Sends a MOVE_TO request carrying an index and shows the listing the peer sends back.
 * doInBackground writes two lines, the type name and the index as decimal text, then reads the
 * reply. onPostExecute updates the adapter only for a non-null result, so an OP_FAILED reply or a
 * read error keeps the current names. Replies use the same type, count and lines layout as
 * RequestFileListTask.
 */
package fr.pelriria.bluetoothraspclient.network;

import android.os.AsyncTask;

import fr.pelriria.bluetoothraspclient.view.FileNameAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class RequestMoveToTask extends AsyncTask<Integer, Void, String[]> {

    private BufferedReader in;
    private PrintWriter out;
    private FileNameAdapter adapter;

    public RequestMoveToTask(BufferedReader in, PrintWriter out, FileNameAdapter adapter) {
        this.in = in;
        this.out = out;
        this.adapter = adapter;
    }

    @Override
    protected String[] doInBackground(Integer... indexes) {
        String[] fileList = null;

        BluetoothMessage message =
                new BluetoothMessage(BluetoothMessage.BluetoothMessageType.MOVE_TO);

        // Only the first index is used; for index 3 the lines sent are "MOVE_TO" and "3".
        message.setDataAsInt(indexes[0]);

        String[] linesToSend = {
                message.getType().toString(),
                Integer.toString(message.getDataAsInt())
        };

        write(linesToSend);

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

        // If there is other response than null update the view
        if (fileList != null) {
            adapter.resetNames();
            adapter.add(fileList);
        }
    }

    private void write(String[] lines) {

        for (int i = 0; i < lines.length; i++) {
            out.println(lines[i]);
            System.out.println("message envoye par le rasp: '" + lines[i] + "'");
        }
        // One flush after all lines are printed; without it the request could stay in the writer's
        // buffer.
        out.flush();
    }

    private String[] read() throws IOException {

        String[] fileList = null;

        BluetoothMessage.BluetoothMessageType messageType =
                BluetoothMessage.BluetoothMessageType.valueOf(in.readLine());

        System.out.println("Phone reading message type " + messageType.toString());

        // A null type line throws before this switch, so each case here has a known type.
        switch (messageType) {

            case FILE_LIST:

                System.out.println("File list received by phone");

                // A non-numeric count throws NumberFormatException, an IllegalArgumentException
                // caught in doInBackground; a negative count is turned into an IOException.
                int dataLinesToRead = Integer.parseInt(in.readLine());
                if (dataLinesToRead < 0) {
                    throw new IOException("Invalid line count: " + dataLinesToRead);
                }

                System.out.println("Phone has to read " + dataLinesToRead + " lines");

                List<String> lines = new ArrayList<String>();
                for (int i = 0; i < dataLinesToRead; i++) {
                    String line = in.readLine();
                    // A stream that ends early returns the lines read so far.
                    if (line == null) {
                        break;
                    }
                    lines.add(line);
                    System.out.println("Line " + i + " read by phone : " + line);
                }
                fileList = lines.toArray(new String[lines.size()]);
                System.out.println("Message successfully read!");
                break;

            // Only logged; fileList stays null, so onPostExecute leaves the view unchanged.
            case OP_FAILED:

                System.out.println("Rasp couldn't move up");
                break;

            // Other known types consume only the type line and also return null.
            default:

                System.out.println("Message type not recognized");
                break;
        }

        return fileList;
    }
}
