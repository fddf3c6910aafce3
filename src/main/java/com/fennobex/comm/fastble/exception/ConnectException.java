/*
 * Code 201 BleException for a failed connection that also keeps the BluetoothGatt involved and the
 * GATT status reported with the failure; both extras are final and set only by the constructor.
 */
package com.fennobex.comm.fastble.exception;

import android.bluetooth.BluetoothGatt;

/**
 * 连接失败，带连接回调的 GATT 状态
 */
public class ConnectException extends BleException {

    private final BluetoothGatt bluetoothGatt;
    private final int gattStatus;

    public ConnectException(BluetoothGatt bluetoothGatt, int gattStatus) {
        super(201, "Connect Exception Occurred! ");
        this.bluetoothGatt = bluetoothGatt;
        this.gattStatus = gattStatus;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
