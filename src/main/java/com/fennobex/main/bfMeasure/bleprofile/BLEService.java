/*
 * Holds one GATT link for its bound clients and runs every read, write and descriptor write
 * through a queue. Each request becomes a Runnable in mOperations. enqueue starts it at once when
 * idle, and the matching callback method calls done() to start the next one; if the GATT call
 * cannot start, the Runnable calls done() itself. Link, read, write and notification events become
 * broadcasts limited to this app's package. connect() must come first, since without
 * mBluetoothGatt each queued request is skipped.
 */
package com.fennobex.main.bfMeasure.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.UUID;

/**
 * A bound service holding the GATT link of a device driven by an AbsDeviceControl. GATT reads and
 * writes run one at a time in the order asked. What happens on the link goes out as global
 * "com.example.bluetooth.le.*" broadcasts with the value in "com.example.bluetooth.le.EXTRA_DATA":
 * the System ID (0x2A23) read as ACTION_SYSTEMID, the scale's FFE1 notifications as ACTION_WEIGHT_DATA.
 */
public class BLEService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_READ_CHARACTERISTIC = "com.example.bluetooth.le.ACTION_READ_CHARACTERISTIC";
    public static final String ACTION_SYSTEMID = "com.example.bluetooth.le.ACTION_SYSTEMID";
    public static final String ACTION_WEIGHT_DATA = "com.example.bluetooth.le.ACTION_WEIGHT_DATA";
    public static final String ACTION_WRITE_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_WRITE_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private static final UUID SYSTEM_ID = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private static final UUID WEIGHT_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new MyBinder();
    /**
     * mBusy and this list are read and changed only while holding this list's lock, since enqueue
     * runs on callers' threads and done() on the GATT callback's.
     */
    private final LinkedList<Runnable> mOperations = new LinkedList<>();
    /**
     * True from the start of an operation until the queue runs dry, close() runs or the link
     * drops; while it is true, enqueue only appends.
     */
    private boolean mBusy;
    private BluetoothGatt mBluetoothGatt;

    public class MyBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The link lives only while clients are bound: when the last one leaves, the link is
        // closed.
        close();
        return super.onUnbind(intent);
    }

    public void connect(BluetoothDevice device) {
        // Closing first drops any earlier link and its queue, so only one device is held at a
        // time.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    public void close() {
        synchronized (mOperations) {
            // The queue and busy flag are reset first, so requests for a later link start at once
            // instead of waiting behind this link's operations.
            mOperations.clear();
            mBusy = false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public BluetoothGattService getGattService(String uuid) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID.fromString(uuid));
    }

    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // A refused or linkless read calls done() itself, since no onCharacteristicRead
                // will follow to move the queue on.
                if (mBluetoothGatt == null || !mBluetoothGatt.readCharacteristic(characteristic)) {
                    done();
                }
            }
        });
    }

    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // The value is captured now because the characteristic object is shared: writes of A then
        // B queued on it would otherwise both send B.
        final byte[] value = characteristic.getValue();
        enqueue(new Runnable() {
            @Override
            public void run() {
                characteristic.setValue(value);
                if (mBluetoothGatt == null || !mBluetoothGatt.writeCharacteristic(characteristic)) {
                    done();
                }
            }
        });
    }

    /** turns the notifications of a characteristic on or off, here and on the device */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // The local notification flag changes at once; only the descriptor write waits in the
        // queue, and without the descriptor nothing is sent to the device.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if (mBluetoothGatt == null || !mBluetoothGatt.writeDescriptor(descriptor)) {
                    done();
                }
            }
        });
    }

    private void enqueue(Runnable operation) {
        synchronized (mOperations) {
            mOperations.add(operation);
            // When an operation is running, its callback's done() will reach this one in turn.
            if (mBusy) {
                return;
            }
            mBusy = true;
        }
        // Started outside the lock, so GATT calls never run while the queue is locked.
        next();
    }

    /** the current operation has ended; the next one starts */
    private void done() {
        next();
    }

    /**
     * Example: with a read and a write queued together, the read starts and the write waits;
     * onCharacteristicRead's done() then polls and starts the write, and the next done() finds the
     * queue empty and clears mBusy.
     */
    private void next() {
        Runnable operation;
        synchronized (mOperations) {
            if (mOperations.isEmpty()) {
                mBusy = false;
                return;
            }
            mBusy = true;
            operation = mOperations.poll();
        }
        operation.run();
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limits delivery to receivers in this app's package; data is attached only when it is
        // non-null.
        intent.setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, null);
                // Services are discovered right after connecting; ACTION_GATT_SERVICES_DISCOVERED
                // follows only on success.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (mOperations) {
                    // Pending operations are dropped on disconnect, so the queue is idle again for
                    // the next connect().
                    mOperations.clear();
                    mBusy = false;
                }
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only a successful read is broadcast, with System ID under its own action, but
                // done() runs for any status so a failed read does not stall the queue.
                broadcast(SYSTEM_ID.equals(characteristic.getUuid()) ? ACTION_SYSTEMID : ACTION_READ_CHARACTERISTIC,
                        characteristic.getValue());
            }
            done();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Broadcast for any write status, carrying the value the characteristic holds.
            broadcast(ACTION_WRITE_DATA_AVAILABLE, characteristic.getValue());
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queued operations, so they only broadcast and never call
            // done().
            broadcast(WEIGHT_DATA.equals(characteristic.getUuid()) ? ACTION_WEIGHT_DATA : ACTION_DATA_AVAILABLE,
                    characteristic.getValue());
        }
    };
}
