/*
 * Pairs a message type with optional data. The request tasks put the enum constant's name on the
 * wire through toString and parse replies back with valueOf, so the peer sees the constant names,
 * not the numeric value fields.
 */
package fr.pelriria.bluetoothraspclient.network;

/**
 * A message type with an optional payload. Only the type's name and the int payload are sent.
 */
public class BluetoothMessage {

    /**
     * Renaming a constant changes the text exchanged with the peer, and valueOf throws
     * IllegalArgumentException for any line that matches no name.
     */
    public enum BluetoothMessageType{

        UNKNOWN(1),
        LIST_FILE_REQUEST(2),
        FILE_LIST(3),
        MOVE_TO(4),
        OP_FAILED(5),
        PLAY_SOUND(6),
        STOP_SOUND(7),
        PAUSE_SOUND(8),
        RESUME_SOUND(9),
        PLAYER_STATUS_REQUEST(10),
        PLAYER_STATUS(11);

        public int value;

        BluetoothMessageType(int value){
            this.value = value;
        }

        int getValue(){
            return value;
        }
    }

    private BluetoothMessageType type;
    private String[] stringData;
    /**
     * Stays 0 unless setDataAsInt is called.
     */
    private int dataAsInteger;
    private String dataAsOneString;

    public BluetoothMessage(BluetoothMessageType type, String[] stringData){
        this.type = type;
        this.stringData = stringData;
    }

    public BluetoothMessage(BluetoothMessageType type){
        this.type = type;
    }

    public BluetoothMessageType getType(){
        return type;
    }

    String[] getStringData(){
        return stringData;
    }

    public void setDataAsInt(int dataAsInteger){
        this.dataAsInteger = dataAsInteger;
    }

    public int getDataAsInt() {
        return dataAsInteger;
    }

}
