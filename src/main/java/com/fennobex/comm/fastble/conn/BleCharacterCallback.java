package com.fennobex.comm.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.fennobex.comm.fastble.exception.BleException;

/**
 * Receives each notification of one characteristic (onSuccess), or why notifying could not start (onFailure).
 */
public abstract class BleCharacterCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
