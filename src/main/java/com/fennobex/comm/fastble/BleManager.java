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
import com.fennobex.comm.fastble.exception.hanlder.DefaultBleExceptionHandler;
import com.fennobex.comm.fastble.scan.ListScanCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One BLE link at a time: LE scans, the GATT connection, and the characteristics whose
 * notifications are handed to BleCharacterCallbacks (by characteristic UUID).
 */
public class BleManager {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_SERVICES_DISCOVERED = 4;

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final DefaultBleExceptionHandler exceptionHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BleCharacterCallback> characterCallbacks = new ConcurrentHashMap<>();
    private BluetoothGatt bluetoothGatt;
    private BleGattCallback gattCallback;
    private ListScanCallback scanCallback;
    private int connectionState = STATE_DISCONNECTED;

    public BleManager(Context context) {
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.exceptionHandler = new DefaultBleExceptionHandler(this.context);
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    public boolean isInScanning() {
        return connectionState == STATE_SCANNING;
    }

    public boolean isConnectingOrConnected() {
        return connectionState >= STATE_CONNECTING;
    }

    /** an LE scan that ends after the callback's time; false when no scan could start */
    public boolean scanDevice(final ListScanCallback callback) {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || isInScanning()) {
            return false;
        }
        scanCallback = callback;
        if (!bluetoothAdapter.startLeScan(callback)) {
            return false;
        }
        connectionState = STATE_SCANNING;
        callback.notifyScanStarted(bluetoothAdapter, new Runnable() {
            @Override
            public void run() {
                if (connectionState == STATE_SCANNING) {
                    connectionState = STATE_DISCONNECTED;
                }
            }
        });
        return true;
    }

    public void stopScan() {
        if (scanCallback != null) {
            scanCallback.stopScan();
            scanCallback = null;
        }
        if (connectionState == STATE_SCANNING) {
            connectionState = STATE_DISCONNECTED;
        }
    }

    /** scans for a device of exactly this name and connects to it; onNotFoundDevice after the time */
    public boolean scanNameAndConnect(final String name, long timeoutMillis, final boolean autoConnect,
                                      final BleGattCallback callback) {
        final boolean[] found = {false};
        return scanDevice(new ListScanCallback(timeoutMillis) {
            @Override
            public void onDeviceFound(BluetoothDevice[] devices) {
                if (!found[0]) {
                    callback.onNotFoundDevice();
                }
            }

            @Override
            public void onDeviceFound(final BluetoothDevice device) {
                if (!found[0] && name != null && name.equals(device.getName())) {
                    found[0] = true;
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
            public void onScanStart() {
            }
        });
    }

    public void connectDevice(BluetoothDevice device, boolean autoConnect, BleGattCallback callback) {
        if (device == null) {
            callback.onNotFoundDevice();
            return;
        }
        stopScan();
        closeBluetoothGatt();
        gattCallback = callback;
        connectionState = STATE_CONNECTING;
        bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback);
    }

    /** turns on the notifications of a characteristic; its values go to the callback */
    public boolean notify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onFailure(new OtherException("characteristic not found: " + characteristicUuid));
            return false;
        }
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new OtherException("notification not allowed: " + characteristicUuid));
            return false;
        }
        characterCallbacks.put(characteristic.getUuid().toString().toLowerCase(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
        return true;
    }

    public boolean stopNotify(String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic characteristic = characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
        return bluetoothGatt.setCharacteristicNotification(characteristic, false);
    }

    public void stopListenCharacterCallback(String characteristicUuid) {
        if (characteristicUuid != null) {
            characterCallbacks.remove(characteristicUuid.toLowerCase());
        }
    }

    public void closeBluetoothGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        characterCallbacks.clear();
        if (connectionState != STATE_SCANNING) {
            connectionState = STATE_DISCONNECTED;
        }
    }

    public void handleException(BleException exception) {
        exceptionHandler.handleException(exception);
    }

    private BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
        if (bluetoothGatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleGattCallback callback = gattCallback;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                if (callback != null) {
                    callback.onConnectSuccess(gatt, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                if (callback != null) {
                    callback.onConnectFailure(new ConnectException(gatt, status));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = STATE_SERVICES_DISCOVERED;
            }
            if (gattCallback != null) {
                gattCallback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleCharacterCallback callback = characterCallbacks.get(characteristic.getUuid().toString().toLowerCase());
            if (callback != null) {
                callback.onSuccess(characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleCharacterCallback callback = characterCallbacks.get(
                        descriptor.getCharacteristic().getUuid().toString().toLowerCase());
                if (callback != null) {
                    callback.onFailure(new GattException(status));
                }
            }
        }
    };
}
