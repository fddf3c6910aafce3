/*
 * Drives one BLE central: timed scans, one GATT connection at a time, and notifications routed to
 * callbacks stored per characteristic UUID. A scan started by scanDevice ends through stopScan,
 * either on its main-thread timeout or when scanNameAndConnect finds its device. connectDevice
 * first closes any previous link, then wraps the caller's BleGattCallback in a GattCallback. The
 * closed flag of that GattCallback silences the connection events of a link that was replaced.
 * gatt, state, current and scanning are volatile because the caller's thread, the main handler and
 * the Bluetooth callback threads all read or write them.
 */
package com.fennobex.comm.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennobex.comm.fastble.conn.BleCharacterCallback;
import com.fennobex.comm.fastble.conn.BleGattCallback;
import com.fennobex.comm.fastble.exception.BleException;
import com.fennobex.comm.fastble.exception.ConnectException;
import com.fennobex.comm.fastble.exception.GattException;
import com.fennobex.comm.fastble.exception.OtherException;
import com.fennobex.comm.fastble.exception.hanlder.BleExceptionHandler;
import com.fennobex.comm.fastble.exception.hanlder.DefaultBleExceptionHandler;
import com.fennobex.comm.fastble.scan.ListScanCallback;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One BLE central over Android's Bluetooth LE API: timed scans, a single GATT connection, notifications of
 * characteristics (by UUID string) handed to their BleCharacterCallback.
 */
public class BleManager {

    /**
     * The Client Characteristic Configuration descriptor; writing it is what makes the device
     * start or stop sending notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final Context context;
    /**
     * Null on hardware without Bluetooth; each use checks it first or runs only after a scan has
     * started.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BleExceptionHandler exceptionHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys are lower-case UUID strings to match UUID.toString(), so onCharacteristicChanged also
     * finds callbacks registered with upper-case UUIDs.
     */
    private final Map<String, BleCharacterCallback> characterCallbacks = new ConcurrentHashMap<>();

    private volatile BluetoothGatt gatt;
    /** the callback of the current connection; a closed one passes nothing on */
    private volatile GattCallback current;
    private volatile int state = STATE_DISCONNECTED;
    private volatile ListScanCallback scanning;
    /**
     * The pending timeout of the latest scan; stopScan removes it.
     */
    private Runnable scanTimeout;
    /** a notification arrived since the last isCharacterNoChange() */
    private volatile boolean characterChanged;

    public BleManager(Context context) {
        this.context = context.getApplicationContext();
        exceptionHandler = new DefaultBleExceptionHandler(context);
    }

    public void enableBluetooth() {
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isInScanning() {
        return scanning != null;
    }

    /** starts a scan of callback.getTimeoutMillis() ms; false if the adapter refuses it */
    public boolean scanDevice(final ListScanCallback callback) {
        // Nothing is stored or posted when startLeScan refuses, and the caller gets false.
        if (adapter == null || !adapter.startLeScan(callback)) {
            return false;
        }
        scanning = callback;
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                stopScan();
                callback.onScanTimeout();
            }
        };
        // The timeout runs on the main looper; it stops the scan before reporting onScanTimeout,
        // so the callback already sees isInScanning() as false.
        handler.postDelayed(scanTimeout, callback.getTimeoutMillis());
        callback.onScanStart();
        return true;
    }

    private void stopScan() {
        ListScanCallback callback = scanning;
        // Reading scanning once and clearing it makes a second call a no-op, so both the timeout
        // and a found device can call this.
        if (callback != null) {
            adapter.stopLeScan(callback);
            handler.removeCallbacks(scanTimeout);
            scanning = null;
        }
    }

    /** scans for a device called name and connects to the first one seen; onNotFoundDevice if none shows */
    public boolean scanNameAndConnect(final String name, long timeoutMillis, final boolean autoConnect,
                                      final BleGattCallback callback) {
        return scanDevice(new ListScanCallback(timeoutMillis) {
            // found keeps a device seen twice in one scan from starting two connections; the first
            // device whose name matches exactly wins.
            private boolean found;

            @Override
            public void onScanStart() {
            }

            @Override
            public void onDeviceFound(final BluetoothDevice device) {
                if (!found && name != null && name.equals(device.getName())) {
                    found = true;
                    // Stopping the scan and connecting are posted to the main handler rather than
                    // done inside the scan callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopScan();
                            connectDevice(device, autoConnect, callback);
                        }
                    });
                }
            }

            @Override
            public void onDeviceFound(BluetoothDevice[] devices) {
                // When the list callback arrives and no match was found, the caller is told
                // onNotFoundDevice.
                if (!found) {
                    callback.onNotFoundDevice();
                }
            }
        });
    }

    public void connectDevice(BluetoothDevice device, boolean autoConnect, final BleGattCallback callback) {
        if (device == null) {
            callback.onNotFoundDevice();
            return;
        }
        // The old link is closed and its callback marked closed before the new one starts, so only
        // events of the new connection reach a BleGattCallback.
        closeGatt();
        state = STATE_CONNECTING;
        GattCallback c = new GattCallback(callback);
        current = c;
        gatt = device.connectGatt(context, autoConnect, c);
        // connectGatt can return null; the state is then set back to disconnected and the caller
        // hears onNotFoundDevice.
        if (gatt == null) {
            state = STATE_DISCONNECTED;
            callback.onNotFoundDevice();
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        private final BleGattCallback callback;
        volatile boolean closed;

        GattCallback(BleGattCallback callback) {
        this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Events of a link that has been replaced or closed stop here, so they cannot
            // overwrite the current link's gatt or state.
            if (closed) {
                return;
            }
            // Only a successful status with a connected state counts as up. Any disconnect,
            // whatever its status, is reported as a failure, and other states such as connecting
            // are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                state = STATE_CONNECTED;
                callback.onConnectSuccess(g, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state = STATE_DISCONNECTED;
                callback.onConnectFailure(new ConnectException(g, status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (closed) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onServicesDiscovered(g, status);
            } else {
                callback.onConnectFailure(new GattException(status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Dispatched only while a callback is registered for this UUID; characterChanged
            // records that data arrived, for isCharacterNoChange.
            BleCharacterCallback c = characterCallbacks.get(characteristic.getUuid().toString());
            if (c != null) {
                characterChanged = true;
                c.onSuccess(characteristic);
            }
        }
    }

    /** asks the connected device to notify the characteristic; each value goes to callback.onSuccess */
    public boolean notify(String serviceUUID, String characterUUID, BleCharacterCallback callback) {
        // Fails, through both the callback and the return value, when the link is not connected or
        // the service or characteristic is missing.
        BluetoothGattCharacteristic characteristic = characteristic(serviceUUID, characterUUID);
        if (characteristic == null) {
            callback.onFailure(new OtherException("characteristic not found: " + characterUUID));
            return false;
        }
        // Registered before notifications are enabled, so a value that arrives right after the
        // descriptor write finds its callback; it is removed again if the local enable fails.
        characterCallbacks.put(characterUUID.toLowerCase(Locale.ROOT), callback);
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            characterCallbacks.remove(characterUUID.toLowerCase(Locale.ROOT));
            callback.onFailure(new OtherException("notification not allowed: " + characterUUID));
            return false;
        }
        // setCharacteristicNotification only switches local delivery on; the device starts sending
        // once the descriptor is written. A characteristic without that descriptor gets only the
        // local switch.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    public boolean stopNotify(String serviceUUID, String characterUUID) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUUID, characterUUID);
        if (characteristic == null) {
            return false;
        }
        // Writes the disable value to the device before turning local delivery off; the callback
        // stays registered until stopListenCharacterCallback.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return gatt.setCharacteristicNotification(characteristic, false);
    }

    public void stopListenCharacterCallback(String characterUUID) {
        characterCallbacks.remove(characterUUID.toLowerCase(Locale.ROOT));
    }

    private BluetoothGattCharacteristic characteristic(String serviceUUID, String characterUUID) {
        BluetoothGatt g = gatt;
        // Needs a fully connected link, not one that is still connecting; getService also finds
        // nothing until services have been discovered.
        if (g == null || state != STATE_CONNECTED) {
            return null;
        }
        BluetoothGattService service = g.getService(UUID.fromString(serviceUUID));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characterUUID));
    }

    /**
     * True when a notification arrived since the last call (data is flowing); false when nothing came in between.
     */
    public boolean isCharacterNoChange() {
        // Read and clear: after one notification, two calls return true and then false, so a
        // caller polling on a timer can tell a stalled stream.
        boolean changed = characterChanged;
        characterChanged = false;
        return changed;
    }

    public boolean isConnectingOrConnected() {
        return state != STATE_DISCONNECTED;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * Ends any scan and any connection; a part that is not active is skipped.
     */
    public void closeBluetoothGatt() {
        stopScan();
        closeGatt();
    }

    private void closeGatt() {
        // The fields are cleared and the callback marked closed before disconnect and close, so an
        // event raised during teardown is dropped.
        BluetoothGatt g = gatt;
        gatt = null;
        state = STATE_DISCONNECTED;
        if (current != null) {
            current.closed = true;
            current = null;
        }
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /**
     * Hands a BleException to the default handler built in the constructor.
     */
    public void handleException(BleException exception) {
        exceptionHandler.handleException(exception);
    }
}
