/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.DfuConstants, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. Texts for the log.
 */
package com.realsil.sdk.dfu;

public class DfuConstants {
    public static String parseOtaState(int state) {
        return String.format("otaState=0x%04X", state);
    }

    public static String parseOtaMode(int mode) {
        return String.format("otaMode=0x%02X", mode);
    }

    public static String parseIcType(int icType) {
        return String.format("icType=0x%02X", icType);
    }
}
