package fr.pelriria.bluetoothraspclient.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.pelriria.bluetoothraspclient.R;

/**
 * Names of the discovered devices, one item_device_name row each, in the order they were added.
 */
public class BluetoothDeviceNamesAdapter extends ArrayAdapter<String> {

    public BluetoothDeviceNamesAdapter(Context context) {
        super(context, R.layout.item_device_name, R.id.tvDeviceName);
    }

    public void resetNames() {
        clear();
    }
}
