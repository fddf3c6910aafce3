/*
 * Drives one Bluetooth LE body-fat scale session from GATT connection to decoded measurements, and
 * reports everything through the WBYManagerCallbacks set on the singleton. Each step is started
 * from the previous step's GATT callback. Connecting leads to service discovery. Discovery caches
 * characteristics and picks one of three scale profiles. Then four chained characteristic reads
 * run, one indication descriptor is written, and a profile-specific handshake that sends user info
 * and time follows. Incoming notifications go through handleJdData or handleAicareData. Those
 * parse frames into the shared bfData object and historyList, or compute body-fat values locally.
 * The profile choice is never stored as a flag; it is read back from which write or notify
 * characteristic fields are non-null.
 */
package com.fennobex.main.bfMeasure.wby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.main.bfMeasure.bleprofile.BleManager;
import com.fennobex.main.bfMeasure.utils.AicareBleConfig;
import com.fennobex.main.bfMeasure.utils.JDBleConfig;
import com.fennobex.main.bfMeasure.utils.L;
import com.fennobex.main.bfMeasure.utils.ParseData;
import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 与蓝牙体脂秤的连接，并且读取数据
 *
 */
public class WBYManager implements BleManager<WBYManagerCallbacks> {
    /**
     * Log tag used by most logging in this class; a few history log lines use their own literal
     * tags.
     */
    private final String TAG = "WBYManager";
    /**
     * 体脂秤服务
     */
    public static final UUID JD_SERVICE_UUID = UUID
            .fromString("D618D000-6000-1000-8000-000000000000");
    /**
     * The JD write and notify characteristics both live under JD_SERVICE_UUID; they are looked up
     * only when neither the AICARE nor the TIANSHENG service is present.
     */
    private static final UUID JD_WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("D618D001-6000-1000-8000-000000000000");
    private static final UUID JD_NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("D618D002-6000-1000-8000-000000000000");
    /**
     * Service probed first during discovery; if present, its ffb1/ffb2 characteristics fill the
     * mAicare fields and the JD and TIANSHENG branches are skipped.
     */
    public static final UUID AICARE_SERVICE_UUID = UUID
            .fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID AICARE_NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID AICARE_WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

    /**
     * 0x1800 and its 0x2a00–0x2a04 characteristics are the standard Bluetooth Generic Access
     * service; only some of them are read, purely for logging, before indications are enabled.
     */
    private static final UUID SERVICE_ONE = UUID
            .fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_ONE_CHARA_ONE = UUID
            .fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_ONE_CHARA_TWO = UUID
            .fromString("00002a01-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_ONE_CHARA_THR = UUID
            .fromString("00002a02-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_ONE_CHARA_FOU = UUID
            .fromString("00002a03-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_ONE_CHARA_FIV = UUID
            .fromString("00002a04-0000-1000-8000-00805f9b34fb");

    /**
     * 0x1801 is the standard Generic Attribute service; its characteristic is cached in
     * serTwoCharaOne but never read.
     */
    private static final UUID SERVICE_TWO = UUID
            .fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_TWO_CHARA_ONE = UUID
            .fromString("00002a05-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCR_ONE = UUID
            .fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_INDICATION_VALUE to
     * it turns on indications for the notify characteristic.
     */
    private static final UUID DESCR_TWO = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The TIANSHENG characteristics are stored in the same mAicareWCharacteristic and
     * mAicareNCharacteristic fields as the AICARE ones. After discovery, hasAicareUUID and all the
     * Aicare write paths therefore treat both profiles the same way.
     */
    public static final UUID TIANSHENG_SERVICE_UUID = UUID
            .fromString("0000181b-0000-1000-8000-00805f9b34fb");
    private static final UUID TIANSHENG_NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("00002a9c-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID as AICARE_WRITE_CHARACTERISTIC_UUID, but it is looked up inside the 0x181b
     * service. If that service has no such characteristic, mAicareWCharacteristic stays null even
     * though the notify field may be set.
     */
    private static final UUID TIANSHENG_WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("0000ffb1-0000-1000-8000-00805f9b34fb");

    private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
    private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";

    /**
     * Set by connect and cleared only by closeBluetoothGatt; every write, read and descriptor call
     * dereferences it, so none of them may run before connect or after close.
     */
    private BluetoothGatt mBluetoothGatt;
    private WBYManagerCallbacks mCallbacks;
    /**
     * Lazily created by getWBYManager; all connection state lives in this one instance, so a
     * second device connection overwrites the first one's gatt and characteristic fields.
     */
    private static WBYManager managerInstance = null;
    private Context mContext;
    private CommonDataSharedPrefes commonSP;
    /**
     * Created in connect with pattern "#.0", so formatted values carry exactly one decimal digit;
     * returnBodyFatData depends on it being set.
     */
    private DecimalFormat df;

    /**
     * Filled in onServicesDiscovered and walked in order by the read chain in
     * onCharacteristicRead; all are reset to null in closeBluetoothGatt.
     */
    private BluetoothGattCharacteristic serOneCharaOne;
    private BluetoothGattCharacteristic serOneCharaTwo;
    private BluetoothGattCharacteristic serOneCharaThr;
    private BluetoothGattCharacteristic serOneCharaFou;
    private BluetoothGattCharacteristic serOneCharaFiv;
    private BluetoothGattCharacteristic serTwoCharaOne;

    /**
     * A non-null write field here is what hasAicareUUID, writeValue and onDescriptorWrite use to
     * choose the Aicare-style protocol over the JD one.
     */
    private BluetoothGattCharacteristic mAicareNCharacteristic;//notify
    private BluetoothGattCharacteristic mAicareWCharacteristic;//wirte
    private BluetoothGattCharacteristic mJDNCharacteristic;//notify
    private BluetoothGattCharacteristic mJDWCharacteristic;//wirte
    /**
     * Starts at -1 until the first valid Aicare or TIANSHENG frame arrives; handleAicareData then
     * stores b[1]. Every later AicareBleConfig.initByteArray call passes that value along.
     */
    private byte deviceType = -1;

    private UserInfos user;
    /**
     * Shared, reused measurement object; Aicare frames update it field by field, while
     * handleJdData replaces it with a freshly parsed instance.
     */
    private BodyFatData bfData = new BodyFatData();

    /**
     * Synchronized lazy singleton; the first caller creates the instance and later calls return
     * the same one.
     */
    public static synchronized WBYManager getWBYManager() {
        if (managerInstance == null)
            managerInstance = new WBYManager();
        return managerInstance;
    }

    @Override
    public void setGattCallbacks(WBYManagerCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * Must run before anything else. It opens the GATT link and also creates the preferences and
     * number formatter that returnBodyFatData needs for its local body-fat formulas.
     */
    @Override
    public void connect(Context context, BluetoothDevice device) {
        L.i(TAG, "WBYManager.connect");
        // autoConnect is false, so Android attempts a direct connection once; progress arrives
        // asynchronously in mGattCallback.onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        bfData = new BodyFatData();
        mContext = context;
        commonSP = new CommonDataSharedPrefes(mContext);
        df = new DecimalFormat("#.0");
    }

    /**
     * Only requests a disconnect; the gatt object and cached characteristics remain until
     * closeBluetoothGatt is called.
     */
    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect方法被调用");
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * Writing the descriptor is asynchronous; the result arrives in onDescriptorWrite, which
     * starts the JD handshake or, after insufficient authentication, starts bonding.
     */
    private void enableJDIndication() {
        L.i(TAG, "enableJDIndication");
        // setCharacteristicNotification only enables local delivery of indications; the descriptor
        // write below is what tells the scale to send them.
        mBluetoothGatt.setCharacteristicNotification(mJDNCharacteristic, true);
        BluetoothGattDescriptor descriptor = mJDNCharacteristic
                .getDescriptor(DESCR_TWO);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        L.i(TAG, "enableJDIndication sync.......................");
    }

    /**
     * Used for both AICARE and TIANSHENG devices, since both store their notify characteristic in
     * mAicareNCharacteristic.
     */
    private void enableAicareIndication() {
        L.i(TAG, "enableAicareIndication");
        mBluetoothGatt.setCharacteristicNotification(mAicareNCharacteristic, true);
        BluetoothGattDescriptor descriptor = mAicareNCharacteristic
                .getDescriptor(DESCR_TWO);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
        L.i(TAG, "enableAicareIndication sync.......................");
    }

    /**
     * Each read result arrives in onCharacteristicRead, which starts the next read, so these reads
     * run one after another and never overlap.
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
            L.i(TAG, "readCharacteristic "
                    + characteristic.getUuid().toString());
        } else {
            Log.e(TAG, "Battery Level Characteristic is null");
        }
    }

    /**
     * Registered only when a descriptor write fails for lack of authentication on an unbonded
     * device; once bonding succeeds it retries enabling indications.
     */
    private BroadcastReceiver mBondingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final int bondState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE, -1);
            final int previousBondState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            Log.d(TAG, "Bond state changed for: " + device.getAddress()
                    + " new state: " + bondState + " previous: "
                    + previousBondState);

            // Ignores bond events for other devices and intermediate states such as bonding in
            // progress; only a BOND_BONDED change for the connected address continues the setup.
            if (device.getAddress().equals(
                    mBluetoothGatt.getDevice().getAddress())
                    && bondState == BluetoothDevice.BOND_BONDED) {
                // Continue pairing
                if (mAicareWCharacteristic != null)
                    enableAicareIndication();
                else if (mJDWCharacteristic != null)
                    enableJDIndication();

                // Unregisters itself right after use, so a later bonding failure needs a fresh
                // registration from onDescriptorWrite.
                mContext.unregisterReceiver(this);
                mCallbacks.onBonded();
            }
        }
    };

    /**
     * Final teardown; after this call a new connect is needed before any write or read method can
     * be used.
     */
    @Override
    public void closeBluetoothGatt() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the usual case here, so the exception is swallowed.
            mContext.unregisterReceiver(mBondingBroadcastReceiver);
        } catch (Exception e) {
        }

        // Clearing the characteristic fields matters because profile selection on the next
        // connection depends on which of them are non-null.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mJDWCharacteristic = null;
            mJDNCharacteristic = null;
            mAicareWCharacteristic = null;
            mAicareNCharacteristic = null;
            serOneCharaOne = null;
            serOneCharaTwo = null;
            serOneCharaThr = null;
            serOneCharaFou = null;
            serOneCharaFiv = null;
            serTwoCharaOne = null;
        }
    }

    /**
     * Runs on a Binder thread of the Bluetooth stack. Each callback triggers the next GATT step,
     * which keeps to Android's rule of one outstanding GATT operation at a time.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Any non-success status is reported as an error whatever newState is, so a failing
            // disconnect does not reach onDeviceDisconnected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        // Blocks this callback thread for half a second before service discovery
                        // starts; onDeviceConnected fires only after discovery has been requested.
                        Thread.sleep(500);
                        mBluetoothGatt.discoverServices();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCallbacks.onDeviceConnected();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.d(TAG, "Device disconnected");
                    mCallbacks.onDeviceDisconnected();
                }
            } else {
                Log.d(TAG, "onConnectionStateChange fail");
                mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status);
            }
        }

        // Caches the standard-service characteristics, picks exactly one scale profile in priority
        // order, and then starts the read chain that later enables indications.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onServicesDiscovered Success");
                L.i(TAG, "onServicesDiscovered status = " + status);
                List<BluetoothGattService> services = gatt.getServices();
                L.i(TAG, "onServicesDiscovered services = " + services.size());
                // An empty service list triggers a second discovery request, but the code below
                // still runs on the empty list, so no profile fields are set by this pass.
                if (services.size() == 0 || services == null) {
                    mBluetoothGatt.discoverServices();
                }
                for (BluetoothGattService service : services) {
                    L.i(TAG, "service = " + service.getUuid());
                    for (BluetoothGattCharacteristic chara : service
                            .getCharacteristics()) {
                        L.i(TAG, "chara uuid = " + chara.getUuid());
                        for (BluetoothGattDescriptor descr : chara.getDescriptors()) {
                            L.i(TAG, "descr uuid = " + descr.getUuid());
                        }
                    }
                    // Runs inside the logging loop so that every service is checked; only the
                    // 0x1800 and 0x1801 services fill these cached fields.
                    if (service.getUuid().equals(SERVICE_ONE)) {
                        serOneCharaOne = service
                                .getCharacteristic(SERVICE_ONE_CHARA_ONE);
                        serOneCharaTwo = service
                                .getCharacteristic(SERVICE_ONE_CHARA_TWO);
                        serOneCharaThr = service
                                .getCharacteristic(SERVICE_ONE_CHARA_THR);
                        serOneCharaFou = service
                                .getCharacteristic(SERVICE_ONE_CHARA_FOU);
                        serOneCharaFiv = service
                                .getCharacteristic(SERVICE_ONE_CHARA_FIV);
                    } else if (service.getUuid().equals(SERVICE_TWO)) {
                        serTwoCharaOne = service
                                .getCharacteristic(SERVICE_TWO_CHARA_ONE);
                    }
                }

                // 依次查找 Aicare、TianSheng、JD 服务，并取得对应的读写特征

                if (serviceHasAicareUUID(services)) {
                    for (BluetoothGattService service : services) {
                        if (service.getUuid().equals(AICARE_SERVICE_UUID)) {
                            mAicareWCharacteristic = service
                                    .getCharacteristic(AICARE_WRITE_CHARACTERISTIC_UUID);
                            mAicareNCharacteristic = service
                                    .getCharacteristic(AICARE_NOTIFY_CHARACTERISTIC_UUID);
                        }
                    }
                } else {
                    // The three profiles are exclusive: JD lookup happens only when neither the
                    // AICARE nor the TIANSHENG service was found.
                    if (serviceTianShengUUID(services)) {
                        for (BluetoothGattService service : services) {
                            if (service.getUuid().equals(TIANSHENG_SERVICE_UUID)) {
                                mAicareWCharacteristic = service
                                        .getCharacteristic(TIANSHENG_WRITE_CHARACTERISTIC_UUID);
                                mAicareNCharacteristic = service
                                        .getCharacteristic(TIANSHENG_NOTIFY_CHARACTERISTIC_UUID);
                            }
                        }
                    } else {
                        for (BluetoothGattService service : services) {
                            if (service.getUuid().equals(JD_SERVICE_UUID)) {
                                mJDWCharacteristic = service
                                        .getCharacteristic(JD_WRITE_CHARACTERISTIC_UUID);
                                mJDNCharacteristic = service
                                        .getCharacteristic(JD_NOTIFY_CHARACTERISTIC_UUID);
                            }
                        }
                    }
                }

                // Entry point of the read chain. Without the 0x2a00 characteristic nothing further
                // happens, because indications are enabled only at the end of that chain.
                if(serOneCharaOne != null){
                    readCharacteristic(serOneCharaOne);
                }

            } else {
                L.i(TAG, "onServicesDiscoveredy异常");
                mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status);
            }
        }

        // Chained reads: 2a00 → 2a01 → 2a02 → 2a04, each result logged and then the next one
        // requested. The chain skips serOneCharaFou. After 2a04 it enables indications for
        // whichever profile was found.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onCharacteristicRead Success");
                if (characteristic.getUuid().equals(SERVICE_ONE_CHARA_ONE)) {
                    byte[] b = characteristic.getValue();
                    for (int i = 0; i < b.length; i++) {
                        L.i(TAG, "SERVICE_ONE_CHARA_ONE b[" + i
                                + "] = " + b[i]);
                    }
                    L.i(TAG, "SERVICE_ONE_CHARA_ONE str = "
                            + ParseData.decodeCharaData(b));
                    // If a characteristic in the chain is missing, the chain stops there and
                    // indications are never enabled for that connection.
                    if(serOneCharaTwo != null){
                        readCharacteristic(serOneCharaTwo);
                    }

                } else if (characteristic.getUuid().equals(
                        SERVICE_ONE_CHARA_TWO)) {
                    byte[] b = characteristic.getValue();
                    for (int i = 0; i < b.length; i++) {
                        L.i(TAG, "SERVICE_ONE_CHARA_TWO b[" + i
                                + "] = " + b[i]);
                    }
                    L.i(TAG, "SERVICE_ONE_CHARA_TWO str = "
                            + ParseData.decodeCharaData(b));
                    if(serOneCharaThr != null){
                        readCharacteristic(serOneCharaThr);
                    }

                } else if (characteristic.getUuid().equals(
                        SERVICE_ONE_CHARA_THR)) {
                    byte[] b = characteristic.getValue();
                    for (int i = 0; i < b.length; i++) {
                        L.i(TAG, "SERVICE_ONE_CHARA_THR b[" + i
                                + "] = " + b[i]);
                    }
                    L.i(TAG, "SERVICE_ONE_CHARA_THR str = "
                            + ParseData.decodeCharaData(b));
                    // Goes straight from 2a02 to 2a04; the cached 2a03 characteristic is never
                    // read.
                    if(serOneCharaFiv != null){
                        readCharacteristic(serOneCharaFiv);
                    }

                } else if (characteristic.getUuid().equals(
                        SERVICE_ONE_CHARA_FIV)) {
                    byte[] b = characteristic.getValue();
                    for (int i = 0; i < b.length; i++) {
                        L.i(TAG, "SERVICE_ONE_CHARA_FIV b[" + i
                                + "] = " + b[i]);
                    }
                    L.i(TAG, "SERVICE_ONE_CHARA_FIV str = "
                            + ParseData.decodeCharaData(b));
                    // The notify field is checked here, but onDescriptorWrite later checks the
                    // write field to choose between the Aicare and JD handshakes.
                    if (mAicareNCharacteristic != null) {
                        enableAicareIndication();
                    } else {
                        if (mJDWCharacteristic != null) {
                            enableJDIndication();
                        }
                    }
                }

            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                // When the device is not bonded, nothing is reported and the read chain simply
                // stops; only an already-bonded device produces an error callback.
                L.i(TAG, "onCharacteristicRead失败");
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
                    mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                L.i(TAG, "onCharacteristicRead fail.status="
                        + status);
                mCallbacks.onError(ERROR_READ_CHARACTERISTIC, status);
            }

        }

        // Only logs the bytes echoed back from JD writes; the next handshake step is driven by the
        // scale's notification replies, not by this callback.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(
                        JD_WRITE_CHARACTERISTIC_UUID)) {
                    byte[] b = characteristic.getValue();
                    for (int i = 0; i < b.length; i++)
                        L.i(TAG,
                                "JD_WRITE_CHARACTERISTIC_UUID b[" + i + "] = "
                                        + b[i]);
                }
            }
        }

        // Normalises the payload and dispatches by characteristic. Both AICARE and TIANSHENG
        // notifications go to handleAicareData; JD notifications go to handleJdData.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            byte[] b;
            // The branch depends on the write field, not on which characteristic notified. For the
            // Aicare-style profiles the raw value is kept unless it is a history frame.
            if (hasAicareUUID()) {
                b = characteristic.getValue();
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < b.length; j++) {
                    sb.append(ParseData.binaryToHex(b[j]));
                }
                Log.e("16整bvalue", sb.toString());
                // For history frames, ParseData.getDatas with offset 3 is applied before parsing,
                // and the caller is told through setResult that history data arrived.
                if (AicareBleConfig.isHistoryData(b)) {
                    mCallbacks.setResult("get aicare history data!");
                    b = ParseData.getDatas(b, 3);
                }
            } else {
                // Every non-Aicare payload goes through ParseData.getDatas with offset 0 before
                // parsing.
                b = ParseData.getDatas(characteristic.getValue(), 0);
            }

            for (int i = 0; i < b.length; i++) {
                L.i(TAG, "NOTIFY b1[" + i + "] = " + ParseData.binaryToHex(b[i]));
            }

            // Any notification whose UUID matches none of the three notify characteristics is
            // logged and then dropped.
            if (characteristic.getUuid().equals(JD_NOTIFY_CHARACTERISTIC_UUID)) {
                handleJdData(b);
            } else if (characteristic.getUuid().equals(AICARE_NOTIFY_CHARACTERISTIC_UUID)) {
                handleAicareData(b);

            } else if (characteristic.getUuid().equals(TIANSHENG_NOTIFY_CHARACTERISTIC_UUID)) {
                handleAicareData(b);

            }

        }

        // The successful indication descriptor write is what starts the device handshake, so user
        // info must be available from the callbacks at this point.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onDescriptorWrite");
                // Cached in the user field because handleJdData later reuses it for the JD
                // user-info write after the device-info reply.
                user = mCallbacks.getUserInfo();
                // Aicare-style profiles start a deferred user sync through syncInfo type 0 (500 ms
                // timer); JD asks for device info first and continues from its notification
                // replies.
                if (mAicareWCharacteristic != null) {
                    L.i(TAG, "mAicareWCharacteristic != null");
                    syncInfo(0,user);
                } else {
                    L.i(TAG, "mAicareWCharacteristic = null");
                    getJdDeviceInfo();
                }
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                // If the characteristic requires bonding, bonding process
                // must be started
                if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                    // The receiver is registered only after onBondingRequired has been called;
                    // when bonding completes it re-runs the indication write, which returns here
                    // on success.
                    mCallbacks.onBondingRequired();
                    final IntentFilter filter = new IntentFilter(
                            BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    mContext.registerReceiver(mBondingBroadcastReceiver, filter);
                } else {
                    Log.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
                    mCallbacks.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                Log.e(TAG, ERROR_WRITE_DESCRIPTOR + " (" + status + ")");
                mCallbacks.onError(ERROR_WRITE_DESCRIPTOR, status);
            }
        }
    };

    // 判斷设备是否支持Aicareuuid
    public boolean hasAicareUUID() {
        // True whenever a write characteristic was found under either the AICARE or the TIANSHENG
        // service, because both store it in the same field.
        if (mAicareWCharacteristic != null) {
            return true;
        }
        return false;
    }

    /**
     * First JD handshake write; the scale's 0xf0 reply in handleJdData then triggers the user-info
     * write.
     */
    public void getJdDeviceInfo() {
        byte[] b;
        if (mJDWCharacteristic != null) {
            b = JDBleConfig.initByteArray(0, null);
            Log.d(TAG, "getDeviceInfo");
            mJDWCharacteristic.setValue(b);
            mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
        } else {
            Log.w(TAG, "mJDWCharacteristic is not found");
        }
    }

    /**
     * Sends two user-info frames (initByteArray types 0 and 1) 200 ms apart, then the two time
     * frames unless type is 1. The sleeps space the writes so that no GATT write is still pending
     * when the next one starts.
     */
    public void syncAicareInfo(int type, UserInfos user) {
        L.i(TAG, "syncAicareInfo");
        // The device type saved from the last received frame is included, so frames built before
        // any data arrives carry -1.
        byte[] b = AicareBleConfig.initByteArray(0, user, -1, deviceType);
        for (int i = 0; i < b.length; i++) {
            L.i(TAG, "b[" + i + "] = " + ParseData.binaryToHex(b[i]));
        }
        writeValue(b);
        try {
            // Runs on the thread that delivered the call, which for the timer path is
            // timerHandler's looper thread; all the sleeps in this sequence block that thread.
            Thread.sleep(200);
            byte[] bb = AicareBleConfig.initByteArray(1, user, -1, deviceType);
            for (int i = 0; i < bb.length; i++) {
                L.i(TAG, "b1[" + i + "] = " + ParseData.binaryToHex(bb[i]));
            }
            writeValue(bb);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // syncInfo type 1 skips the time frames; type 0, used by the timer path, sends them as
        // well.
        if (type != 1)
            syncAicareTime();
    }

    /**
     * Fixed value used only by syncUserList and sendFinishUserlist, which ignore the device type
     * that was detected.
     */
    private int deviceType_int = 2;

    /**
     * Sends only on the Aicare-style profiles, and only when byte 7 of the frame is not -1;
     * otherwise the frame is dropped with no log. Frames shorter than eight bytes throw.
     */
    public void writeValue(byte[] args) {
        byte[] value = args;
        if (hasAicareUUID() && value[7] != -1) {
            mAicareWCharacteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(mAicareWCharacteristic);
        }
    }

    /**
     * Builds initByteArray types 2 and 3 with null user info and writes them with a 200 ms pause
     * before each.
     */
    public void syncAicareTime() {
        L.i(TAG, "syncAicareTime");
        try {
            Thread.sleep(200);
            byte[] bbb = AicareBleConfig.initByteArray(2, null, -1, deviceType);
            for (int i = 0; i < bbb.length; i++) {
                L.i(TAG, "b[" + i + "] = " + ParseData.binaryToHex(bbb[i]));
            }
            writeValue(bbb);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            Thread.sleep(200);
            byte[] bb = AicareBleConfig.initByteArray(3, null, -1, deviceType);
            for (int i = 0; i < bb.length; i++) {
                L.i(TAG, "b1[" + i + "] = " + ParseData.binaryToHex(bb[i]));
            }
            writeValue(bb);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hand-built 20-byte frame with bytes 12–19 left at zero; b[7] is (byte)158, which is -98, so
     * writeValue's byte-7 check lets it through.
     */
    public void syncUserList() {
        L.i(TAG, "syncUserList开始同步用户列表");
        byte[] b = new byte[20];
        b[0] = -84;
        b[1] = (byte) deviceType_int;
        b[2] = -3;
        b[3] = (byte) 00;
        b[4] = 01;
        b[5] = 01;
        b[6] = 20;
        b[7] = (byte) 158;
        b[8] = 02;
        b[9] = (byte) 144;
        b[10] = 1;
        b[11] = (byte) 249;
        // The finishing frame is queued right after this write with no pause in between.
        writeValue(b);
        sendFinishUserlist();
    }

    /**
     * Builds initByteArray type 6 with 0 as third argument and the fixed deviceType_int, unlike
     * getHistoryWeiAndADC, which uses the same type with -1 and the detected deviceType.
     */
    private void sendFinishUserlist() {
        byte[] b;
        b = AicareBleConfig.initByteArray(6, null, 0, (byte) deviceType_int);
        writeValue(b);
    }

    /**
     * The requested unit is passed straight through as the third argument of initByteArray type 4;
     * the scale's reply comes back as a change_unit_success or change_unit_failed result string.
     */
    public void changeUnit(int i) {
        L.i(TAG, "changeUnit");
        byte[] b = AicareBleConfig.initByteArray(4, null, i, deviceType);
        for (int j = 0; j < b.length; j++) {
            L.i(TAG, "b[" + j + "] = " + b[j]);
        }
        writeValue(b);
    }

    /**
     * Clears historyList before requesting, so history fat records arriving afterwards start a new
     * list.
     */
    public void getHistorySingleData() {
        L.i(TAG, "getHistoryWeiAndADC");
        // Also empties the list returned by getHistoryList, since that method returns this same
        // object.
        historyList.clear();
        byte[] b = AicareBleConfig.initByteArray(5, null, -1, deviceType);
        for (int i = 0; i < b.length; i++) {
            L.i(TAG, "b[" + i + "] = " + b[i]);
        }
        writeValue(b);
    }

    /**
     * Unlike getHistorySingleData, this request does not clear historyList, so its replies append
     * to earlier records.
     */
    public void getHistoryWeiAndADC() {
        L.i(TAG, "getHistoryWeiAndADC");
        byte[] b = AicareBleConfig.initByteArray(6, null, -1, deviceType);
        for (int i = 0; i < b.length; i++) {
            L.i(TAG, "b[" + i + "] = " + b[i]);
        }
        writeValue(b);
    }

    public void getHistoryFatData() {
        L.i(TAG, "getHistoryFatData");
        byte[] b = AicareBleConfig.initByteArray(7, null, -1, deviceType);
        for (int i = 0; i < b.length; i++) {
            L.i(TAG, "b[" + i + "] = " + b[i]);
        }
        writeValue(b);
    }

    /**
     * Requests initByteArray type 8; replies pass through the history branch of handleAicareData
     * like the other history requests.
     */
    public void getHistoryDatas() {
        L.i(TAG, "getHistoryDatas");
        byte[] b = AicareBleConfig.initByteArray(8, null, -1, deviceType);
        for (int i = 0; i < b.length; i++) {
            L.i(TAG, "b[" + i + "] = " + b[i]);
        }
        writeValue(b);
    }

    /**
     * Single Timer thread shared by every deferred sync. timerTask, timerBundle and timerMessage
     * hold only the most recent request.
     */
    Timer timer = new Timer();
    MyTimerTask timerTask;
    Bundle timerBundle;
    Message timerMessage;

    /**
     * Only the latest request survives: an earlier task is cancelled before the new one is
     * scheduled, so repeated calls within 500 ms send user info once.
     */
    public void startSyncTimer(UserInfos user) {
        if (timer == null) {

        } else if (timerTask != null) {
            // Cancelling a TimerTask does not cancel the Timer, so the same timer can accept the
            // new task below.
            timerTask.cancel();
        }
        timerTask = new MyTimerTask();
        timerMessage = new Message();
        timerBundle = new Bundle();
        timerBundle.putSerializable("aicare-user", user);
        timerMessage.setData(timerBundle);
        // Runs once after 500 ms on the Timer thread; MyTimerTask hands the work on to
        // timerHandler instead of writing from the timer thread.
        timer.schedule(timerTask, 500);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructed this manager, so
     * syncAicareInfo and its sleeps run on that thread.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UserInfos user = (UserInfos) msg.getData().getSerializable(
                    "aicare-user");
            syncAicareInfo(0, user);
        }

    };

    /**
     * Sends the message prepared in startSyncTimer; a fresh Message is made for each scheduling,
     * so each one is sent only once.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            timerHandler.sendMessage(timerMessage);

        }
    }

    /**
     * On Aicare-style profiles, type 0 defers the sync through the timer and type 1 sends
     * immediately without time frames; any other type does nothing there. JD ignores type and
     * always writes the user frame.
     */
    public void syncInfo(int type, UserInfos user) {
        byte[] b;
        L.i(TAG, "user = " + user.toString());
        if (hasAicareUUID()) {
            // user.toString above is called first, so a null user throws before either branch is
            // taken.
            switch (type) {
                case 0:
                    startSyncTimer(user);
                    break;
                case 1:
                    syncAicareInfo(type, user);
                    break;
            }
        } else {
            Log.w(TAG, "mAicareWCharacteristic is not found");
            if (mJDWCharacteristic != null) {
                Log.d(TAG, "syncInfo");
                // Second JD handshake write; a successful 0xf1 reply leads to syncJDTime, which
                // sends the time frame.
                b = JDBleConfig.initByteArray(1, user);
                for (int i = 0; i < b.length; i++) {
                    L.i("Test", "b[" + i + "] = " + b[i]);
                }
                mJDWCharacteristic.setValue(b);
                mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
            } else {
                Log.w(TAG, "mJDWCharacteristic is not found");
            }
        }

    }

    /**
     * Third JD handshake step; the 0xf2 reply decides whether getInfos is sent.
     */
    public void syncJDTime() {
        byte[] b;
        if (mJDWCharacteristic != null) {
            b = JDBleConfig.initByteArray(2, null);
            Log.d(TAG, "syncTime");
            mJDWCharacteristic.setValue(b);
            mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
        } else {
            Log.w(TAG, "mJDWCharacteristic is not found");
        }
    }

    /**
     * Final JD request; the measurement reply arrives as a b[1] == 0x04 frame longer than 20
     * bytes.
     */
    public void getInfos() {
        byte[] b;
        if (mJDWCharacteristic != null) {
            b = JDBleConfig.initByteArray(3, null);
            Log.d(TAG, "getInfos");
            mJDWCharacteristic.setValue(b);
            mBluetoothGatt.writeCharacteristic(mJDWCharacteristic);
        } else {
            Log.w(TAG, "mJDWCharacteristic is not found");
        }
    }

    /**
     * Linear scan over the discovered services; returns on the first match.
     */
    private boolean serviceHasAicareUUID(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(AICARE_SERVICE_UUID)) {
                L.d(WBYManager.class, "has aicare uuid");
                return true;
            }
        }
        L.d(WBYManager.class, "no aicare uuid");
        return false;
    }

    /**
     * Scans for TIANSHENG_SERVICE_UUID, but its log messages are the same ones
     * serviceHasAicareUUID prints.
     */
    private boolean serviceTianShengUUID(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(TIANSHENG_SERVICE_UUID)) {
                L.d(WBYManager.class, "has aicare uuid");
                return true;
            }
        }
        L.d(WBYManager.class, "no aicare uuid");
        return false;
    }

    /**
     * Either computes body composition locally from impedance and weight in a b[0] == 6, b[1] == 3
     * frame, or applies the key/value pairs that AicareBleConfig.parseDataType extracts. State
     * goes into the shared bfData, and progress is pushed as setBodyFatData status 1 (changing), 2
     * (stable) or 3 (complete).
     */
    private void returnBodyFatData(byte deviceType, byte[] b) {
        // b[9]/b[10] 为阻抗，b[11]/b[12] 为体重，均不为 0 时在本地计算体脂数据
        if (b[0] == 06 && b[1] == 03 && b[9] != 0 && b[10] != 0 && b[11] != 0 && b[12] != 0) {
            // The local calculation runs only while bfData's BMI is still 0. Later frames of this
            // kind are skipped until a new connection or a "change" frame starts a new bfData.
            if (bfData.getBmi() == 0) {
                // Weight and impedance are unsigned 16-bit values (high byte × 256 + low byte) in tenths.
                double wei = ((b[12] & 0xFF) * 256 + (b[11] & 0xFF)) / 10.0;
                double imp = ((b[10] & 0xFF) * 256 + (b[9] & 0xFF)) / 10.0;
                double heightM = UserData.userheight / 100.0;
                // Gender 1 picks the first set of coefficients and any other value picks the
                // second; both use the stored age and the static UserData.userheight.
                if (commonSP.getUserGender() == 1) {
                    bfData.setBfr(Double.parseDouble(df.format(24.1911 + 0.0463 * commonSP.getUserAge() - 0.460888 * UserData.userheight + 0.6341581 * wei + 0.0566524 * imp)));
                    bfData.setWeight(Double.parseDouble(df.format(wei)));
                    bfData.setRom(Double.parseDouble(df.format(66.4907 - 0.1919 * commonSP.getUserAge() + 0.2279 * UserData.userheight - 0.402 * wei - 0.0514 * imp)));
                    bfData.setBm(Double.parseDouble(df.format((1.3991 - 0.00213 * commonSP.getUserAge() + 0.0105 * UserData.userheight + 0.0205 * wei - 0.0026 * imp) / imp * 100.0)));
                    bfData.setVwc(Double.parseDouble(df.format(80.0 - (24.1911 + 0.0463 * commonSP.getUserAge() - 0.460888 * UserData.userheight + 0.6341581 * wei + 0.0566524 * imp))));
                    bfData.setPp(Double.parseDouble(df.format((66.4907 - 0.1919 * commonSP.getUserAge() + 0.2279 * UserData.userheight - 0.402 * wei - 0.0514 * imp) / 2.0 - 3.0)));
                    bfData.setBmr(Double.parseDouble(df.format(-180.3347 - 2.4414 * commonSP.getUserAge() + 6.7997 * UserData.userheight + 12.5974 * wei - 1.0073 * imp)));
                    bfData.setUvi(Double.parseDouble(df.format((578.09 * (wei / (heightM * heightM)) * 10.0 + 16.9 * commonSP.getUserAge() + 934.18 - 328.7) / 10000.0 - 6.0)));
                    // Stored without DecimalFormat rounding: the weight over the square of the height in metres.
                    bfData.setBmi(wei / (heightM * heightM));
                } else {
                    bfData.setBfr(Double.parseDouble(df.format(43.1912 + 0.0443 * commonSP.getUserAge() - 0.5008 * UserData.userheight + 0.7042 * wei + 0.0449 * imp)));
                    bfData.setWeight(Double.parseDouble(df.format(wei)));
                    bfData.setRom(Double.parseDouble(df.format(58.4907 - 0.1919 * commonSP.getUserAge() + 0.2278 * UserData.userheight - 0.402 * wei - 0.0514 * imp)));
                    bfData.setBm(Double.parseDouble(df.format((2.1191 - 0.00213 * commonSP.getUserAge() + 0.0059 * (UserData.userheight + 0.010501 * wei - 0.001599 * imp)) / imp * 100.0)));
                    bfData.setVwc(Double.parseDouble(df.format((80.0 - (43.1912 + 0.0443 * commonSP.getUserAge() - 0.5008 * UserData.userheight + 0.7042 * wei + 0.0449 * imp)) * 0.96)));
                    bfData.setPp(Double.parseDouble(df.format((58.4907 - 0.1919 * commonSP.getUserAge() + 0.2278 * UserData.userheight - 0.402 * wei - 0.0514 * imp) / 2.0 - 3.0)));
                    bfData.setBmr(Double.parseDouble(df.format(382.3347 - 2.441487 * commonSP.getUserAge() + 4.5998 * UserData.userheight + 14.5974 * wei - 1.197371 * imp)));
                    bfData.setUvi(Double.parseDouble(df.format((578.09 * (wei / (heightM * heightM)) * 10.0 + 16.9 * commonSP.getUserAge() + 1868.36 - 328.7) / 10000.0 / 3.0)));
                    bfData.setBmi(wei / (heightM * heightM));
                }

                // Reported with status 3, the same status the "over" key sends below, and with the
                // frame's device type.
                mCallbacks.setBodyFatData(deviceType, 3, bfData);

            }
        } else {
            // Entries are handled in the map's iteration order, so a status callback may fire
            // before or after the fat fields in the same frame are updated.
            Map<String, Object> data = AicareBleConfig.parseDataType(b);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                L.i(TAG, "Aicare map = " + entry.getKey()
                        + "--->" + entry.getValue());
                // "change" and "stable" update the weight and report at once with status 1 or 2;
                // the other numeric keys only update bfData until "over" arrives.
                if (entry.getKey().equals("change")) {
                    bfData = new BodyFatData();
                    bfData.setWeight((double) entry.getValue());
                    if (bfData != null) {
                        mCallbacks.setBodyFatData(deviceType, 1, bfData);
                    }
                    L.i(TAG, "bfData = " + bfData.toString());
                } else if (entry.getKey().equals("stable")) {
                    bfData.setWeight((double) entry.getValue());
                    if (bfData != null) {
                        mCallbacks.setBodyFatData(deviceType, 2, bfData);
                    }
                    L.i(TAG, "bfData = " + bfData.toString());
                } else if (entry.getKey().equals("wei")) {
                    bfData.setWeight((double) entry.getValue());
                } else if (entry.getKey().equals("bmi")) {
                    bfData.setBmi((double) entry.getValue());
                } else if (entry.getKey().equals("bfr")) {
                    bfData.setBfr((double) entry.getValue());
                } else if (entry.getKey().equals("sfr")) {
                    bfData.setSfr((double) entry.getValue());
                } else if (entry.getKey().equals("uvi")) {
                    bfData.setUvi((double) entry.getValue());
                } else if (entry.getKey().equals("rom")) {
                    bfData.setRom((double) entry.getValue());
                } else if (entry.getKey().equals("bmr")) {
                    // The parsed basal metabolic rate is multiplied by 10 before storing.
                    bfData.setBmr((double) entry.getValue() * 10);
                } else if (entry.getKey().equals("bm")) {
                    bfData.setBm((double) entry.getValue());
                } else if (entry.getKey().equals("vwc")) {
                    bfData.setVwc((double) entry.getValue());
                } else if (entry.getKey().equals("age")) {
                    // Removes the decimal point from the value's text form. For example 2.5 →
                    // "2.5" → "2" + "5" → 25.
                    String str = String.valueOf(entry.getValue());
                    str = str.substring(0, str.indexOf("."))
                            + str.substring(str.indexOf(".") + 1);
                    bfData.setAge(Integer.valueOf(str));
                } else if (entry.getKey().equals("pp")) {
                    bfData.setPp((double) entry.getValue());
                } else if (entry.getKey().equals("over")) {
                    // Sends the accumulated bfData as complete (status 3) only when the value
                    // equals the text "over".
                    if (entry.getValue().equals("over")) {
                        if (bfData != null) {

                            mCallbacks.setBodyFatData(deviceType, 3, bfData);
                        }
                        L.i(TAG, "bfData = " + bfData.toString());
                    }
                } else if (entry.getKey().equals("adc")) {
                    // ADC goes to the callback first and is then also stored on bfData.
                    L.i(TAG, "检查adc=" + (double)entry.getValue());
                    mCallbacks.setADC((double) entry.getValue());
                    if (bfData != null) {
                        bfData.setAdc((double) entry.getValue());

                    }
                } else if (entry.getKey().equals("weighing_ok")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("low_power")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("low_voltage")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("weighing_error")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("weighing_timeout")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("weighing_unstabale")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("change_unit_success")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("change_unit_failed")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("set_time_success")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("set_time_failed")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("set_user_success")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("set_user_failed")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("data_start_send")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("data_measured_ing")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("data_error")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("adc_measured_ing")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("adc_error")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("user_id")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("mcu_date")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("mcu_time")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("no_aicare_wei_and_adc")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("no_aicare_fat_data")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("no_aicare_datas")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("history_data_start_send")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("history_data_send_over")) {
                    mCallbacks.setResult((String) entry.getValue());
                } else if (entry.getKey().equals("temp")) {
                    mCallbacks.setResult((String) entry.getValue());
                }

            }
        }
    }

    /**
     * Steps through the JD handshake by reply code in b[1]: 0xf0 → user write, 0xf1 → time write,
     * 0xf2 → info request, and 0x04 → measurement. Unknown codes are ignored.
     */
    private void handleJdData(byte[] b) {
        switch (b[1]) {
            case (byte) 0xf0:
                Map<String, Object> map = JDBleConfig.parseResult(0, b);
                L.i(TAG, "str = " + (String) map.get("result"));
                // Uses the user cached in onDescriptorWrite; on the JD path syncInfo ignores the
                // type argument.
                syncInfo(1,user);
                break;
            case (byte) 0xf1:
                boolean isOK = Boolean.TRUE.equals(JDBleConfig.parseResult(1, b)
                        .get("result"));
                if (isOK) {
                    syncJDTime();
                } else {
                    L.i(TAG, "写入用户信息失败");
                }
                break;
            case (byte) 0xf2:
                boolean isSuccess = Boolean.TRUE.equals(JDBleConfig.parseResult(2, b)
                        .get("result"));
                if (isSuccess) {
                    getInfos();
                } else {
                    L.i(TAG, "同步时间失败");
                }
                break;
            case 0x04:
                // Measurement frames of 20 bytes or fewer are ignored, since the full result needs
                // a longer payload.
                if (b.length > 20) {
                    L.i(TAG, "获取用户体脂数据信息");
                    // Replaces the shared bfData object instead of updating it, and reports it
                    // with device type -1 and status 3.
                    BodyFatData parsed = (BodyFatData) JDBleConfig.parseResult(4, b)
                            .get("result");
                    if (parsed != null) {
                        bfData = parsed;
                        mCallbacks.setBodyFatData((byte) -1, 3, bfData);
                        L.i(TAG, "bfData = " + bfData.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Filled only by history fat frames in handleAicareData and cleared only by
     * getHistorySingleData.
     */
    private ArrayList<BodyFatData> historyList = new ArrayList<BodyFatData>();

    /**
     * Returns the live list itself, so callers see later additions and clears.
     */
    public ArrayList<BodyFatData> getHistoryList() {
        return historyList;
    }

    /**
     * Checks the frame against the AICARE format first and then the TIANSHENG format; anything
     * else is treated as history data.
     */
    private void handleAicareData(byte[] b) {
        if (AicareBleConfig.checkData(b)) {
            // Stored before the switch, so even a device type with no case becomes the value used
            // in later requests.
            deviceType = b[1];
            switch (b[1]) {
                case 0:
                    returnBodyFatData((byte) 0, b);
                    break;
                case 0x01:
                    returnBodyFatData((byte) 1, b);
                    break;
                case 0x02:
                    returnBodyFatData((byte) 2, b);
                    break;
                case 0x03:
                    returnBodyFatData((byte) 3, b);
                    break;
                // Frames that pass the check but have a b[1] other than 0–3 are dropped without
                // any callback.
                default:
                    break;
            }

        } else if(AicareBleConfig.checkTianShengData(b)) {
            deviceType = b[1];
            switch (b[1]) {
                case 0:
                    returnBodyFatData((byte) 0, b);
                    break;
                case 0x01:
                    returnBodyFatData((byte) 1, b);
                    break;
                case 0x02:
                    returnBodyFatData((byte) 2, b);
                    break;
                case 0x03:
                    returnBodyFatData((byte) 3, b);
                    break;
                default:
                    break;
            }
        }else {
            // Fallback path: the whole frame is logged as hex and parsed with
            // AicareBleConfig.getHistroyData.
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < b.length; j++) {
                sb.append(ParseData.binaryToHex(b[j]));
            }
            Log.e("16整bvalue1", sb.toString());
            // A weight/ADC history record goes to setAicareWei. A fat record is reported as
            // complete with the current deviceType and appended to historyList.
            Map<String, Object> map = AicareBleConfig.getHistroyData(b);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getKey().equals("aicare_wei")) {
                    Log.e("lin", "historylist1");
                    mCallbacks.setAicareWei((AicareWei) entry.getValue());
                } else if (entry.getKey().equals("aicare_fat")) {
                    Log.e("lin", "historylist");
                    mCallbacks.setBodyFatData(deviceType, 3, (BodyFatData) entry.getValue());
                    // Appends without checking for duplicates, so a record the scale sends twice
                    // appears twice.
                    historyList.add((BodyFatData) entry.getValue());
                }
            }
            Log.e("lin", "" + historyList.size());
        }
    }

}
