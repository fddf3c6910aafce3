package com.fennobex.comm.fastble.exception;

/**
 * A GATT operation answered with a status other than success.
 */
public class GattException extends BleException {

    private int gattStatus;

    public GattException(int gattStatus) {
        super(501, "Gatt Exception Occurred! ");
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
