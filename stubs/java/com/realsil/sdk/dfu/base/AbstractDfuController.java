/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.base.AbstractDfuController, which no registry
 * serves; written from its one subclass, UsbDfuController, with only the members it uses: the shared state and
 * locks of a transfer, the images, the configuration and the callback. getDeviceInfo() gives the transfer's
 * bookkeeping (bytes of the current image, file index and count) that UsbDfuController reads through it.
 */
package com.realsil.sdk.dfu.base;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.core.DfuThreadCallback;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

import java.io.IOException;
import java.util.List;

public abstract class AbstractDfuController {
    public static final String TAG = "DfuController";

    public final Object responseLock = new Object(), connectLock = new Object();
    public volatile int mErrorState, mConnectionState;
    public volatile boolean userAborted, packetSent, retryPending, responseReceived, connectDone;
    public byte[] lastResponse;
    public OtaDeviceInfo deviceInfo;
    public BaseBinInputStream currentImageStream, nextImageStream;
    public List<BaseBinInputStream> pendingImageStreams;
    public String filePath;
    public int fileIndicator;
    public Context context;
    public DfuThreadCallback threadCallback;
    public DfuProgressInfo _pendingProgress;
    private final DfuConfig config;
    private final DfuProgressInfo transfer = new DfuProgressInfo();

    public AbstractDfuController(Context context, DfuConfig config, DfuThreadCallback callback) {
        this.context = context;
        this.config = config;
        this.threadCallback = callback;
        this.filePath = config.filePath;
    }

    public void initialize() {
        mErrorState = 0;
        userAborted = false;
    }

    public DfuConfig getConfig() {
        return config;
    }

    public DfuProgressInfo getDeviceInfo() {
        return transfer;
    }

    public void setState(int state) {
        mConnectionState = state;
        ZLogger.d(TAG, String.format("state=0x%04X", state));
    }

    /** 0 when there is a context and a configuration to work with. */
    public int prepareConnection() {
        mErrorState = 0;
        return context != null && config != null ? 0 : 265;
    }

    public void setInputStream(BaseBinInputStream stream) {
        currentImageStream = stream;
    }

    public void releaseResources() {
        if (pendingImageStreams != null) {
            for (BaseBinInputStream in : pendingImageStreams) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        setState(0);
    }
}
