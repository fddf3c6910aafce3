/*
 * Drives a firmware upgrade over USB: it opens the link, writes commands and image data, and turns
 * packets from the device into shared state for waiting threads. One lazily created connection
 * carries every write. The anonymous listener attached to it parses each incoming packet by
 * opcode, sets the error, acknowledgement, response or connection flags, and wakes any thread
 * waiting on the matching lock. connect blocks on connectLock until a state callback arrives.
 * loadImageFiles fills the list of image streams and the file counts, then calls selectImageFile
 * to choose the current and next image.
 */
package com.realsil.sdk.dfu.usb;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.base.AbstractDfuController;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.loader.ImageFileLoader;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public abstract class UsbDfuController extends AbstractDfuController {
    public DfuProgressInfo progressInfo;
    /**
     * Monitor for the acknowledgement hand-off: the listener changes ackReceived only while
     * holding it, then notifies all waiters.
     */
    public Object stateLock = new Object();

    public UsbConnection connection;

    /**
     * Default endpoint addresses; initialize replaces both with the config values before any
     * connect can use them.
     */
    public int inEndpointAddr = 0x82;
    public int outEndpointAddr = 0x02;

    /**
     * Built with the field initializers, so it already exists when the constructor body calls
     * initialize, which attaches it to the new connection.
     */
    public PacketListener packetListener = new PacketListener() {

        @Override
        public void onDataReceived(byte[] data) {
            super.onDataReceived(data);
            // Packets shorter than 4 bytes parse to null and are dropped; the first four bytes
            // form the opcode in little-endian order, e.g. 0A 00 00 00 gives 10.
            final ResponsePacket response = ResponsePacket.parse(data);
            if (response != null) {
                switch (response.opcode) {
                    case 10:// error notification, payload holds the error code
                        ByteBuffer buf = ByteBuffer.wrap(response.payload);
                        buf.order(ByteOrder.LITTLE_ENDIAN);
                        // The error code is the payload's first little-endian int; with fewer than
                        // 4 payload bytes mErrorState keeps its previous value, yet waiters are
                        // still woken below.
                        if (buf.remaining() >= 4) {
                            mErrorState = buf.getInt(0);
                        }
                        ZLogger.v(String.format("mErrorState=0x%04X", mErrorState));
                        // Waking with ackReceived false tells a thread waiting on stateLock that
                        // no acknowledgement came.
                        synchronized (stateLock) {
                            ackReceived = false;
                            stateLock.notifyAll();
                        }
                        break;
                    case 4:// progress notification, payload holds the bytes sent
                        ByteBuffer buf2 = ByteBuffer.wrap(response.payload);
                        buf2.order(ByteOrder.LITTLE_ENDIAN);
                        if (buf2.remaining() >= 4) {
                            // A payload of 00 10 00 00 reads as 4096 bytes sent, which is stored
                            // and pushed to the callback at once.
                            final int bytesSent = buf2.getInt(0);
                            getProgressInfo().setBytesSent(bytesSent);
                            notifyProgress();
                        }
                        break;
                    // Opcodes 3 and 5 both record error 517 and wake stateLock waiters; they
                    // differ only in whether ackReceived ends false or true.
                    case 3:
                        mErrorState = 517;
                        synchronized (stateLock) {
                            ackReceived = false;
                            stateLock.notifyAll();
                        }
                        break;
                    case 5:
                        mErrorState = 517;
                        synchronized (stateLock) {
                            ackReceived = true;
                            stateLock.notifyAll();
                        }
                        break;
                    case 2:
                        //do nothing
                        break;
                    // Opcode 1 and any opcode not listed keep the whole raw packet, opcode bytes
                    // included, in lastResponse before signalling responseLock.
                    case 1:
                    default:
                        lastResponse = data;
                        synchronized (responseLock) {
                            responseReceived = true;
                            responseLock.notifyAll();
                        }
                        break;
                }
            }
        }

        @Override
        public void onStateChanged(int newState) {
            super.onStateChanged(newState);
            // Both ready (768) and disconnected (0) end connect's wait, so connectDone alone does
            // not mean success; connect then checks mConnectionState.
            switch (newState) {
                case 768:// ready
                    synchronized (connectLock) {
                        connectDone = true;
                        connectLock.notifyAll();
                    }

                    break;
                case 0:// disconnected
                    synchronized (connectLock) {
                        connectDone = true;
                        connectLock.notifyAll();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Written by the listener under stateLock and cleared by initialize.
     */
    public boolean ackReceived;

    public UsbDfuController(Context context, DfuConfig dfuConfig, DfuThreadCallback callback) {
        super(context, dfuConfig, callback);
        initialize();
    }

    /**
     * Writes one opcode command and returns true once a write succeeds, or throws. A user abort
     * gives 4128. After each write, any nonzero mErrorState throws with that code, whether a
     * failed write just set 267 or the value was already set before the call.
     */
    public boolean sendCommand(int opcode, byte[] cmdData) throws DfuException {
        if (userAborted) {
            throw new DfuException("user aborted", 4128);
        }
        boolean val = false;
        packetSent = false;
        int mRetryTime = 0;
        while (!packetSent) {
            packetSent = false;
            // Every pass after the first waits one second and checks the abort flag again before
            // writing.
            if (mRetryTime > 0) {
                try {
                    ZLogger.v(TAG, "re-send command just wait a while");
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (userAborted) {
                    throw new DfuException("user aborted", 4128);
                }
            }
            val = getOrCreateConnection().writePacket(opcode, cmdData);
            if (!val) {
                ZLogger.w("writePacket failed");
                mErrorState = 267;
                retryPending = true;
                val = false;
            } else {
                packetSent = true;
                retryPending = false;
            }
            // The retry counter advances only when this branch is not taken; 268 is recorded only
            // while mErrorState is still zero and more than three retries have been counted.
            if (mErrorState == 0
                    && mRetryTime > 3) {
                ZLogger.e("send command reach max try time");
                mErrorState = 268;
            } else {
                mRetryTime++;
            }

            if (mErrorState != 0) {
                throw new DfuException("Error while send command", mErrorState);
            }
        }
        return val;
    }

    /**
     * Writes raw image bytes under the same retry and error rules as sendCommand. With mutex true
     * the abort check before the first write is skipped, though an abort still stops a retry. A
     * null buffer or negative size returns false without writing, while a size of 0 is passed on.
     */
    public boolean sendData(byte[] value, int size, boolean mutex) throws DfuException {
        if (!mutex && userAborted) {
            throw new DfuException("user aborted", 4128);
        }

        if (value == null || size < 0) {
            ZLogger.w("value == null || size < 0");
            return false;
        }
        boolean val = false;
        // Starting true makes the loop run at least once; it exits when a write succeeds and
        // clears the flag, or by throwing.
        retryPending = true;
        int mRetryTime = 0;
        while (retryPending) {
            packetSent = false;
            if (mRetryTime > 0) {
                try {
                    ZLogger.d(TAG, "re-send command just wait a while");
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (userAborted) {
                    throw new DfuException("user aborted", 4128);
                }
            }
            val = getOrCreateConnection().writePacket(value, size);
            if (!val) {
                ZLogger.w("writePacket failed");
                mErrorState = 267;
                retryPending = true;
                val = false;
            } else {
                packetSent = true;
                retryPending = false;
            }
            if (mErrorState == 0
                    && mRetryTime > 3) {
                ZLogger.e("send command reach max try time");
                mErrorState = 268;
            } else {
                mRetryTime++;
            }
            if (mErrorState != 0) {
                throw new DfuException("Error while send command", mErrorState);
            }
        }

        return val;
    }

    /**
     * Returns 0 on success or an error code. If the connection reports 1 (already connected), it
     * returns 0 without waiting. Otherwise it waits for the listener's state callback and
     * classifies the outcome: 259 if interrupted, 260 if no callback came, 264 if a callback came
     * but mConnectionState is not 514.
     */
    public int connect(String address) {
        setState(256);
        mErrorState = 0;

        // Cleared first so a value left true by an earlier callback is not taken as this attempt's
        // result.
        connectDone = false;

        // Connect to the device
        ZLogger.d(TAG, "Connecting to device..." + address);
        final int value = getOrCreateConnection().connect(address, inEndpointAddr, outEndpointAddr);
        // if connection-state is already connected
        if (value == 1) {
            ZLogger.d("already connected");
            return 0;
        } else {
            //wait for connect with timeout or error
            try {
                synchronized (connectLock) {
                    // No wait happens if the callback already arrived or an error is set;
                    // otherwise the break allows a single wait of at most 32000 ms, any wake-up
                    // ends it, and the flags are judged below.
                    while (!connectDone
                            && mErrorState == 0) {
                        ZLogger.d(TAG, "wait for connect gatt for 32000 ms");
                        connectLock.wait(32000L);
                        break;
                    }
                }
            } catch (final InterruptedException e) {
                ZLogger.e("Sleeping interrupted : " + e.toString());
                mErrorState = 259;
            }
            if (mErrorState == 0) {
                if (!connectDone) {
                    ZLogger.w("wait for connect, but can not connect with no callback");
                    mErrorState = 260;
                } else if (mConnectionState != 514) {
                    ZLogger.w("connect with some error, please check. mConnectionState=" + mConnectionState);
                    mErrorState = 264;
                }
            }

            // connect check
            if (mErrorState == 0) {
                ZLogger.v(TAG, "connected the device which going to upgrade");
            }
        }
        return mErrorState;
    }

    // Skips the part of the current image that was already sent (less the header) and records it as sent.
    public void readImageChunk(int bytes, boolean readWithOffset) {
        try {
            int read = 0;
            if (bytes != 0) {
                // Twelve bytes come off the requested count and the result floors at 0, e.g. 1000
                // gives 988 and 8 gives 0.
                bytes = Math.max(bytes - 12,
                        0);

                // Sized to the current image and used only as a read target; its contents are
                // never used.
                byte[] buff = new byte[getDeviceInfo().getImageSizeInBytes()];
                if (readWithOffset) {
                    read = currentImageStream.read(buff, bytes);
                } else {
                    read = currentImageStream.read(buff, 0, bytes);
                }
            }
            // Records the count actually read, not the count requested; with bytes 0 nothing is
            // read and 0 is recorded, and an IOException skips this update.
            getDeviceInfo().setBytesSent(read);
        } catch (final IOException e) {
            ZLogger.e(e.toString());
        }
    }

    /**
     * True when bit 0x800 is clear, e.g. 0x0001 gives true and 0x0801 gives false.
     */
    public boolean checkPacketFlag(int flags) {
        return (flags & 0x800) == 0;
    }

    /**
     * The state argument is only logged; because it goes through getOrCreateConnection, a
     * connection with the listener attached is created first if none exists.
     */
    public void terminateConnection(int state) {
        ZLogger.d(TAG, String.format("terminateConnection, error = 0x%04X", state));
        getOrCreateConnection().disconnect();
    }

    @Override
    public void initialize() {
        super.initialize();
        progressInfo = new DfuProgressInfo();
        ackReceived = false;
        deviceInfo = new OtaDeviceInfo(2);

        inEndpointAddr = getConfig().getUsbEndPointInAddr();
        outEndpointAddr = getConfig().getUsbEndPointOutAddr();
        getOrCreateConnection();
    }

    @Override
    public int prepareConnection() {
        // The listener is attached again only when the superclass preparation returns 0; any other
        // result is returned unchanged.
        int state = super.prepareConnection();
        if (state == 0) {
            getOrCreateConnection().setListener(packetListener);
        }

        return state;
    }

    /**
     * Reflects only the abort flag, so it stays true after a failure that was not an abort.
     */
    public boolean isRunning() {
        return !userAborted;
    }

    /**
     * Treats states 0 and 1280 as already disconnected. It reads the connection field directly, so
     * unlike terminateConnection it never creates one. With a connection it moves to 1024,
     * disconnects and releases resources; without one it only sets state 0.
     */
    public void disconnect2() {
        final int state = this.mConnectionState;
        if (state == 0 || state == 1280) {
            ZLogger.d(TAG, "already disconnect");
            return;
        }
        if (connection != null) {
            setState(1024);
            ZLogger.d(TAG, "disconnect()");
            connection.disconnect();
            releaseResources();
        } else {
            ZLogger.d(TAG, "gatt == null");
            setState(0);
        }
    }

    public DfuProgressInfo getProgressInfo() {
        // Created lazily because the listener reports progress through this getter, which
        // therefore never returns null.
        if (progressInfo == null) {
            progressInfo = new DfuProgressInfo();
        }
        return progressInfo;
    }

    /**
     * Creates the connection once and attaches the listener; later calls return the same object,
     * so every connect and write shares it.
     */
    public UsbConnection getOrCreateConnection() {
        if (connection == null) {
            connection = UsbConnection.create(context);
            connection.setListener(packetListener);
        }

        return connection;
    }

    /**
     * Makes the image at the device's next file index current and the one after it next. It needs
     * pendingImageStreams to hold at least maxFileCount entries, which loadImageFiles ensures by
     * taking the count from the list size.
     */
    public void selectImageFile() {
        int maxFileCount = getDeviceInfo().getMaxFileCount();

        // 1. get mCurrentUploadImageFileIndex
        int index = getDeviceInfo().getNextFileIndex();
        // An out-of-range index falls back to the first image, e.g. with 3 files an index of 5 or
        // -1 becomes 0.
        if (index < 0 || index >= maxFileCount) {
            ZLogger.d("invalid mCurrentUploadImageFileIndex: " + index + ", reset to 0");
            index = 0;
        }
        getDeviceInfo().setCurrentFileIndex(index);
        getProgressInfo().setCurrentFileIndex(index);

        // 2. assign the current image stream
        currentImageStream = pendingImageStreams.get(index);
        // A null entry leaves the device and progress info holding their previous image values,
        // while the next stream is still chosen below.
        if (currentImageStream != null) {
            ZLogger.d(String.format("mCurBinInputStream's binId=0x%04X",
                    currentImageStream.getBinId()));

            getDeviceInfo().initialize(
                    currentImageStream.getImageId(),
                    currentImageStream.getImageVersion(),
                    currentImageStream.remainSizeInBytes(),
                    getConfig().isThroughputEnabled());

            getProgressInfo().initialize(
                    currentImageStream.getImageId(),
                    currentImageStream.getImageVersion(),
                    currentImageStream.remainSizeInBytes(),
                    getConfig().isThroughputEnabled());
        } else {
            ZLogger.w("mCurBinInputStream == null");
        }

        // 3. set the stream for the next file
        int indexNext = index + 1;
        // The last image has no successor: with 3 files and index 2, indexNext is 3 and
        // nextImageStream becomes null.
        if (indexNext < maxFileCount) {
            nextImageStream = pendingImageStreams.get(indexNext);
        } else {
            nextImageStream = null;
        }
    }

    /**
     * Loads every image stream from the configured file, records their count in the device and
     * progress info, and selects the current and next image. Throws DfuException 4097 when the
     * loader returns null or an empty list.
     */
    public void loadImageFiles() throws DfuException {
        setInputStream(currentImageStream);
        // Section size, version and bank checks are off for this load; only the IC check follows
        // the config.
        LoadParams mLoadParams = new LoadParams.Builder()
                .setPrimaryIcType(getConfig().getPrimaryIcType())
                .fileLocation(getConfig().getFileLocation())
                .setFilePath(filePath)
                .setFileSuffix(getConfig().getFileSuffix())
                .with(context)
                .setFileIndicator(fileIndicator)
                .setIcCheckEnabled(getConfig().isIcCheckEnabled())
                .setSectionSizeCheckEnabled(false)
                .setVersionCheckEnabled(false)
                .setBankCheckEnabled(false)
                .build();
        pendingImageStreams = ImageFileLoader.loadImageFile(mLoadParams);

        List<BaseBinInputStream> streams = pendingImageStreams;
        if (streams == null || streams.size() <= 0) {
            ZLogger.w("pendingImageInputStreams == null || pendingImageInputStreams.size() <= 0");
            throw new DfuException("laod image file error", 4097);
        }

        getDeviceInfo().setMaxFileCount(pendingImageStreams.size());
        getProgressInfo().setMaxFileCount(pendingImageStreams.size());

        selectImageFile();
    }

    /**
     * Passes the shared progress object to the callback's USB progress hook; without a callback
     * the update is only logged.
     */
    public void notifyProgress() {
        if (threadCallback != null) {
            threadCallback.onUsbProgressChanged(getProgressInfo());
        } else {
            ZLogger.d("no ThreadCallback registed ");
        }
    }
}
