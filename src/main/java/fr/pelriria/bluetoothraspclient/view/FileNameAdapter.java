package fr.pelriria.bluetoothraspclient.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.pelriria.bluetoothraspclient.R;

/**
 * Names of the device's current folder, one item_device_name row each; a folder's name ends in "/".
 */
public class FileNameAdapter extends ArrayAdapter<String> {

    public FileNameAdapter(Context context) {
        super(context, R.layout.item_device_name, R.id.tvDeviceName);
    }

    public void resetNames() {
        clear();
    }

    /**
     * null, as RequestFileListTask hands over after a failed read, adds nothing.
     */
    public void add(String[] names) {
        if (names != null) {
            addAll(names);
        }
    }
}
