/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.crc.CrcUtils, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. A CRC-16 (polynomial 0x1021, start 0xFFFF).
 */
package com.realsil.sdk.dfu.crc;

public class CrcUtils {
    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
