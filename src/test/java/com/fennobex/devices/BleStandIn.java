/*
 * Plays a BLE peripheral inside Robolectric's Bluetooth shadows. The constructor names a remote
 * device and hooks its GATT connections. service() and value() build the attribute table, and
 * advertise() feeds the advertisement to each running LE scan. When the app connects, accept()
 * publishes the table and posts the connection callback. After that, send(), drop(), lastWritten()
 * and connected() act on the app's connections to the device.
 */
package com.fennobex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A BLE peripheral acting through Robolectric's Bluetooth shadows: it advertises to the running LE scans,
 * accepts a GATT connection with its services, and sends notifications (or drops the link) when told to.
 */
class BleStandIn {

    /**
     * The standard Client Characteristic Configuration descriptor, which the app writes to turn
     * notifications or indications on.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    /**
     * Raw scan-record bytes, handed to onLeScan unchanged.
     */
    private final byte[] advertisement;
    private final List<BluetoothGattService> services = new ArrayList<>();

    BleStandIn(String name, String address, byte[] advertisement) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        this.advertisement = advertisement;
        // Every connectGatt to this device goes through accept, so the services exist before the
        // app discovers them.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    static UUID uuid16(int id) {
        // Places a 16-bit id in the Bluetooth base UUID; for example, 0x2A18 gives
        // 00002a18-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** a service with characteristics given as (uuid, properties) pairs; notifying ones get a CCCD */
    BleStandIn service(UUID uuid, Object... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Arguments come in pairs, a UUID followed by Integer properties. An odd count fails with
        // an index out of bounds, and a wrong type fails with a class cast.
        for (int i = 0; i < characteristics.length; i += 2) {
            int props = (Integer) characteristics[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) characteristics[i], props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
        }
        services.add(s);
        return this;
    }

    /** sets the value a read of this characteristic gives */
    BleStandIn value(UUID characteristic, byte[] value) {
        // Looks the characteristic up across all services, so call it only after service() has
        // added it.
        characteristic(characteristic).setValue(value);
        return this;
    }

    BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Services are searched in the order they were added, and the first one holding the uuid
        // wins.
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    /** one advertisement to every running LE scan */
    void advertise() {
        // Iterates over a copy, since a callback may stop its scan and change the shadow's list
        // while the loop runs.
        for (BluetoothAdapter.LeScanCallback cb
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every advertisement is reported with a fixed RSSI of -50.
            cb.onLeScan(device, -50, advertisement);
        }
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt g = Shadow.extract(gatt);
        for (BluetoothGattService s : services) {
            g.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                // Each characteristic is cleared for notification, so the app's enable calls
                // succeed on any of them.
                g.allowCharacteristicNotification(c);
            }
        }
        // Posted rather than called directly, so the connection callback arrives on the main
        // looper after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(() -> g.notifyConnection(device.getAddress()));
    }

    BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Returns the latest connection, or null if the app never connected; lastWritten and drop
        // expect one to exist.
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    boolean connected() {
        BluetoothGatt gatt = gatt();
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /** the bytes the app wrote last (a characteristic or a descriptor) */
    byte[] lastWritten() {
        return ((ShadowBluetoothGatt) Shadow.extract(gatt())).getLatestWrittenBytes();
    }

    /** a notification (or indication) of a characteristic, to each connection the app holds open */
    void send(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(characteristic);
        c.setValue(value);
        // Connections the app has closed are skipped, so a replaced connection receives nothing.
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            ShadowBluetoothGatt g = Shadow.extract(gatt);
            if (!g.isClosed()) {
                g.getGattCallback().onCharacteristicChanged(gatt, c, value);
            }
        }
    }

    /** the device goes away */
    void drop() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt())).notifyDisconnection(device.getAddress());
    }

    /**
     * Keeps the low eight bits of each int, so 0xAA and 128 are stored as their byte patterns.
     */
    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }
}
