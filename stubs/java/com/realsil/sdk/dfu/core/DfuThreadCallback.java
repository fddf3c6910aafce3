/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.core.DfuThreadCallback, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. Callbacks default to no-ops.
 */
package com.realsil.sdk.dfu.core;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public abstract class DfuThreadCallback {
    public void onDeviceInfoChanged(OtaDeviceInfo deviceInfo) {
    }

    public void onError(int error) {
    }

    public void onUsbProgressChanged(DfuProgressInfo progressInfo) {
    }
}
