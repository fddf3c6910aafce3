package com.fennobex.main.bfMeasure.bleprofile;

import android.bluetooth.BluetoothDevice;

/**
 * The protocol of one kind of device on top of a BLEService link.
 */
public abstract class AbsDeviceControl {

    protected BLEService bleService;

    public AbsDeviceControl(BLEService bleService) {
        this.bleService = bleService;
    }

    public void connectDevice(BluetoothDevice device) {
        bleService.connect(device);
    }
}
