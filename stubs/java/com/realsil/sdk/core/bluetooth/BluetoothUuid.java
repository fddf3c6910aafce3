/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.bluetooth.BluetoothUuid, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.core.bluetooth;

import java.util.UUID;

public class BluetoothUuid {
    /** The 16-bit value on the Bluetooth base UUID: 0x2902 -> 00002902-0000-1000-8000-00805f9b34fb. */
    public static UUID fromShortValue(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value & 0xFFFF));
    }
}
