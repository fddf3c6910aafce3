/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.utility.DataConverter, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.core.utility;

public class DataConverter {
    /** "01 A2 FF" for {0x01, 0xA2, 0xFF}; "" for null. */
    public static String bytes2Hex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
