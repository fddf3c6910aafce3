package com.fennobex.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for a BLE heart-rate watch, acting through Robolectric's Bluetooth shadows: it advertises under its
 * name to every running LE scan, accepts GATT connections with the Heart Rate service (0x180D) and its
 * Heart Rate Measurement characteristic (0x2A37, notify), and notifies the heart rates a test chooses as the
 * standard frame (flags 0x00, uint8 bpm).
 */
public class HeartRateWatch {

    static final UUID SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    volatile BluetoothGatt gatt;
    BluetoothGattCharacteristic measurement;

    public HeartRateWatch(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(g -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(measurement);
            ShadowBluetoothGatt sg = shadowOf(g);
            sg.addDiscoverableService(service);
            sg.allowCharacteristicNotification(measurement);
            // set last: a test waiting for the connection then finds the watch's services in place
            gatt = g;
        });
    }

    /** one advertisement to each LE scan running now */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback cb :
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, new byte[0]);
        }
    }

    /** accepts the pending connection */
    public void connect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    public void dropConnection() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** a Heart Rate Measurement notification of bpm */
    public void heartRate(int bpm) {
        byte[] frame = {0x00, (byte) bpm};
        measurement.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, frame);
    }
}
