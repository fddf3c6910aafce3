package com.fennobex.comm.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.fennobex.comm.fastble.exception.BleException;

/**
 * Receives the values of a characteristic (notifications) or the failure to get them.
 */
public abstract class BleCharacterCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
