/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.base.BaseDfuTask, which no registry serves;
 * written from its one subclass, GattDfuTask, with only the members it uses. It loads the images named by the
 * DfuConfig, keeps the progress, and does the GATT reads, writes and scans that GattDfuTask asks for, each waiting
 * for the answer GattDfuTask's own callback signals.
 */
package com.realsil.sdk.dfu.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.realsil.sdk.core.bluetooth.GlobalGatt;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.crc.CrcUtils;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.loader.ImageFileLoader;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.profile.GattProfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseDfuTask extends Thread {
    private static final long WAIT_MS = 10000L;

    public boolean debugEnabled, aborted, notificationReceived, remoteBusy, readCompleted, needRetryWrite,
            writeCompleted, connectCallbackReceived, notificationEnabled, mtuChanged, needScan, readyFlag,
            activeCommandEnabled, sendComplete, initialized;
    public int errorState, connectionState, processState, packetSize = 20, otaMode, bytesSentBuffer,
            remoteOtaFunctionInfo, imageUpdateOffset, originalFwVersion, currentMaxBufferSize = 4096,
            bufferCheckPacketSize = 20;
    public final Object notificationLock = new Object(), busyLock = new Object(), readLock = new Object(),
            writeLock = new Object(), connectionLock = new Object();
    private final Object operationLock = new Object();
    public byte[] notificationData, readValue;
    public String currentAddress, deviceAddress;
    public BaseBinInputStream imageStream, nextImage;
    public List<BaseBinInputStream> imageStreams;
    public OtaDeviceInfo otaDeviceInfo = new OtaDeviceInfo(2);
    public DfuThreadCallback callback;
    public BluetoothGatt bluetoothGatt;
    public BluetoothAdapter bluetoothAdapter;
    public GlobalGatt globalGatt;
    public Context context;
    public int[] imageIds = new int[16];
    public final Crypto crypto = new Crypto();
    public final Scanner scanner = new Scanner();
    private final DfuConfig dfuConfig;
    private final DfuProgressInfo progressInfo = new DfuProgressInfo();

    public BaseDfuTask(Context context, DfuConfig dfuConfig, DfuThreadCallback callback) {
        this.context = context;
        this.dfuConfig = dfuConfig;
        this.callback = callback;
    }

    public void initialize() {
        deviceAddress = dfuConfig.address;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Set up on the task's own thread, once the subclass's fields are in place. */
    @Override
    public void run() {
        if (!initialized) initialize();
    }

    public DfuProgressInfo getProgressInfo() { return progressInfo; }
    public OtaDeviceInfo getDeviceInfo() { return otaDeviceInfo; }
    public DfuConfig getDfuConfig() { return dfuConfig; }
    public boolean isNotAborted() { return !aborted; }
    public boolean isDebugLogEnabled() { return debugEnabled; }
    public void setStage(int stage) { processState = stage; }
    public void setConnectionState(int state) { connectionState = state; }
    public void setMaxBufferSize(int size) { if (size > 0) currentMaxBufferSize = size; }
    public void setBufferCheckMtuSize(int size) { if (size > 0) bufferCheckPacketSize = size; }
    public void setErrorCallback(int error, boolean on) { if (on) errorState = error; }
    public boolean isAesReady() { return dfuConfig.aesKey != null; }
    public ScannerParams createScannerParams() { return new ScannerParams(); }

    public void notifyProgressChanged() {
        ZLogger.v(debugEnabled, progressInfo.toString());
    }

    public void notifyOperationLock() {
        synchronized (operationLock) {
            operationLock.notifyAll();
        }
    }

    private void waitOperation() {
        synchronized (operationLock) {
            try {
                operationLock.wait(WAIT_MS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** The activation waits for the app only once the images are sent (stage 523). */
    public boolean executeActiveImage(boolean allInOnce) {
        return !aborted && processState == 523;
    }

    /** Loads the images of the configured file; 0, or 4097 when there is none. */
    public int prepareEnvironment() {
        try {
            imageStreams = loadImages();
        } catch (DfuException e) {
            ZLogger.e(e.toString());
            return e.getErrCode();
        }
        if (imageStreams.isEmpty()) return 4097;
        progressInfo.setMaxFileCount(imageStreams.size());
        progressInfo.setCurrentFileIndex(-1);
        resumeImageTransfer();
        return 0;
    }

    private List<BaseBinInputStream> loadImages() throws DfuException {
        return ImageFileLoader.loadImageFile(new LoadParams.Builder().with(context)
                .setFilePath(dfuConfig.filePath).setFileSuffix(dfuConfig.getFileSuffix())
                .fileLocation(dfuConfig.getFileLocation()).build());
    }

    /** Goes on to the next image of the file. */
    public void resumeImageTransfer() {
        int index = progressInfo.getCurrentFileIndex() + 1;
        progressInfo.setCurrentFileIndex(index);
        imageStream = index < imageStreams.size() ? imageStreams.get(index) : null;
        nextImage = index + 1 < imageStreams.size() ? imageStreams.get(index + 1) : null;
        if (imageStream != null) {
            progressInfo.initialize(imageStream.getImageId(), imageStream.getImageVersion(),
                    imageStream.remainSizeInBytes(), dfuConfig.isThroughputEnabled());
        }
    }

    /** Picks the current image again from the streams. */
    public void refreshOtaEnvironment() {
        int index = Math.max(progressInfo.getCurrentFileIndex(), 0);
        imageStream = imageStreams != null && index < imageStreams.size() ? imageStreams.get(index) : null;
    }

    /** Closes the open images and opens them again at their start. */
    public void closeImageStreams() {
        if (imageStreams != null) {
            for (BaseBinInputStream in : imageStreams) closeStream(in);
        }
        try {
            imageStreams = loadImages();
        } catch (DfuException e) {
            imageStreams = new ArrayList<>();
        }
        int index = progressInfo.getCurrentFileIndex();
        imageStream = index >= 0 && index < imageStreams.size() ? imageStreams.get(index) : null;
        nextImage = index + 1 < imageStreams.size() ? imageStreams.get(index + 1) : null;
    }

    /** Skips the current image to the given offset (the header counted) and records it as sent. */
    public void prepareImageOffsetAltPos(int offset, boolean withHeader) throws DfuException {
        ensureStreamReady(imageStream);
        int skip = Math.max(offset - 12, 0);
        try {
            byte[] buf = new byte[Math.max(skip, 1)];
            int read = skip > 0 ? Math.max(imageStream.read(buf, skip), 0) : 0;
            progressInfo.setBytesSent(withHeader ? read + 12 : read);
        } catch (IOException e) {
            throw new DfuException("Error while reading file", 257);
        }
    }

    public void ensureStreamReady(BaseBinInputStream in) throws DfuException {
        if (in == null) throw new DfuException("no image stream", 4097);
    }

    public void closeStream(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    public short calculateCrc(byte[] buffer, int size) {
        return (short) CrcUtils.crc16(buffer, 0, size);
    }

    public void startServiceDiscovery() {
        if (bluetoothGatt == null || !bluetoothGatt.discoverServices()) {
            errorState = 0x800 | 257;
            synchronized (connectionLock) {
                connectCallbackReceived = true;
                connectionLock.notifyAll();
            }
        }
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, boolean isLastPacket)
            throws DfuException {
        if (aborted) throw new DfuException("user aborted", 4128);
        if (characteristic == null || bluetoothGatt == null) throw new DfuException("no characteristic", 263);
        int tries = 0;
        do {
            writeCompleted = false;
            characteristic.setValue(value);
            if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                throw new DfuException("write characteristic failed", 267);
            }
            waitForWrite();
        } while (needRetryWrite && ++tries < 3);
        if (errorState != 0) throw new DfuException("write characteristic failed", errorState);
        if (!writeCompleted && !isLastPacket) throw new DfuException("no write callback", 0x400 | 257);
        return true;
    }

    public byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) throws DfuException {
        if (aborted) throw new DfuException("user aborted", 4128);
        readValue = null;
        readCompleted = false;
        if (characteristic == null || bluetoothGatt == null || !bluetoothGatt.readCharacteristic(characteristic)) {
            throw new DfuException("read characteristic failed", 0x400 | 257);
        }
        synchronized (readLock) {
            try {
                if (!readCompleted) readLock.wait(WAIT_MS);
            } catch (InterruptedException e) {
                throw new DfuException("read interrupted", 259);
            }
        }
        if (errorState != 0) throw new DfuException("read characteristic failed", errorState);
        if (!readCompleted) throw new DfuException("no read callback", 0x400 | 257);
        return readValue;
    }

    public void writeImagePacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] buffer,
                                 int size, boolean isLastPacket) throws DfuException {
        byte[] value = new byte[size];
        System.arraycopy(buffer, 0, value, 0, size);
        writeCompleted = false;
        characteristic.setValue(value);
        if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
            throw new DfuException("write image packet failed", 267);
        }
    }

    public void waitForWrite() throws DfuException {
        synchronized (writeLock) {
            try {
                if (!writeCompleted) writeLock.wait(WAIT_MS);
            } catch (InterruptedException e) {
                throw new DfuException("write interrupted", 259);
            }
        }
        if (errorState != 0) throw new DfuException("write failed", errorState);
    }

    /** Waits while the device says it is busy. */
    public void waitForPendingWrite() throws DfuException {
        synchronized (busyLock) {
            long end = System.currentTimeMillis() + WAIT_MS;
            while (remoteBusy && System.currentTimeMillis() < end) {
                try {
                    busyLock.wait(WAIT_MS);
                } catch (InterruptedException e) {
                    throw new DfuException("wait interrupted", 259);
                }
            }
        }
    }

    public void waitForPendingWriteAlt() throws DfuException {
        sendComplete = progressInfo.isFileSendOver();
        waitForPendingWrite();
    }

    public void flushPendingWrites() {
        writeCompleted = true;
        needRetryWrite = false;
    }

    public void setupWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         boolean enable) throws DfuException {
        if (gatt == null || characteristic == null) throw new DfuException("no characteristic", 263);
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(GattProfile.CLIENT_CHARACTERISTIC_CONFIG);
        if (cccd == null) return;
        notificationEnabled = false;
        cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (gatt.writeDescriptor(cccd) && !notificationEnabled) waitOperation();
        if (errorState != 0) throw new DfuException("enable notification failed", errorState);
    }

    public void requestMtu(BluetoothGatt gatt, int mtu) {
        mtuChanged = false;
        if (gatt != null && gatt.requestMtu(mtu) && !mtuChanged) waitOperation();
    }

    public void disconnect() {
        if (bluetoothGatt == null) return;
        bluetoothGatt.disconnect();
        synchronized (connectionLock) {
            try {
                if (connectionState != 0) connectionLock.wait(WAIT_MS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void disconnectGatt(BluetoothGatt gatt) {
        if (gatt != null) gatt.disconnect();
    }

    public void closeGatt(BluetoothGatt gatt) {
        if (gatt == null) return;
        gatt.close();
        if (gatt == bluetoothGatt) bluetoothGatt = null;
        setConnectionState(0);
    }

    /** Disconnects after an error (the configured error action). */
    public void handleErrorAction(int error) {
        if (error != 0) {
            disconnectGatt(bluetoothGatt);
            closeGatt(bluetoothGatt);
        }
    }

    /** Scans until a device passes the filters (its address becomes currentAddress) or the time is up. */
    public void startScan(ScannerParams params, long timeoutMs) throws DfuException {
        scanner.params = params;
        scanner.found = null;
        scanner.scanDevice(true);
        synchronized (scanner) {
            try {
                if (scanner.found == null) scanner.wait(timeoutMs);
            } catch (InterruptedException ignored) {
            }
        }
        scanner.scanDevice(false);
        if (scanner.found == null) throw new DfuException("no device found", 265);
        currentAddress = scanner.found;
    }

    public void scanRemoteDevice(ScannerParams params) throws DfuException {
        startScan(params, 31000L);
    }

    public class Crypto {
        /** AES-128 (ECB) of data[offset..offset+16] with the configured key. */
        public byte[] aesEncrypt(byte[] data, int offset, int length) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dfuConfig.aesKey, "AES"));
                return cipher.doFinal(data, offset, length);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public class Scanner extends ScanCallback {
        ScannerParams params;
        volatile String found;

        public void scanDevice(boolean on) {
            if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeScanner() == null) return;
            if (!on) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                return;
            }
            List<ScanFilter> filters = new ArrayList<>();
            if (params != null) {
                for (CompatScanFilter f : params.scanFilters) {
                    ScanFilter.Builder b = new ScanFilter.Builder();
                    if (f.deviceAddress != null) b.setDeviceAddress(f.deviceAddress);
                    if (f.manufacturerData != null) b.setManufacturerData(f.manufacturerId, f.manufacturerData);
                    filters.add(b.build());
                }
            }
            bluetoothAdapter.getBluetoothLeScanner().startScan(filters,
                    new android.bluetooth.le.ScanSettings.Builder().build(), this);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            if (params != null && params.addressFilter != null && !params.addressFilter.equals(address)) return;
            synchronized (this) {
                found = address;
                notifyAll();
            }
        }
    }
}
