package com.realsil.sdk.dfu.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.bluetooth.impl.BluetoothGattImpl;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.base.BaseDfuTask;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.crc.CrcUtils;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.profile.DfuProfile;
import com.realsil.sdk.dfu.profile.GattProfile;
import com.realsil.sdk.dfu.utils.AddressUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GattDfuTask extends BaseDfuTask implements DfuProfile {

    public BluetoothGattService dfuService;
    public BluetoothGattCharacteristic dfuControlPoint;
    public BluetoothGattCharacteristic dfuData;
    public BluetoothGattCharacteristic pnpIdCharacteristic;

    public BluetoothGattService otaService;
    public BluetoothGattCharacteristic otaEnterCharacteristic;
    public BluetoothGattCharacteristic otaMacAddrCharacteristic;
    public BluetoothGattCharacteristic otaAppVersionCharacteristic;
    public BluetoothGattCharacteristic otaPatchVersionCharacteristic;
    public BluetoothGattCharacteristic otaPatchExtensionCharacteristic;
    public BluetoothGattCharacteristic otaDeviceInfoCharacteristic;
    public List<BluetoothGattCharacteristic> imageVersionCharacteristics;

    public UUID otaServiceUuid = GattProfile.OTA_SERVICE;
    public UUID dfuServiceUuid = DfuProfile.DfuService.SERVICE;
    public UUID dfuDataUuid = DfuProfile.DfuService.DATA;
    public UUID dfuControlPointUuid = DfuProfile.DfuService.CONTROL_POINT;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /**
         * Dispatches a control point notification: 0x07 is the connection parameter update,
         * 0x08 reports the remote busy state, everything else is a command response.
         */
        public final synchronized void handleNotification(byte[] data) {
            if (data != null && data.length >= 2) {
                int responseType = data[0] & 0xff;
                int requestOpCode = data[1] & 0xff;
                ZLogger.v(debugEnabled, String.format("responseType = %02X , requestOpCode = %02X",
                        responseType, requestOpCode));
                if (responseType == 16) {
                    if (requestOpCode == 7) {
                        synchronized (notificationLock) {
                            ZLogger.i("ignore connection parameters notification");
                            notificationData = data;
                            notificationReceived = true;
                            notificationLock.notifyAll();
                        }
                    } else if (requestOpCode == 8) {
                        byte busyMode;
                        if (data.length >= 3) {
                            busyMode = data[2];
                        } else {
                            busyMode = 0;
                        }
                        ZLogger.d("remote state changed, busyMode=" + busyMode);
                        synchronized (busyLock) {
                            remoteBusy = busyMode == 1;
                            busyLock.notifyAll();
                        }
                    } else {
                        synchronized (notificationLock) {
                            notificationData = data;
                            notificationReceived = true;
                            notificationLock.notifyAll();
                        }
                    }
                }
            } else {
                ZLogger.w("notification data invalid");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            handleNotification(characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == 0) {
                readValue = characteristic.getValue();
            } else {
                errorState = status | 0x400;
                ZLogger.e(String.format(Locale.US, "read Characteristic error:0x%04X", errorState));
            }
            synchronized (readLock) {
                readCompleted = true;
                readLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (status == 0) {
                needRetryWrite = false;
                if (dfuDataUuid != null && dfuDataUuid.equals(characteristic.getUuid())) {
                    if (value != null) {
                        getProgressInfo().addBytesSent(value.length);
                        notifyProgressChanged();
                    } else {
                        ZLogger.w("characteristic'value is null, exception");
                    }
                }
            } else if (status != 257 && status != 143) {
                errorState = status | 0x400;
                ZLogger.w(String.format("Characteristic write error: 0x%04X", errorState));
            } else if (dfuDataUuid != null && dfuDataUuid.equals(characteristic.getUuid())) {
                if (status != 143) {
                    needRetryWrite = true;
                    ZLogger.d(debugEnabled, "write image packet error, status=" + status + ", please retry.");
                } else {
                    needRetryWrite = false;
                    if (value != null) {
                        getProgressInfo().addBytesSent(value.length);
                        notifyProgressChanged();
                    } else {
                        ZLogger.w("characteristic'value is null, exception");
                    }
                }
            }
            synchronized (writeLock) {
                writeCompleted = true;
                writeLock.notifyAll();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == 0) {
                if (newState == 2) {
                    if (aborted) {
                        ZLogger.w("task already aborted, ignore");
                        return;
                    }
                    if (connectionState != 513) {
                        startServiceDiscovery();
                        return;
                    }
                } else if (newState == 0) {
                    if (processState == 521) {
                        errorState = status | 0x800;
                        ZLogger.d(debugEnabled, "disconnect in OTA process, mErrorState: " + errorState);
                    }
                    setConnectionState(0);
                }
            } else {
                if (newState == 0) {
                    setConnectionState(0);
                }
                errorState = status | 0x800;
            }
            synchronized (connectionLock) {
                connectCallbackReceived = true;
                connectionLock.notifyAll();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == 0) {
                if (GattProfile.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    notificationEnabled = true;
                }
            } else {
                errorState = status | 0x400;
            }
            notifyOperationLock();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == 0) {
                ZLogger.v("" + mtu);
                if (getDfuConfig().isMtuUpdateEnabled()) {
                    packetSize = mtu;
                    if (debugEnabled) {
                        ZLogger.d("onMtuChanged MAX_PACKET_SIZE: " + packetSize);
                    }
                }
            }
            mtuChanged = true;
            notifyOperationLock();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (aborted) {
                ZLogger.w("task already aborted, ignore");
            } else {
                if (status == 0) {
                    try {
                        otaServiceUuid = UUID.fromString(getDfuConfig().getOtaServiceUuid());
                        dfuServiceUuid = UUID.fromString(getDfuConfig().getDfuServiceUuid());
                        dfuDataUuid = UUID.fromString(getDfuConfig().getDfuDataUuid());
                        dfuControlPointUuid = UUID.fromString(getDfuConfig().getDfuControlPointUuid());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZLogger.e(e.toString());
                    }
                    discoverOtaService(gatt);
                    discoverDfuService(gatt);
                    discoverPnpService(gatt);
                    setConnectionState(514);
                } else {
                    errorState = status | 0x800;
                }
                synchronized (connectionLock) {
                    connectCallbackReceived = true;
                    connectionLock.notifyAll();
                }
            }
        }
    };

    public GattDfuTask(Context context, DfuConfig dfuConfig, DfuThreadCallback callback) {
        super(context, dfuConfig, callback);
    }

    public final void discoverOtaService(BluetoothGatt gatt) {
        otaService = gatt.getService(otaServiceUuid);
        if (otaService == null) {
            ZLogger.w("OTA_SERVICE not found: " + otaServiceUuid.toString());
            return;
        }

        ZLogger.d(debugEnabled, "find OTA_SERVICE: " + otaServiceUuid.toString());

        otaEnterCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.ENTER_OTA_MODE);
        if (otaEnterCharacteristic == null && otaMode == 0) {
            ZLogger.w("OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC not found: " + DfuProfile.OtaService.ENTER_OTA_MODE);
        } else {
            if (debugEnabled && otaEnterCharacteristic != null) {
                ZLogger.d("find OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC = " + DfuProfile.OtaService.ENTER_OTA_MODE);
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaEnterCharacteristic.getProperties()));
            }
        }
        if (otaEnterCharacteristic != null) {
            otaEnterCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        otaMacAddrCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.MAC_ADDRESS);
        if (otaMacAddrCharacteristic == null) {
            ZLogger.w("OTA_MAC_ADDR_CHARACTERISTIC_UUID not found:"
                    + DfuProfile.OtaService.MAC_ADDRESS);
        } else {
            if (debugEnabled) {
                ZLogger.d("find OTA_MAC_ADDR_CHARACTERISTIC_UUID = " + DfuProfile.OtaService.MAC_ADDRESS);
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaMacAddrCharacteristic.getProperties()));
            }
        }

        otaPatchVersionCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.PATCH_VERSION);
        if (otaPatchVersionCharacteristic == null) {
            ZLogger.w("OTA_READ_PATCH_CHARACTERISTIC_UUID not found:" + DfuProfile.OtaService.PATCH_VERSION);
        } else {
            if (debugEnabled) {
                ZLogger.d("find OTA_PATCH_VERSION_CHARACTERISTIC_UUID: " + DfuProfile.OtaService.PATCH_VERSION.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaPatchVersionCharacteristic.getProperties()));
            }
        }

        otaAppVersionCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.APP_VERSION);
        if (otaAppVersionCharacteristic == null) {
            ZLogger.w("OTA_READ_APP_CHARACTERISTIC_UUID not found: " + DfuProfile.OtaService.APP_VERSION);
        } else {
            if (debugEnabled) {
                ZLogger.d("find OTA_APP_VERSION_CHARACTERISTIC_UUID: " + DfuProfile.OtaService.APP_VERSION.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaAppVersionCharacteristic.getProperties()));
            }
        }
        otaPatchExtensionCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.PATCH_EXTENSION_VERSION);
        if (otaPatchExtensionCharacteristic == null) {
            ZLogger.w("OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID not found:" + DfuProfile.OtaService.PATCH_EXTENSION_VERSION);
        } else {
            if (debugEnabled) {
                ZLogger.d("find OTA_PATCH_EXTENSION_VERSION_CHARACTERISTIC_UUID: " + DfuProfile.OtaService.PATCH_EXTENSION_VERSION.toString());
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaPatchExtensionCharacteristic.getProperties()));
            }
        }
        otaDeviceInfoCharacteristic = otaService.getCharacteristic(DfuProfile.OtaService.DEVICE_INFO);
        if (otaDeviceInfoCharacteristic == null) {
            ZLogger.w("OTA_DEVICE_INFO_CHARACTERISTIC_UUID not found:" + DfuProfile.OtaService.DEVICE_INFO);
        } else {
            if (debugEnabled) {
                ZLogger.d("find OTA_DEVICE_INFO_CHARACTERISTIC_UUID: " + DfuProfile.OtaService.DEVICE_INFO);
                ZLogger.d(BluetoothGattImpl.parseProperty2(otaDeviceInfoCharacteristic.getProperties()));
            }
        }

        // image version characteristics are consecutive short UUIDs, stop at the first missing one
        imageVersionCharacteristics = new ArrayList<>();
        UUID uuid;
        BluetoothGattCharacteristic characteristic;
        for (int i = 0xFFE0; i < 0xFFEF; i++) {
            uuid = BluetoothUuid.fromShortValue(i);
            characteristic = otaService.getCharacteristic(uuid);
            if (characteristic == null) {
                ZLogger.w(debugEnabled, "not found image version characteristic:" + uuid
                        .toString());
                return;
            } else {
                ZLogger.d(debugEnabled, "find image version characteristic: " + uuid.toString());
            }
            imageVersionCharacteristics.add(characteristic);
        }
    }

    public final int discoverDfuService(BluetoothGatt gatt) {
        int errorState = 263;

        dfuService = gatt.getService(dfuServiceUuid);
        if (dfuService == null) {
            errorState = 262;
            ZLogger.w("DFU_SERVICE not found:" + dfuServiceUuid);
            return errorState;
        }

        ZLogger.d(debugEnabled, "find DFU_SERVICE: " + dfuServiceUuid.toString());

        dfuControlPoint = dfuService.getCharacteristic(dfuControlPointUuid);

        if (dfuControlPoint == null) {
            ZLogger.w("not found DFU_CONTROL_POINT_UUID: " + dfuControlPointUuid.toString());
            return errorState;
        }
        ZLogger.d(debugEnabled, "find DFU_CONTROL_POINT_UUID: " + dfuControlPointUuid
                .toString());
        dfuControlPoint.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        ZLogger.d(BluetoothGattImpl.parseProperty2(dfuControlPoint.getProperties()));

        dfuData = dfuService.getCharacteristic(dfuDataUuid);
        if (dfuData == null) {
            ZLogger.w("not found DFU_DATA_UUID: " + dfuDataUuid.toString());
            return errorState;
        }
        ZLogger.d(debugEnabled, "find DFU_DATA_UUID: " + dfuDataUuid.toString());
        dfuData.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        ZLogger.d(BluetoothGattImpl.parseProperty2(dfuData.getProperties()));
        errorState = 0;
        return errorState;
    }

    public final int discoverPnpService(BluetoothGatt gatt) {
        int errorState = 0;

        BluetoothGattService pnpService = gatt.getService(GattProfile.DeviceInfoService.SERVICE);
        if (pnpService == null) {
            errorState = 262;
            ZLogger.w("DEVICE_INFORMATION_SERVICE not found:" + GattProfile.DeviceInfoService.SERVICE);
            return errorState;
        } else {
            ZLogger.d(debugEnabled, "find DEVICE_INFORMATION_SERVICE: " + GattProfile.DeviceInfoService.SERVICE.toString());
        }

        pnpIdCharacteristic = pnpService.getCharacteristic(GattProfile.DeviceInfoService.PNP_ID);
        if (pnpIdCharacteristic == null) {
            errorState = 263;
            ZLogger.w("DIS_PNP_ID_CHARACTERISTIC not found:" + GattProfile.DeviceInfoService.PNP_ID);
        } else {
            ZLogger.d(debugEnabled, "find DIS_PNP_ID_CHARACTERISTIC: " + GattProfile.DeviceInfoService.PNP_ID.toString());
        }

        return errorState;
    }

    public final int validateOtaCharacteristics() {
        int errorState = 0;
        if (otaService == null) {
            errorState = 262;
            ZLogger.w("OTA SERVICE not found:" + otaServiceUuid.toString());
            return errorState;
        }

        if (otaEnterCharacteristic == null) {
            errorState = 263;
            ZLogger.w("not found OTA_CONTROL_ENTER_OTA_MODE_CHARACTERISTIC : "
                    + DfuProfile.OtaService.ENTER_OTA_MODE.toString());
            return errorState;
        }

        return errorState;
    }

    public final int validateDfuCharacteristics() {
        int errorState = 0;
        if (dfuService == null) {
            errorState = 262;
            ZLogger.w("DFU_SERVICE not found:" + dfuServiceUuid.toString());
            return errorState;
        }

        if (dfuControlPoint == null) {
            errorState = 263;
            ZLogger.w("not found DFU_CONTROL_POINT_UUID : " + dfuControlPointUuid.toString());
            return errorState;
        } else {
            ZLogger.v(debugEnabled, "find DFU_CONTROL_POINT_UUID: " + dfuControlPointUuid
                    .toString());
        }

        if (dfuData == null) {
            errorState = 263;
            ZLogger.w("not found DFU_DATA_UUID :" + dfuDataUuid.toString());
            return errorState;
        } else {
            ZLogger.v(debugEnabled, "find DFU_DATA_UUID: " + dfuDataUuid.toString());
        }

        return errorState;
    }

    public final boolean prepareOta() throws DfuException {
        if (otaMode == 0) {
            if (needScan) {
                if (TextUtils.isEmpty(currentAddress)) {
                    List<CompatScanFilter> scanFilterList = new ArrayList<>();
                    if (getDeviceInfo().icType == 5 ||
                            getDeviceInfo().icType == 9 ||
                            getDeviceInfo().icType == 4 ||
                            getDeviceInfo().icType == 6 ||
                            getDeviceInfo().icType == 7 ||
                            getDeviceInfo().icType == 8) {
                        scanFilterList.add(new CompatScanFilter.Builder().setManufacturerData(
                                getDfuConfig().getManufacturerId(),
                                getDeviceInfo().getDeviceMac()).build());
                    } else {
                        scanFilterList.add(new CompatScanFilter.Builder().setManufacturerData(
                                getDfuConfig().getManufacturerId(),
                                AddressUtils.toBytes(deviceAddress)).build());
                    }

                    ScannerParams params = createScannerParams();
                    params.setScanFilters(scanFilterList);
                    startScan(params, 31000L);
                }

                connectOtaDevice(currentAddress);

                if (!readyFlag) {
                    prepareOtaEnvironment();
                } else {
                    refreshOtaEnvironment();
                }

                if (imageStream == null) {
                    failWithError(4097);
                    return false;
                }
            } else {
                connectRemoteDevice(currentAddress);
                int errorState = validateOtaCharacteristics();
                if (errorState != 0) {
                    throw new DfuException("load ota service failed", errorState);
                }

                if (!readyFlag) {
                    prepareOtaEnvironment();
                } else {
                    refreshOtaEnvironment();
                }

                if (imageStream == null) {
                    failWithError(4097);
                    return false;
                }

                if (!enterOtaMode()) {
                    failWithError(280);
                    return false;
                }

                List<CompatScanFilter> scanFilterList = new ArrayList<>();
                if (getDeviceInfo().icType == 5 ||
                        getDeviceInfo().icType == 9 ||
                        getDeviceInfo().icType == 4 ||
                        getDeviceInfo().icType == 6 ||
                        getDeviceInfo().icType == 7 ||
                        getDeviceInfo().icType == 8) {
                    scanFilterList.add(new CompatScanFilter.Builder().setManufacturerData(
                            getDfuConfig().getManufacturerId(),
                            getDeviceInfo().getDeviceMac()).build());
                } else {
                    scanFilterList.add(new CompatScanFilter.Builder().setManufacturerData(
                            getDfuConfig().getManufacturerId(),
                            AddressUtils.toBytes(deviceAddress)).build());
                }
                ScannerParams params = createScannerParams();
                params.setScanFilters(scanFilterList);
                startScan(params, 31000L);
                connectOtaDevice(currentAddress);
            }
            int errorState = validateDfuCharacteristics();
            if (errorState != 0) {
                throw new DfuException("load dfu service failed", errorState);
            }

            needScan = true;
        } else {
            connectRemoteDevice(currentAddress);
            int errorState = validateDfuCharacteristics();
            if (errorState != 0) {
                throw new DfuException("load dfu service failed", errorState);
            }

            if (!readyFlag) {
                prepareOtaEnvironment();
            } else {
                refreshOtaEnvironment();
            }

            if (imageStream == null) {
                failWithError(4097);
                return false;
            }
        }
        return true;
    }

    public final boolean enterOtaMode() throws DfuException {
        boolean result = false;
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        if (otaEnterCharacteristic != null) {
            setStage(518);
            ZLogger.d("<< OPCODE_ENTER_OTA_MODE(0x01), enable device to enter OTA mode");
            try {
                result = writeCharacteristic(otaEnterCharacteristic, DfuProfile.OtaService.ENTER_OTA_MODE_VALUE, false);
            } catch (DfuException e) {
                result = e.getErrCode() != 267;
                ZLogger.e("<< OPCODE_ENTER_OTA_MODE(0x01) failed, ignore it :" + e.getMessage());
                errorState = 0;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (getDfuConfig().isWaitDisconnectWhenEnterOtaMode()) {
                disconnect();
            }

            closeGatt(bluetoothGatt);
        }
        return result;
    }

    public final boolean runOtaLoop() {
        boolean finished = false;
        setStage(514);

        currentAddress = deviceAddress;
        needScan = otaMode != 0;
        while (isNotAborted()) {
            try {
                // prepare the connection, then transfer the current image
                if (!prepareOta() || !transferImage()) {
                    return false;
                }
                bytesSentBuffer += getProgressInfo().getBytesSent();
                if (getProgressInfo().isLastImageFile()) {
                    ZLogger.d("no pendding image file to upload.");
                    getProgressInfo().setActiveImageSize(bytesSentBuffer);
                    if (!activeCommandEnabled) {
                        setStage(523);
                    } else {
                        sendActiveImageReset();
                        setStage(258);
                    }
                    finished = true;
                } else {
                    ZLogger.d("has pendding image file to upload");
                    if (getDeviceInfo().getUpdateMechanism() == 1) {
                        currentAddress = deviceAddress;
                        needScan = otaMode != 0;
                        bytesSentBuffer = 0;
                        if (otaMode == 18) {
                            readyFlag = false;
                        }
                        sendActiveImageReset();
                        resumeImageTransfer();
                    } else if (getDeviceInfo().getUpdateMechanism() == 3 && nextImage != null) {
                        ZLogger.v(String.format(Locale.US, "nextBinSize=%d, mBytesSentBuffer=%d, otaTempBufferSize=%d",
                                nextImage.remainSizeInBytes(), bytesSentBuffer,
                                getDeviceInfo().otaTempBufferSize * 4096));
                        // the next image does not fit into the remote temp buffer
                        if (nextImage.remainSizeInBytes() + bytesSentBuffer > getDeviceInfo().otaTempBufferSize * 4096) {
                            ZLogger.i("make device to enter the ota advertiser mode, and let the app continue update image");
                            if (otaMode == 0) {
                                currentAddress = null;
                            }
                            needScan = true;
                            bytesSentBuffer = 0;
                            if (otaMode == 18) {
                                readyFlag = false;
                            }
                            sendByteOpcode((byte) 1);
                            resumeImageTransfer();
                        }
                    }
                }
            } catch (DfuException e) {
                ZLogger.e(DfuConstants.parseOtaState(processState) + ", " + e.toString());
                int errorNumber = e.getErrorNumber();
                if (errorNumber == 4128) {
                    handleError(errorNumber, true);
                    return finished;
                }
                if (errorNumber != 4097 && errorNumber != 265) {
                    resetSystem();
                    if (otaMode == 0) {
                        disconnect();
                    }
                }
                handleError(errorNumber, false);
                return finished;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (finished) {
                return finished;
            }
        }

        handleError(4128, true);
        return false;
    }

    /**
     * Reads the remote device info and versions and refreshes the image streams.
     *
     * @throws DfuException
     */
    public final void prepareOtaEnvironment() throws DfuException {
        readyFlag = false;
        setStage(517);
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        otaDeviceInfo = new OtaDeviceInfo(2);
        readDeviceInfo();
        if (getDeviceInfo().icType == 5 ||
                getDeviceInfo().icType == 9 ||
                getDeviceInfo().icType == 4 ||
                getDeviceInfo().icType == 6 ||
                getDeviceInfo().icType == 7 ||
                getDeviceInfo().icType == 8) {
            readMacAddress();
        }
        readVersions();

        ZLogger.d(debugEnabled, getDeviceInfo().toString());
        DfuThreadCallback callback = this.callback;
        if (callback != null) {
            callback.onDeviceInfoChanged(otaDeviceInfo);
        }

        closeImageStreams();

        List<BaseBinInputStream> streams = this.imageStreams;
        if (streams != null && streams.size() > 0) {
            for (BaseBinInputStream inputStream : this.imageStreams) {
                inputStream.getImageSize();
            }
        }

        readyFlag = true;

        ZLogger.d("Ota Environment prepared.");
    }

    /**
     * read the current device versions
     *
     * @throws DfuException
     */
    public final void readVersions() throws DfuException {
        byte[] value;

        if (getDeviceInfo().otaVersion == 0) {
            if (otaPatchVersionCharacteristic != null) {
                ZLogger.v("read patch version");
                value = readCharacteristic(otaPatchVersionCharacteristic);
                if (value != null) {
                    int version;
                    try {
                        ByteBuffer buffer = ByteBuffer.wrap(value);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        if (getDeviceInfo().icType <= 3 ||
                                getDeviceInfo().icType != 5 && getDeviceInfo().icType != 9) {
                            version = buffer.getShort(0) & 0xFFFF;
                        } else {
                            version = buffer.getInt(0);
                        }

                        getDeviceInfo().setPatchVersion(version);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                }
            }
            if (otaAppVersionCharacteristic != null) {
                ZLogger.v("read app version");
                value = readCharacteristic(otaAppVersionCharacteristic);
                if (value != null) {
                    int version;
                    try {
                        ByteBuffer buffer = ByteBuffer.wrap(value);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        if (getDeviceInfo().icType <= 3 ||
                                getDeviceInfo().icType != 5 && getDeviceInfo().icType != 9) {
                            version = buffer.getShort(0) & 0xFFFF;
                        } else {
                            version = buffer.getInt(0);
                        }

                        getDeviceInfo().setAppVersion(version);
                    } catch (Exception e) {
                        ZLogger.e(e.toString());
                    }
                }
            }

            if (otaPatchExtensionCharacteristic != null) {
                ZLogger.v("read patch extension version");
                value = readCharacteristic(otaPatchExtensionCharacteristic);
                if (value != null) {
                    ByteBuffer buffer = ByteBuffer.wrap(value);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    int extVersion = buffer.getShort(0) & 0xFFFF;
                    getDeviceInfo().setPatchExtensionVersion(extVersion);
                }
            }
        } else {
            if (imageVersionCharacteristics != null && imageVersionCharacteristics.size() > 0) {
                byte[] totalData = null;
                for (BluetoothGattCharacteristic characteristic : imageVersionCharacteristics) {
                    if (debugEnabled) {
                        ZLogger.v("read image version : " + characteristic.getUuid().toString());
                    } else {
                        ZLogger.v("read image version");
                    }
                    value = readCharacteristic(characteristic);
                    if (value != null) {
                        byte[] data = value;
                        if (totalData != null) {
                            byte[] newTotal = new byte[totalData.length + value.length];
                            System.arraycopy(totalData, 0, newTotal, 0, totalData.length);
                            System.arraycopy(value, 0, newTotal, totalData.length, value.length);
                            data = newTotal;
                        }
                        totalData = data;
                    }
                }
                getDeviceInfo().setImageVersionValues(totalData);
            } else {
                getDeviceInfo().setImageVersionValues(null);
                ZLogger.w("no ImageVersionCharacteristics to read");
            }
        }
    }

    public final byte[] readDefaultNotification() throws DfuException {
        return readNotificationResponse(10000);
    }

    public final boolean readDeviceInfo() throws DfuException {
        byte[] value;
        if (otaMode == 18) {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }
            ZLogger.d(String.format(Locale.US, "<< OPCODE_DFU_DEVICE_INFO (0x%02X)", (byte) 0x0D));
            writeCharacteristic(dfuControlPoint, new byte[]{}, false);
            ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_DEVICE_INFO response");
            value = readDefaultNotification();

            if (value[2] != 1) {
                ZLogger.e("Get dev info failed");
                throw new DfuException("get remote dev info failed", 270);
            } else {
                getDeviceInfo().parseX0000(value, 3);
            }
        } else {
            if (otaDeviceInfoCharacteristic == null) {
                return false;
            }
            ZLogger.v(debugEnabled, "start to read remote dev info");
            value = readCharacteristic(otaDeviceInfoCharacteristic);

            if (value == null) {
                ZLogger.e("Get dev info failed");
                throw new DfuException("get remote dev info failed", 270);
            } else {
                getDeviceInfo().parseX0000(value);

                setMaxBufferSize(getDeviceInfo().maxBufferchecksize);
            }
        }
        return true;
    }

    public final boolean readMacAddress() throws DfuException {
        byte[] value;
        if (otaMacAddrCharacteristic != null) {
            ZLogger.v(debugEnabled, "start to read remote dev Mac Addr info");
            value = readCharacteristic(otaMacAddrCharacteristic);

            if (value == null || value.length < 6) {
                ZLogger.e("Get remote dev Mac Addr info failed, do nothing.");
                throw new DfuException("remote dev Mac Addr info error", 277);
            } else {
                byte[] macAddress = new byte[6];
                System.arraycopy(value, 0, macAddress, 0, 6);
                getDeviceInfo().setDeviceMac(macAddress);
                return true;
            }
        }

        return false;
    }

    public final void reportBufferSize() throws DfuException {
        byte[] value;
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        ZLogger.d("<<  OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE(0x0A)");
        writeCharacteristic(dfuControlPoint, new byte[]{}, false);
        ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_REPORT_CURRENT_BUFFER_SIZE notification");
        value = readDefaultNotification();
        byte status = value[2];
        if (status != 1) {
            ZLogger.e("Get remote buffer size info failed, status: " + status);
            throw new DfuException("Get remote buffer size info failed", status | 0x200);
        }
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int maxBufferCheckSize = buffer.getInt(3);
        ZLogger.v(String.format(Locale.US, "maxBufferCheckSize=(0x%04X, %d)",
                maxBufferCheckSize,
                maxBufferCheckSize));
        setMaxBufferSize(maxBufferCheckSize);
    }

    public final int enableBufferCheckMode() throws DfuException {
        byte[] value;
        int functionInfo = 0;
        if (dfuControlPoint == null) {
            ZLogger.w("no mControlPointCharacteristic found");
        } else {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }
            ZLogger.d("<< OPCODE_DFU_ENABLE_BUFFER_CHECK_MODE(0x09)");
            writeCharacteristic(dfuControlPoint, new byte[]{}, false);

            try {
                ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_ENABLE_BUFFER_CHECK_MODE " +
                        "notification");
                value = readNotificationResponse(1600);
                if (value[2] == 1) {
                    ByteBuffer buffer = ByteBuffer.wrap(value);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    int maxBufferSize = (short) (buffer.get(4) & 0xFF) << 8 | (short) (buffer.get(3) & 0xFF);
                    int bufferCheckMtuSize = (short) (buffer.get(6) & 0xFF) << 8 | (short) (buffer.get(5) & 0xFF);
                    ZLogger.v(debugEnabled, "maxBufferSize=" + maxBufferSize + ", bufferCheckMtuSize=" + bufferCheckMtuSize);
                    setMaxBufferSize(maxBufferSize);
                    setBufferCheckMtuSize(bufferCheckMtuSize);
                    functionInfo = 1;
                }
            } catch (DfuException e) {
                ZLogger.e("Read DFU_REPORT_OTA_FUNCTION_VERSION failed, just think remote is " +
                        "normal function.");
                errorState = 0;
            }
        }

        return functionInfo;
    }

    public final int reportOtaFunctionVersion() throws DfuException {
        byte[] value;
        int functionInfo = 0;
        if (dfuControlPoint == null) {
            ZLogger.w("no mControlPointCharacteristic found");
        } else {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }
            ZLogger.d("<< OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION(0x09)");
            writeCharacteristic(dfuControlPoint, new byte[]{}, false);

            try {
                ZLogger.d(debugEnabled, "Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION " +
                        "notification");
                value = readNotificationResponse(1600);
                byte status = value[2];
                if (status == 1) {
                    ByteBuffer buffer = ByteBuffer.wrap(value);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    functionInfo = 1;
                } else {
                    ZLogger.w("reportOtaFunctionVersion failed, status: " + status);
                }
            } catch (DfuException e) {
                ZLogger.e("Reading OPCODE_DFU_REPORT_OTA_FUNCTION_VERSION notification failed, " +
                        "just think remote is normal function.");
                errorState = 0;
            }
        }

        return functionInfo;
    }

    public final void resetSystem() {
        try {
            ZLogger.d("<< OPCODE_DFU_RESET_SYSTEM (0x05)");
            writeCharacteristic(
                    dfuControlPoint, new byte[]{}, true);
        } catch (DfuException e) {
            ZLogger.e(String.format("Send OPCODE_DFU_RESET_SYSTEM failed, " +
                            "ignore it, errorcode= 0x%04X",
                    e.getErrorNumber()));
            errorState = 0;
        }
    }

    /**
     * Sends OPCODE_DFU_START_DFU with the (optionally encrypted) image header.
     *
     * @throws DfuException
     */
    public final void startDfu() throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        ZLogger.v("<< OPCODE_DFU_START_DFU(0x01)");
        byte[] imageHeaderPart = new byte[16];
        System.arraycopy(imageStream.getHeaderBuf(), 0, imageHeaderPart, 0, 12);

        byte[] value = new byte[17];
        value[0] = 1;
        if (getDeviceInfo().isAesEncryptEnabled()) {
            System.arraycopy(crypto.aesEncrypt(imageHeaderPart, 0, 16), 0, value,
                    1, 16);
        } else {
            System.arraycopy(imageHeaderPart, 0, value, 1, 16);
        }
        writeCharacteristic(dfuControlPoint, value, false);

        ZLogger.v(debugEnabled, "... Reading OPCODE_DFU_START_DFU(0x01) notification");
        byte status = readDefaultNotification()[2];

        if (status != 1) {
            ZLogger.e(String.format("0x%02X(not supported), start dfu failed", status));
            throw new DfuException("start dfu failed", 766);
        }
    }

    public final boolean transferImage() throws DfuException {
        boolean result = false;
        if (!isNotAborted()) {
            handleError(4128, true);
        } else if (getDeviceInfo().isAesEncryptEnabled() && !isAesReady()) {
            failWithError(4113);
        } else {
            setStage(521);
            ZLogger.d(String.format("mOtaWorkMode=%s, ICType=%s",
                    DfuConstants.parseOtaMode(otaMode),
                    DfuConstants.parseIcType(getDeviceInfo().icType)));

            if (debugEnabled) {
                ZLogger.v(getProgressInfo().toString());
            }

            setupWriteCharacteristic(bluetoothGatt, dfuControlPoint, true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMtu(bluetoothGatt, 256);
            }
            if (getDeviceInfo().icType <= 3) {
                if (otaMode == 16 && getDfuConfig().isConParamUpdateLatencyEnabled()) {
                    try {
                        Thread.sleep(getDfuConfig().getLatencyTimeout() * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                remoteOtaFunctionInfo = reportOtaFunctionVersion();
                ZLogger.v(debugEnabled, "mRemoteOtaFunctionInfo=" + remoteOtaFunctionInfo);
                if (remoteOtaFunctionInfo == 1) {
                    reportBufferSize();
                }
            } else {
                ZLogger.d("isBufferCheckEnabled=" + getDeviceInfo().isBufferCheckEnabled());
                if (!getDeviceInfo().isBufferCheckEnabled()) {
                    remoteOtaFunctionInfo = 0;
                } else {
                    remoteOtaFunctionInfo = enableBufferCheckMode();
                }
                ZLogger.v(debugEnabled, "mRemoteOtaFunctionInfo=" + remoteOtaFunctionInfo);
            }
            if (otaMode == 0) {
                updateConnectionParameters();
            }

            getProgressInfo().start();
            reportTargetImageInfo(getProgressInfo().getCurImageId());
            if (!getDfuConfig().isBreakpointResumeEnabled()) {
                imageUpdateOffset = 0;
                ZLogger.d(String.format(Locale.US, "BreakpointResume disable: " +
                                "mImageUpdateOffset=0x%08X(%d)",
                        imageUpdateOffset,
                        imageUpdateOffset));
            }

            if (imageUpdateOffset == 0) {
                startDfu();
            }

            if ((imageUpdateOffset - 12) >=
                    getProgressInfo().getImageSizeInBytes()) {
                ZLogger.d("Last send reach the bottom");
            } else if (getDeviceInfo().icType <= 3) {
                if (otaMode == 17) {
                    prepareImageOffsetAlt(getProgressInfo().getCurImageId());
                } else {
                    prepareImageOffset(getProgressInfo().getCurImageId());
                }
                if (remoteOtaFunctionInfo == 1) {
                    updateImageWithBufferCheck(bluetoothGatt, dfuData, imageStream);
                } else {
                    uploadFirmwareImage(bluetoothGatt, dfuData, imageStream);
                }
            } else if (getDeviceInfo().icType != 4 &&
                    getDeviceInfo().icType != 6 &&
                    getDeviceInfo().icType != 7 &&
                    getDeviceInfo().icType != 8 &&
                    getDeviceInfo().icType != 5 &&
                    getDeviceInfo().icType != 9) {
                setupImageOffset(getProgressInfo().getCurImageId());
                if (remoteOtaFunctionInfo != 1) {
                    uploadFirmwareImageForBeeUpdate(bluetoothGatt, dfuData, imageStream);
                } else {
                    updateImageBeeUpdate(bluetoothGatt, dfuData, imageStream);
                }
            } else {
                setupImageOffset(getProgressInfo().getCurImageId());
                if (remoteOtaFunctionInfo != 1) {
                    uploadFirmwareImageForBeeUpdate(bluetoothGatt, dfuData, imageStream);
                } else {
                    updateImageBeeUpdate(bluetoothGatt, dfuData, imageStream);
                }
            }
            if (otaMode == 18) {
                imageIds[getProgressInfo().getCurrentFileIndex()] = imageStream.getImageId();
            }
            getProgressInfo().sendOver();

            if (otaMode == 17) {
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            validateFwImage(getProgressInfo().getCurImageId());
            result = true;
        }
        return result;
    }

    public final void updateConnectionParameters() throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d("<< OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07)");
        byte[] value = new byte[]{};
        writeCharacteristic(dfuControlPoint, value, false);
        try {
            ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_CONNECTION_PARAMETER_UPDATE(0x07) " +
                    "response");
            readDefaultNotification();
        } catch (DfuException e) {
            ZLogger.w("ignore connection parameters update exception: " + e.getMessage());
            errorState = 0;
        }
    }

    public final int connectWithRetry(String address, int retransConnectTimes) {
        int tryConnectTime = 0;
        while (isNotAborted()) {
            int connErrCode = connectDevice(address);
            if (connErrCode == 0) {
                return 0;
            }
            // a plain GATT_ERROR (133) already dropped the link
            if ((connErrCode & ~0x800) != 133) {
                disconnectGatt(bluetoothGatt);
            } else {
                ZLogger.w("connect fail with GATT_ERROR, " +
                        "do not need disconnect");
            }
            closeGatt(bluetoothGatt);

            try {
                Thread.sleep(1600L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tryConnectTime++;
            ZLogger.d("tryConnectTime=" + tryConnectTime);
            if (tryConnectTime > retransConnectTimes) {
                return connErrCode;
            }
        }

        return 4128;
    }

    public final void sendByteOpcode(byte interruptAppMode) throws DfuException {
        activeImage(new byte[]{});
    }

    public final void sendReceiveFwImage(int imageId, int received) throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        byte[] value = new byte[]{};
        ZLogger.d("<< OPCODE_DFU_RECEIVE_FW_IMAGE (0x02)");
        writeCharacteristic(dfuControlPoint, value, false);
    }

    public final void updateImageWithBufferCheck(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic dataCharacteristic,
                                                 BaseBinInputStream in) throws DfuException {

        ZLogger.d(debugEnabled, String.format(Locale.US, "updateImageWithCheckBufferForBee1, packetSize=%d," +
                        " mCurrentMaxBufferSize=%d",
                packetSize,
                currentMaxBufferSize));

        errorState = 0;
        sendComplete = false;

        byte[] buffer = new byte[packetSize];
        byte[] checkBuffer = new byte[currentMaxBufferSize];
        int checkImageBufferSize;

        while (!sendComplete) {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }

            if (otaMode != 17) {
                ensureStreamReady(in);
            }

            ZLogger.v(debugEnabled, getProgressInfo().toString());

            try {
                checkImageBufferSize = in.read(checkBuffer);

                if (getProgressInfo().getRemainSizeInBytes() < checkImageBufferSize) {
                    checkImageBufferSize = getProgressInfo().getRemainSizeInBytes();
                    ZLogger.i(debugEnabled, "Reach the bottom of the image,  checkImageBufferSize: "
                            + checkImageBufferSize);
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            byte[] totalData = new byte[currentMaxBufferSize];
            int retransBufferCheckTimes = 0;
            boolean bufferCheckResult;

            // resend the same buffer until the remote confirms its crc
            do {
                int pos;
                int chunkSize;
                for (pos = 0; pos < checkImageBufferSize; pos += chunkSize) {
                    chunkSize = Math.min(buffer.length, checkImageBufferSize - pos);
                    System.arraycopy(checkBuffer, pos, buffer, 0, chunkSize);

                    if (getDeviceInfo().isAesEncryptEnabled() && chunkSize >= 16) {
                        System.arraycopy(crypto.aesEncrypt(buffer, 0, 16), 0, buffer, 0, 16);
                    } else if (chunkSize <= 0) {
                        ZLogger.e("Error while reading file with bufferSize= " + chunkSize);
                        throw new DfuException("Error while reading file", 257);
                    }

                    System.arraycopy(buffer, 0, totalData, pos, chunkSize);
                    writeImagePacket(gatt, dataCharacteristic, buffer, chunkSize, false);
                    waitForWrite();
                }

                ZLogger.v(debugEnabled, "pos: " + pos + ", checkImageBufferSize: " + checkImageBufferSize);
                bufferCheckResult = checkCurrentBuffer(CrcUtils.crc16(checkBuffer, 0, checkImageBufferSize));
                if (!bufferCheckResult) {
                    getProgressInfo().addBytesSent(0 - checkImageBufferSize);
                    retransBufferCheckTimes++;
                    ZLogger.w("check failed, retransBufferCheckTimes: " + retransBufferCheckTimes);
                }
                sendEnsureCurrentBuffer(bufferCheckResult);
                if (retransBufferCheckTimes >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckTimes + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            } while (!bufferCheckResult);
        }
    }

    /**
     * send this when download image to remote done
     *
     * @throws DfuException
     */
    public final void activeImage(byte[] value) throws DfuException {
        setStage(524);
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        int errorCode = 0;
        boolean result = false;
        try {
            ZLogger.d("<< OPCODE_DFU_ACTIVE_IMAGE_RESET(0x04)");
            result = writeCharacteristic(dfuControlPoint, value, false);
        } catch (DfuException e) {
            errorCode = e.getErrCode();
            if (errorCode != 4128) {
                if (!getDfuConfig().isWaitActiveCmdAckEnabled()) {
                    ZLogger.d("Send the last command have some error, ignore it, " + e.getErrorNumber());
                    result = true;
                    errorCode = 0;
                } else {
                    ZLogger.w("getDfuConfig().isWaitActiveCmdAckEnabled is true, notify error");
                }
            }
        }

        if (!result) {
            throw new DfuException(errorCode);
        } else {
            ZLogger.i("image active success");
            handleErrorAction(errorState);
            closeStream((InputStream) imageStream);
        }
    }

    public final void sendActiveImageReset() throws DfuException {
        activeImage(new byte[]{});
    }

    @Override
    public boolean executeActiveImage(boolean allInOnce) {
        if (super.executeActiveImage(allInOnce)) {
            int connectErrCode;
            if (connectionState != 514) {
                ZLogger.d(debugEnabled, "start to re-connect the RCU which going to active image"
                        + ", current state is: " + connectionState);
                connectErrCode = connectWithRetry(currentAddress, getDfuConfig()
                        .getRetransConnectTimes());
                if (connectErrCode != 0) {
                    ZLogger.e("Something error in OTA process, errorCode: " + connectErrCode
                            + "mProcessState" + processState);
                    handleError(connectErrCode, true);
                    return false;
                }
            }

            if (allInOnce) {
                try {
                    sendActiveImageReset();
                    setStage(258);
                } catch (DfuException e) {
                    e.printStackTrace();
                    failWithError(e.getErrCode());
                }
            } else {
                resetSystem();

                if (!isDebugLogEnabled()) {
                    disconnect();
                }
                handleError(274, false);
            }
            return true;
        }
        return false;
    }

    public final void updateImageBeeUpdate(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic dataCharacteristic,
                                           BaseBinInputStream in) throws DfuException {
        ZLogger.v("updateImageWithCheckBufferForBeeUpdate");

        errorState = 0;
        sendComplete = false;

        byte[] readBuf;
        int bufferSize;
        int retransBufferCheckTimes = 0;
        boolean bufferCheckResult;

        sendLoop:
        while (!sendComplete) {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }

            readBuf = new byte[currentMaxBufferSize];

            // re-read from the remote offset until the buffer crc is confirmed
            do {
                ZLogger.v(debugEnabled, String.format(Locale.US, "mCurrentMaxBufferSize=%d," +
                                " mImageUpdateOffset=0x%08X(%d)",
                        currentMaxBufferSize,
                        imageUpdateOffset,
                        imageUpdateOffset));

                try {
                    if (retransBufferCheckTimes > 0 ||
                            (imageUpdateOffset != -1 &&
                                    imageUpdateOffset != getProgressInfo().getBytesSent() + 12)) {
                        ZLogger.d("the last sent to remote may not alignment, reinstall input stream");
                        closeImageStreams();
                        prepareImageOffsetAltPos(imageUpdateOffset, true);
                    }

                    if (imageUpdateOffset == 0) {
                        // the first buffer starts with the 12 byte image header
                        System.arraycopy(imageStream.getHeaderBuf(), 0,
                                readBuf, 0, 12);
                        int size = readBuf.length - 12;
                        byte[] buffer = new byte[size];
                        int read = imageStream.read(buffer, size);
                        if (read > 0) {
                            System.arraycopy(buffer, 0, readBuf, 12, read);
                            bufferSize = read + 12;
                        } else {
                            bufferSize = 12;
                        }

                        getProgressInfo().addImageSizeInBytes(12);
                        getProgressInfo().setBytesSent(0);
                    } else if (imageUpdateOffset != 12) {
                        int size = Math.min(currentMaxBufferSize, imageStream.remainSizeInBytes());
                        bufferSize = imageStream.read(readBuf, size);
                    } else {
                        int size = readBuf.length - 12;
                        bufferSize = imageStream.read(readBuf, size);
                        getProgressInfo().setBytesSent(0);
                    }

                    ZLogger.d(debugEnabled, String.format(Locale.US, "checkImageBufferSize=%d", bufferSize));

                    if (getProgressInfo().getRemainSizeInBytes() < bufferSize) {
                        bufferSize = getProgressInfo().getRemainSizeInBytes();
                        ZLogger.v(debugEnabled, "reach bottom, only read some,  checkImageBufferSize: " + bufferSize);
                    }
                } catch (IOException e) {
                    throw new DfuException("Error while reading file", 257);
                }

                ZLogger.d(getProgressInfo().toString());

                if (bufferSize <= 0) {
                    if (!getProgressInfo().isFileSendOver()) {
                        ZLogger.e("Error while reading file with size: " + bufferSize);
                        throw new DfuException("Error while reading file", 257);
                    } else {
                        ZLogger.i("image file has already been send over");
                        continue sendLoop;
                    }
                }

                byte[] totalData = new byte[currentMaxBufferSize];
                byte[] tempbuf = new byte[bufferCheckPacketSize];
                int length;

                for (int pos = 0; pos < bufferSize; pos += length) {
                    length = Math.min(tempbuf.length, bufferSize - pos);

                    System.arraycopy(readBuf, pos, tempbuf, 0, length);

                    if (getDeviceInfo().isAesEncryptEnabled()) {
                        int encryptSize;
                        int i = 0;
                        do {
                            if (i >= length) {
                                break;
                            }
                            encryptSize = Math.min(length - i, 16);
                            if (encryptSize < 16) {
                                ZLogger.d("encryptSize < 16, no need to encrypt:" + encryptSize);
                                break;
                            }
                            System.arraycopy(crypto.aesEncrypt(tempbuf, i, 16), 0, tempbuf, i, 16);
                            i += 16;
                        } while (getDeviceInfo().getAesEncryptMode() != 0);
                    }

                    writeImagePacket(gatt, dataCharacteristic, tempbuf, length, false);
                    System.arraycopy(tempbuf, 0, totalData, pos, length);
                    waitForWrite();
                }
                bufferCheckResult = checkBufferCrc(totalData, bufferSize);
                if (!bufferCheckResult) {
                    getProgressInfo().addBytesSent(0 - bufferSize);
                    retransBufferCheckTimes++;
                    ZLogger.w("check failed, retransTimes: " + retransBufferCheckTimes);
                } else {
                    retransBufferCheckTimes = 0;
                }
                if (retransBufferCheckTimes >= 3) {
                    ZLogger.e("Error while buffer check, reach max try times: "
                            + retransBufferCheckTimes + ", MAX_BUFFER_CHECK_RETRANS_TIME: 3");
                    throw new DfuException("Error while buffer check", 275);
                }
            } while (!bufferCheckResult);
        }
    }

    public final void sendEnsureCurrentBuffer(boolean previousData) throws DfuException {
        byte[] value;
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        ZLogger.d("<< OPCODE_DFU_ENSURE_CURRENT_BUFFER(0x0C)");
        value = new byte[]{};
        writeCharacteristic(dfuControlPoint, value, false);
    }

    public final boolean checkBufferCrc(byte[] buffer, int bufferSize) throws DfuException {
        byte[] value;
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        if (buffer == null) {
            ZLogger.w("buffer == null");
            return false;
        }

        if (debugEnabled) {
            ZLogger.v(String.format(Locale.US, "bufferCheck (%d) >> (%d) %s", bufferSize,
                    buffer.length,
                    DataConverter.bytes2Hex(
                            buffer)));
        }

        short crc16 = calculateCrc(buffer, bufferSize);

        ZLogger.d(debugEnabled, "<< OPCODE_DFU_REPORT_BUFFER_CRC" + "(0x0A)");
        value = new byte[]{};
        writeCharacteristic(dfuControlPoint,
                value, false);

        ZLogger.d(debugEnabled, "... waiting OPCODE_DFU_REPORT_BUFFER_CRC" + "(0x0A) response");
        byte[] reportBufferCrcNtf = readDefaultNotification();

        byte status = reportBufferCrcNtf[2];
        ByteBuffer buffer2 = ByteBuffer.wrap(reportBufferCrcNtf);
        buffer2.order(ByteOrder.LITTLE_ENDIAN);
        imageUpdateOffset = buffer2.getInt(3);

        ZLogger.d(debugEnabled, String.format(Locale.US,
                "status:0x%04X, mImageUpdateOffset=0x%08X(%d)",
                status,
                imageUpdateOffset,
                imageUpdateOffset));

        switch (status) {
            case 1:
                return true;
            case 5:
            case 6:
            case 7:
                return false;
            case 8:
                throw new DfuException("DFU_STATUS_FLASH_ERASE_ERROR", status | 0x200);
            default:
                throw new DfuException("ERROR_OPCODE_RESPONSE_NOT_SUPPORTED", 766);
        }
    }

    public final void handleError(int error, boolean needReset) {
        if (aborted) {
            error = 4128;
        }

        if (error != 4128) {
            setErrorCallback(260, true);
        }

        ZLogger.d(String.format("error = 0x%04X, needReset=%b", error, needReset));

        if (needReset) {
            resetSystem();
        }

        scanner.scanDevice(false);
        closeStream((InputStream) imageStream);

        if (getDfuConfig().isErrorActionEnabled(1)) {
            handleErrorAction(error);
        }
        DfuThreadCallback callback = this.callback;
        if (callback != null) {
            callback.onError(error);
        }
        aborted = true;
    }

    /**
     * Uploads the image without buffer check.
     *
     * @param gatt
     * @param characteristic
     * @param in
     * @throws DfuException
     */
    public final void uploadFirmwareImage(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          BaseBinInputStream in) throws DfuException {
        ZLogger.d(String.format(Locale.US, "uploadFirmwareImage: %s",
                DfuConstants.parseOtaMode(otaMode)));
        int bufferSize;

        flushPendingWrites();

        errorState = 0;
        sendComplete = false;

        byte[] buffer = new byte[packetSize];
        while (!sendComplete) {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }

            if (otaMode != 17) {
                ensureStreamReady(in);
            }

            ZLogger.v(debugEnabled, getProgressInfo().toString());
            waitForPendingWrite();

            try {
                if (otaMode == 17) {
                    int bytesSent = getProgressInfo().getBytesSent();
                    if (bytesSent == 0) {
                        // first packet carries the 12 byte image header
                        byte[] data = new byte[packetSize];
                        in.read(data, packetSize - 12);
                        System.arraycopy(in.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(data, 0, buffer, 12, packetSize - 12);
                        bufferSize = packetSize;
                    } else {
                        if (bytesSent % 256 != 0 && bytesSent % 256 % 240 == 0) {
                            bufferSize = in.read(buffer, 16);
                        } else {
                            bufferSize = in.readPacket(buffer);
                        }
                    }
                } else {
                    bufferSize = in.read(buffer, buffer.length);
                }

                if (getProgressInfo().getRemainSizeInBytes() < packetSize) {
                    ZLogger.v(debugEnabled, "reach the end of the file, only read some");
                    bufferSize = getProgressInfo().getRemainSizeInBytes();
                }

                if (bufferSize <= 0) {
                    if (!getProgressInfo().isFileSendOver()) {
                        ZLogger.e("Error while reading file with size: " + bufferSize);
                        throw new DfuException("Error while reading file", 257);
                    } else {
                        ZLogger.i("image file has already been send over");
                        break;
                    }
                }

                if (getDeviceInfo().isAesEncryptEnabled()) {
                    for (int i = bufferSize; i > 0; i -= 16) {
                        if (i >= 16) {
                            System.arraycopy(crypto.aesEncrypt(buffer, bufferSize - i, 16), 0, buffer,
                                    bufferSize - i, 16);
                            // mode 0 encrypts only the first block
                            if (getDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            writeImagePacket(gatt, characteristic, buffer, bufferSize, false);
            waitForWrite();
            waitForPendingWriteAlt();
        }
    }

    public final int discoverPnpServiceUnused() {
        return 0;
    }

    public final int connectDevice(String address) {
        BluetoothGatt gatt = null;
        setConnectionState(256);
        errorState = 0;
        connectCallbackReceived = false;
        ZLogger.d(debugEnabled, "Connecting to device..." + address);
        BluetoothDevice remoteDevice;
        try {
            remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            ZLogger.e(e.toString());
            remoteDevice = null;
        }
        GlobalGatt globalGatt = this.globalGatt;
        if (globalGatt != null) {
            globalGatt.unRegisterCallback(address, gattCallback);
            this.globalGatt.connect(address, gattCallback);
            gatt = this.globalGatt.getBluetoothGatt(address);
            bluetoothGatt = gatt;
            try {
                synchronized (this.connectionLock) {
                    if (!connectCallbackReceived && errorState == 0) {
                        ZLogger.d(debugEnabled, "wait for connect gatt for 32000 ms");
                        this.connectionLock.wait(32000L);
                    }
                }
            } catch (InterruptedException e) {
                ZLogger.e("Sleeping interrupted : " + e.toString());
                errorState = 259;
            }
        } else if (remoteDevice != null) {
            gatt = remoteDevice.connectGatt(context, false, gattCallback);
            bluetoothGatt = gatt;
            try {
                synchronized (this.connectionLock) {
                    if (!connectCallbackReceived && errorState == 0) {
                        ZLogger.d(debugEnabled, "wait for connect gatt for 32000 ms");
                        this.connectionLock.wait(32000L);
                    }
                }
            } catch (InterruptedException e) {
                ZLogger.e("Sleeping interrupted : " + e.toString());
                errorState = 259;
            }
        } else {
            ZLogger.w("device is null");
            bluetoothGatt = null;
        }
        if (errorState == 0) {
            if (!connectCallbackReceived) {
                ZLogger.w("wait for connect, but can not connect with no callback");
                errorState = 260;
            } else if (gatt == null || connectionState != 514) {
                ZLogger.w("connect with some error, please check. mConnectionState=" + connectionState);
                errorState = 264;
            }
        }
        if (errorState == 0) {
            ZLogger.v(debugEnabled, "connected the device which going to upgrade");
        }
        return errorState;
    }

    public final void uploadFirmwareImageForBeeUpdate(BluetoothGatt gatt,
                                                      BluetoothGattCharacteristic characteristic,
                                                      BaseBinInputStream in) throws DfuException {
        ZLogger.d(String.format(Locale.US, "uploadFirmwareImageForBeeUpdate: %s",
                DfuConstants.parseOtaMode(otaMode)));
        int bufferSize;

        flushPendingWrites();

        errorState = 0;
        sendComplete = false;

        byte[] buffer = new byte[packetSize];
        while (!sendComplete) {
            if (aborted) {
                throw new DfuException("user aborted", 4128);
            }

            waitForPendingWrite();
            if (debugEnabled) {
                ZLogger.v(getProgressInfo().toString());
            }
            try {
                if (otaMode == 17) {
                    int bytesSent = getProgressInfo().getBytesSent();
                    if (bytesSent == 0) {
                        byte[] data = new byte[packetSize];
                        in.read(data, packetSize - 12);
                        System.arraycopy(in.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(data, 0, buffer, 12, packetSize - 12);
                        bufferSize = packetSize;
                    } else {
                        if (bytesSent % 256 != 0 && bytesSent % 256 % 240 == 0) {
                            bufferSize = in.read(buffer, 16);
                        } else {
                            bufferSize = in.readPacket(buffer);
                        }
                    }
                } else {
                    if (imageUpdateOffset == 0) {
                        // first packet carries the 12 byte image header
                        byte[] data = new byte[packetSize];
                        in.read(data, packetSize - 12);
                        System.arraycopy(in.getHeaderBuf(), 0, buffer, 0, 12);
                        System.arraycopy(data, 0, buffer, 12, packetSize - 12);
                        bufferSize = packetSize;
                    } else {
                        bufferSize = in.read(buffer, buffer.length);
                    }
                }

                if (getProgressInfo().getRemainSizeInBytes() < packetSize) {
                    ZLogger.v("reach the end of the file, only read some");
                    bufferSize = getProgressInfo().getRemainSizeInBytes();
                }

                if (bufferSize <= 0) {
                    if (!getProgressInfo().isFileSendOver()) {
                        ZLogger.e("Error while reading file with size: " + bufferSize);
                        throw new DfuException("Error while reading file", 257);
                    } else {
                        ZLogger.i("image file has already been send over");
                        break;
                    }
                }

                if (getDeviceInfo().isAesEncryptEnabled()) {
                    for (int i = bufferSize; i > 0; i -= 16) {
                        if (i >= 16) {
                            System.arraycopy(crypto.aesEncrypt(buffer, bufferSize - i, 16), 0, buffer,
                                    bufferSize - i, 16);
                            // mode 0 encrypts only the first block
                            if (getDeviceInfo().getAesEncryptMode() == 0) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new DfuException("Error while reading file", 257);
            }

            writeImagePacket(gatt, characteristic, buffer, bufferSize, false);
            waitForWrite();
            waitForPendingWriteAlt();
        }
    }

    public final void connectOtaDevice(String address) throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        setStage(520);
        int errCode = connectWithRetry(address, getDfuConfig().getRetransConnectTimes());
        if (errCode == 0) {
            return;
        }

        if (errCode == 4128) {
            throw new DfuException("aborted, connectRemoteDevice failed", errCode);
        } else {
            throw new DfuException("connectOtaRemoteDevice failed", errCode);
        }
    }

    public final void connectRemoteDevice(String address) throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        setStage(516);

        int errCode = connectWithRetry(address, getDfuConfig().getRetransConnectTimes());
        if (errCode == 0) {
            return;
        }

        if (errCode == 4128) {
            throw new DfuException("aborted, connectRemoteDevice failed", errCode);
        }

        // scan for the device before retrying the connection
        List<CompatScanFilter> scanFilterList = new ArrayList<>();
        scanFilterList.add(new CompatScanFilter.Builder().setDeviceAddress(address).build());
        ScannerParams params = createScannerParams();
        params.setScanFilters(scanFilterList);
        params.setAddressFilter(address);
        scanRemoteDevice(params);

        errCode = connectWithRetry(address, getDfuConfig().getRetransConnectTimes());
        if (errCode != 0) {
            if (errCode == 4128) {
                throw new DfuException("aborted, connectRemoteDevice failed", errCode);
            } else {
                throw new DfuException("connectRemoteDevice failed", errCode);
            }
        }
    }

    public final boolean checkCurrentBuffer(int crc) throws DfuException {
        byte[] value;
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(String.format("<< OPCODE_DFU_CHECK_CURRENT_BUFFER(0x0B) , crc=0x%04X",
                crc));

        value = new byte[]{};
        writeCharacteristic(dfuControlPoint,
                value, false);

        ZLogger.d(debugEnabled, "... waiting CHECK_CURRENT_BUFFER response");
        byte[] checkCurrentBufferNtf = readDefaultNotification();

        byte status = checkCurrentBufferNtf[2];

        if (status == 1) {
            int remoteCrc = checkCurrentBufferNtf[3] & 0xFF;
            remoteCrc = (checkCurrentBufferNtf[4] << 8) & 0xFF00 | remoteCrc;

            if (remoteCrc == crc) {
                return true;
            }

            ZLogger.w("CRC check error, local: " + crc + ", remote : " + remoteCrc);
        } else {
            ZLogger.w("check current buffer failed, status: " + status);
        }

        return false;
    }

    public final void failWithError(int error) {
        handleError(error, false);
    }

    public final byte[] readNotificationResponse(int waitTime) throws DfuException {
        errorState = 0;
        notificationReceived = true;
        try {
            synchronized (notificationLock) {
                if (errorState == 0
                        && notificationData == null && connectionState == 514) {
                    notificationReceived = false;
                    ZLogger.v(debugEnabled, "wait for notification, wait for " + waitTime + "");
                    notificationLock.wait(waitTime);
                }
                if (errorState == 0 && !notificationReceived) {
                    ZLogger.e("wait for notification, but not come");
                    errorState = 767;
                }
            }
        } catch (InterruptedException e) {
            ZLogger.e("readNotificationResponse interrupted, " + e.toString());
            errorState = 259;
        }

        if (errorState != 0) {
            throw new DfuException("Unable to receive notification", errorState);
        }
        return notificationData;
    }

    /**
     * Loads the service and characteristic UUIDs from the DFU config.
     */
    @Override
    public void initialize() {
        super.initialize();
        try {
            otaServiceUuid = UUID.fromString(getDfuConfig().getOtaServiceUuid());
            dfuServiceUuid = UUID.fromString(getDfuConfig().getDfuServiceUuid());
            dfuDataUuid = UUID.fromString(getDfuConfig().getDfuDataUuid());
            dfuControlPointUuid = UUID.fromString(getDfuConfig().getDfuControlPointUuid());
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
        }
        initialized = true;
    }

    public final void reportTargetImageInfo(int image) throws DfuException {
        byte[] value;

        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }

        ZLogger.d(debugEnabled, "<< OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06)");
        value = new byte[]{};
        writeCharacteristic(dfuControlPoint, value, false);

        ZLogger.d(debugEnabled, "... Reading OPCODE_DFU_REPORT_TARGET_IMAGE_INFO(0x06) notification");
        byte[] notificationValue = readDefaultNotification();
        int size = notificationValue != null ? notificationValue.length : 0;
        byte status = size > 2 ? notificationValue[2] : (byte) -2;

        if (status != 1) {
            ZLogger.e(String.format("0x%02X, Get target image info failed", 766));
            throw new DfuException("Get target image info failed", 766);
        }
        // the firmware version is at offset 3, the update offset at 7 or 5 depending on length
        ByteBuffer buffer = ByteBuffer.wrap(notificationValue);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (size >= 11) {
            originalFwVersion = buffer.getShort(3) & 0xFFFF;
            imageUpdateOffset = buffer.getInt(7);
        } else if (size >= 9) {
            originalFwVersion = buffer.getShort(3) & 0xFFFF;
            imageUpdateOffset = buffer.getInt(5);
        }
        ZLogger.d(String.format(Locale.US, "mOriginalFwVersion=%d, " +
                        "mImageUpdateOffset=0x%08X(%d)",
                originalFwVersion,
                imageUpdateOffset,
                imageUpdateOffset));
    }

    public final void setupImageOffset(int imageId) throws DfuException {
        int offset = imageUpdateOffset;
        if (offset == 0) {
            imageUpdateOffset = 12;//skip the header
            ZLogger.d(debugEnabled, String.format(Locale.US, "Fisrt Packet, " +
                            "mImageUpdateOffset=0x%08X(%d)",
                    imageUpdateOffset,
                    imageUpdateOffset));
        } else {
            ZLogger.d(debugEnabled, String.format(Locale.US, "mImageUpdateOffset=0x%08X(%d)",
                    offset,
                    imageUpdateOffset));
        }

        sendReceiveFwImage(imageId, imageUpdateOffset);
        if (getProgressInfo().getBytesSent() != imageUpdateOffset
                && imageUpdateOffset != -1) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            closeImageStreams();
            prepareImageOffsetAltPos(imageUpdateOffset, false);
        }
    }

    public final void prepareImageOffset(int imageId) throws DfuException {
        if (imageUpdateOffset == 0) {
            sendReceiveFwImage(imageId, 12);
        } else {
            sendReceiveFwImage(imageId, imageUpdateOffset);
        }

        if (getProgressInfo().getBytesSent() != imageUpdateOffset) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            closeImageStreams();
            prepareImageOffsetAltPos(imageUpdateOffset, false);
        }

        ZLogger.v(getProgressInfo().toString());
    }

    public final void prepareImageOffsetAlt(int imageId) throws DfuException {
        sendReceiveFwImage(imageId, imageUpdateOffset);
        if (getProgressInfo().getBytesSent() != imageUpdateOffset) {
            ZLogger.d("mBytesSent != mImageUpdateOffset, reload image bin file");
            closeImageStreams();
            prepareImageOffsetAltPos(imageUpdateOffset, false);
        }

        if (getProgressInfo().getBytesSent() != 0)
            getProgressInfo().addBytesSent(12);
        getProgressInfo().addImageSizeInBytes(12);
        ZLogger.d(getProgressInfo().toString());
    }

    public final void validateFwImage(int imageId) throws DfuException {
        if (aborted) {
            throw new DfuException("user aborted", 4128);
        }
        byte[] value = new byte[]{};

        ZLogger.d("<< OPCODE_DFU_VALIDATE_FW_IMAGE (0x03)");
        writeCharacteristic(dfuControlPoint, value, false);

        ZLogger.d(debugEnabled, "... waiting DFU_VALIDATE_FW_IMAGE response");
        byte status = readDefaultNotification()[2];

        if (status == 1) {
            return;
        }

        if (status == 5) {
            ZLogger.e(String.format("0x%02X, Validate FW failed, CRC check error", status));
            throw new DfuException("Validate FW failed", 517);
        }
        ZLogger.e(String.format("0x%02X(not supported), Validate FW failed", status));
        throw new DfuException("Validate FW failed", 766);
    }

    @Override
    public void run() {
        super.run();
        try {
            setName("GattDfuTaskX0000");
            ZLogger.i("GattDfuTaskX0000 running.");
            int errCode = prepareEnvironment();

            if (errCode != 0) {
                failWithError(errCode);
                return;
            }

            runOtaLoop();

            closeStream((InputStream) imageStream);
        } catch (Exception e) {
            e.printStackTrace();
            ZLogger.e(e.toString());
            failWithError(0);
        }

        ZLogger.d(debugEnabled, "GattDfuTaskX0000 stopped");
        if (processState == 525) {
            setStage(259);
        }
    }
}
