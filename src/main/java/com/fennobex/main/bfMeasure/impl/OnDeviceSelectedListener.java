/*
 * Callback for either a chosen Bluetooth device with its RSSI as text, or a cancelled selection
 * dialog.
 */
package com.fennobex.main.bfMeasure.impl;

import android.bluetooth.BluetoothDevice;

public interface OnDeviceSelectedListener {
    void onDeviceSelected(BluetoothDevice device, String rssi);
    void onDialogCanceled();
}
