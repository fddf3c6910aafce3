/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. A filter on a device address and/or manufacturer data.
 */
package com.realsil.sdk.core.bluetooth.scanner.compat;

public class CompatScanFilter {
    public final String deviceAddress;
    public final int manufacturerId;
    public final byte[] manufacturerData;

    CompatScanFilter(String deviceAddress, int manufacturerId, byte[] manufacturerData) {
        this.deviceAddress = deviceAddress;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
    }

    public static class Builder {
        private String deviceAddress;
        private int manufacturerId = -1;
        private byte[] manufacturerData;

        public Builder setManufacturerData(int manufacturerId, byte[] data) {
            this.manufacturerId = manufacturerId;
            this.manufacturerData = data;
            return this;
        }

        public Builder setDeviceAddress(String address) {
            this.deviceAddress = address;
            return this;
        }

        public CompatScanFilter build() {
            return new CompatScanFilter(deviceAddress, manufacturerId, manufacturerData);
        }
    }
}
