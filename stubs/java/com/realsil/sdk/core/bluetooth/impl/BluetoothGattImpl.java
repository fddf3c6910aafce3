/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.bluetooth.impl.BluetoothGattImpl, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.core.bluetooth.impl;

import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothGattImpl {
    /** The names of the property bits set, e.g. "properties: READ WRITE NOTIFY". */
    public static String parseProperty2(int properties) {
        StringBuilder sb = new StringBuilder("properties:");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0) sb.append(" BROADCAST");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) sb.append(" READ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) sb.append(" WRITE_NO_RESPONSE");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) sb.append(" WRITE");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sb.append(" NOTIFY");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) sb.append(" INDICATE");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) sb.append(" SIGNED_WRITE");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0) sb.append(" EXTENDED_PROPS");
        return sb.toString();
    }
}
