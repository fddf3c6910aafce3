/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.bluetooth.GlobalGatt, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. Keeps one GATT connection an address.
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GlobalGatt {
    private final Context context;
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BluetoothGattCallback> callbacks = new HashMap<>();

    public GlobalGatt(Context context) {
        this.context = context;
    }

    public synchronized void connect(String address, BluetoothGattCallback callback) {
        callbacks.put(address, callback);
        gatts.put(address, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(context, false, callback));
    }

    /** Drops the connection made with this callback. */
    public synchronized void unRegisterCallback(String address, BluetoothGattCallback callback) {
        if (callbacks.get(address) == callback) {
            callbacks.remove(address);
            BluetoothGatt gatt = gatts.remove(address);
            if (gatt != null) gatt.close();
        }
    }

    public synchronized BluetoothGatt getBluetoothGatt(String address) {
        return gatts.get(address);
    }
}
