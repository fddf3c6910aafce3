/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.DfuException, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.dfu;

public class DfuException extends Exception {
    private final int errCode;

    public DfuException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    public DfuException(int errCode) {
        this("error " + errCode, errCode);
    }

    public int getErrCode() {
        return errCode;
    }

    public int getErrorNumber() {
        return errCode;
    }

    @Override
    public String toString() {
        return String.format("DfuException: %s (0x%04X)", getMessage(), errCode);
    }
}
