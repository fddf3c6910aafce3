/*
 * Code 202 BleException that also carries the GATT status of a failed read or write, fixed at
 * construction.
 */
package com.fennobex.comm.fastble.exception;

/**
 * GATT 读写失败，带 GATT 状态
 */
public class GattException extends BleException {

    private final int gattStatus;

    public GattException(int gattStatus) {
        super(202, "Gatt Exception Occurred! ");
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
