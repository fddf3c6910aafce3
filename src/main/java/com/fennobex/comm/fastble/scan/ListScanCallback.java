package com.fennobex.comm.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An LE scan that runs for a given time, collects every device it sees once and hands the list over
 * when the time is up.
 */
public abstract class ListScanCallback implements BluetoothAdapter.LeScanCallback {

    private final long timeoutMillis;
    private final List<BluetoothDevice> deviceList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private Runnable stopper;

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public abstract void onDeviceFound(BluetoothDevice[] devices);

    public abstract void onDeviceFound(BluetoothDevice device);

    public abstract void onScanStart();

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && !deviceList.contains(device)) {
            deviceList.add(device);
            onDeviceFound(device);
        }
    }

    /** called by BleManager when the scan starts; stops it after the timeout */
    public void notifyScanStarted(BluetoothAdapter adapter, final Runnable onStop) {
        this.adapter = adapter;
        deviceList.clear();
        onScanStart();
        if (timeoutMillis > 0) {
            stopper = new Runnable() {
                @Override
                public void run() {
                    stopScan();
                    onStop.run();
                }
            };
            handler.postDelayed(stopper, timeoutMillis);
        }
    }

    public void stopScan() {
        if (stopper != null) {
            handler.removeCallbacks(stopper);
            stopper = null;
        }
        if (adapter != null) {
            adapter.stopLeScan(this);
            adapter = null;
            onDeviceFound(deviceList.toArray(new BluetoothDevice[0]));
        }
    }
}
