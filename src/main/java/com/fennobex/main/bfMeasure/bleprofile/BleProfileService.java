/*
 * Holds one device link in a started service. onCreate gets the manager from createManager() and
 * registers this service as its callbacks, and onStartCommand connects to the given address. The
 * callback methods track mConnected and turn each link event into a broadcast. The service stops
 * itself when the link ends. Subclasses supply the manager and the binder that clients use to ask
 * for the link state or a disconnect.
 */
package com.fennobex.main.bfMeasure.bleprofile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service that holds the GATT link of one device through its BleManager: started with the device
 * address in "com.icare.itmp.EXTRA_DEVICE_ADDRESS", it connects, and reports the link to everyone
 * with the "com.icare.itmp.BROADCAST_*" broadcasts.
 */
public abstract class BleProfileService extends Service implements BleManagerCallbacks {

    public static final String BROADCAST_CONNECTION_STATE = "com.icare.itmp.BROADCAST_CONNECTION_STATE";
    public static final String BROADCAST_SERVICES_DISCOVERED = "com.icare.itmp.BROADCAST_SERVICES_DISCOVERED";
    public static final String BROADCAST_BOND_STATE = "com.icare.itmp.BROADCAST_BOND_STATE";
    public static final String BROADCAST_ERROR = "com.icare.itmp.BROADCAST_ERROR";
    public static final String EXTRA_CONNECTION_STATE = "com.icare.itmp.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_BOND_STATE = "com.icare.itmp.EXTRA_BOND_STATE";
    public static final String EXTRA_ERROR_MESSAGE = "com.icare.itmp.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_ERROR_CODE = "com.icare.itmp.EXTRA_ERROR_CODE";
    public static final String EXTRA_DEVICE_ADDRESS = "com.icare.itmp.EXTRA_DEVICE_ADDRESS";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    /**
     * Raw type, so any subclass's manager fits; it is set in onCreate, before any start command
     * arrives.
     */
    @SuppressWarnings("rawtypes")
    private BleManager mBleManager;
    private boolean mConnected;
    private String mDeviceAddress;

    public class LocalBinder extends Binder {

        /** drops the link; a service without a link stops */
        public void disconnect() {
            if (!mConnected) {
                // With no link up, the GATT is closed and onDeviceDisconnected runs directly,
                // broadcasting STATE_DISCONNECTED and stopping the service; with a link, only the
                // manager's disconnect() is called.
                mBleManager.closeBluetoothGatt();
                onDeviceDisconnected();
                return;
            }
            mBleManager.disconnect();
        }

        public boolean isConnected() {
            return mConnected;
        }
    }

    protected abstract LocalBinder getBinder();

    @SuppressWarnings("rawtypes")
    protected abstract BleManager createManager();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate() {
        super.onCreate();
        mBleManager = createManager();
        mBleManager.setGattCallbacks(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null intent, a missing address or no Bluetooth adapter stops this start request at
        // once.
        if (address == null || adapter == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The same address while connected is ignored; a new address, or the same one before the
        // link is up, connects again.
        if (!address.equals(mDeviceAddress) || !mConnected) {
            mDeviceAddress = address;
            BluetoothDevice device = adapter.getRemoteDevice(address);
            mBleManager.connect(this, device);
        }
        // If the process is killed, the intent with its address is delivered again, so the
        // connection is retried.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        mBleManager.closeBluetoothGatt();
        mConnected = false;
        super.onDestroy();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    @Override
    public void onDeviceConnected() {
        mConnected = true;
        sendBroadcast(new Intent(BROADCAST_CONNECTION_STATE).putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED));
    }

    @Override
    public void onDeviceDisconnected() {
        mConnected = false;
        sendBroadcast(new Intent(BROADCAST_CONNECTION_STATE).putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED));
        // Every disconnect ends the service, so a new start command is needed to reconnect.
        stopSelf();
    }

    @Override
    public void onError(String message, int errorCode) {
        sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message)
                .putExtra(EXTRA_ERROR_CODE, errorCode));
    }

    @Override
    public void onBondingRequired() {
        sendBroadcast(new Intent(BROADCAST_BOND_STATE).putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }

    @Override
    public void onBonded() {
        sendBroadcast(new Intent(BROADCAST_BOND_STATE).putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }
}
