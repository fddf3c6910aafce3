package com.fennobex.main.bfMeasure.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The GATT side of a BleProfileService: connects to one device and reports to its callbacks.
 */
public interface BleManager<E extends BleManagerCallbacks> {

    void setGattCallbacks(E callbacks);

    void connect(Context context, BluetoothDevice device);

    void disconnect();

    void closeBluetoothGatt();
}
