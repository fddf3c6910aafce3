/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.utils.AddressUtils, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.dfu.utils;

public class AddressUtils {
    /** "00:11:22:AA:BB:CC" -> {0x00, 0x11, 0x22, 0xAA, 0xBB, 0xCC}; null for null. */
    public static byte[] toBytes(String address) {
        if (address == null) return null;
        String[] parts = address.split(":");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }
}
