/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.bluetooth.scanner.ScannerParams, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call.
 */
package com.realsil.sdk.core.bluetooth.scanner;

import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;

import java.util.ArrayList;
import java.util.List;

public class ScannerParams {
    public List<CompatScanFilter> scanFilters = new ArrayList<>();
    public String addressFilter;

    public void setScanFilters(List<CompatScanFilter> filters) {
        this.scanFilters = filters;
    }

    public void setAddressFilter(String address) {
        this.addressFilter = address;
    }
}
