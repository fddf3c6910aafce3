/*
 * Stand-in for the scale SDK's command frames (cn.drarebex.ble.sdk.BluetoothBuffer), which no registry serves.
 * Each frame is 9 bytes: 0xAA, the command, its parameter at [2] (the date frame: year, day of year, h, m, s
 * at [2]..[7]) and the checksum at [8], which BleGrowConnectService fills in. The commands are the ones the
 * scale acknowledges: 0x50 add user, 0x51 delete user, 0x52 select user, 0x60 set date, 0x61 shallow and
 * 0x6A deep history.
 */
package cn.drarebex.ble.sdk;

public class BluetoothBuffer {

    public static byte[] GrowAddUserBuffer = frame(0x50);
    public static byte[] GrowDeleUserBuffer = frame(0x51);
    public static byte[] GrowSeleUserBuffer = frame(0x52);
    public static byte[] GrowSynchronizeDateBuffer = frame(0x60);
    public static byte[] GrowDataShallowBuffer = frame(0x61);
    public static byte[] GrowDataDeepBuffer = frame(0x6A);

    private static byte[] frame(int command) {
        byte[] b = new byte[9];
        b[0] = (byte) 0xAA;
        b[1] = (byte) command;
        return b;
    }
}
