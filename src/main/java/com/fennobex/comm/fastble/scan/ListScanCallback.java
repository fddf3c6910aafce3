package com.fennobex.comm.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan of a given length (ms): collects the devices seen, reports each new one (onDeviceFound(device)) and, when
 * the time is up, all of them (onScanTimeout, which by default hands the list to onDeviceFound(devices)).
 */
public abstract class ListScanCallback implements BluetoothAdapter.LeScanCallback {

    private final long timeoutMillis;
    private final List<BluetoothDevice> devices = new ArrayList<>();

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        synchronized (devices) {
            if (devices.contains(device)) {
                return;
            }
            devices.add(device);
        }
        onDeviceFound(device);
    }

    public void onScanTimeout() {
        BluetoothDevice[] found;
        synchronized (devices) {
            found = devices.toArray(new BluetoothDevice[0]);
        }
        onDeviceFound(found);
    }

    public abstract void onScanStart();

    public abstract void onDeviceFound(BluetoothDevice device);

    public abstract void onDeviceFound(BluetoothDevice[] devices);
}
