package com.fennobex.comm.fastble.conn;

import android.bluetooth.BluetoothGatt;

import com.fennobex.comm.fastble.exception.BleException;

/**
 * What BleManager reports about one connection: the device was not found, the link is up, its services are known,
 * or the link failed/dropped.
 */
public abstract class BleGattCallback {

    public abstract void onNotFoundDevice();

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(BleException exception);
}
