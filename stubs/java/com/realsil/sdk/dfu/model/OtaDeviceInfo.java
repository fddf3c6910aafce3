/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.model.OtaDeviceInfo, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. The device-info layout parseX0000 reads is this stand-in's own: [0] ic type, [1] OTA version, [2] flags (bit 0 AES, bit 1 AES on every block, bit 2 buffer check, bits 4-5 update mechanism), [3] temp buffer size in 4 KB units, [4..5] max buffer-check size (little-endian).
 */
package com.realsil.sdk.dfu.model;

import java.util.Arrays;

public class OtaDeviceInfo {
    public int icType, otaTempBufferSize, otaVersion, maxBufferchecksize;
    private final int protocolType;
    private int flags, patchVersion, appVersion, patchExtensionVersion;
    private byte[] deviceMac, imageVersionValues;

    public OtaDeviceInfo(int protocolType) {
        this.protocolType = protocolType;
    }

    public void parseX0000(byte[] data) {
        parseX0000(data, 0);
    }

    public void parseX0000(byte[] data, int offset) {
        if (data == null) return;
        int n = data.length - offset;
        if (n > 0) icType = data[offset] & 0xFF;
        if (n > 1) otaVersion = data[offset + 1] & 0xFF;
        if (n > 2) flags = data[offset + 2] & 0xFF;
        if (n > 3) otaTempBufferSize = data[offset + 3] & 0xFF;
        if (n > 5) maxBufferchecksize = (data[offset + 4] & 0xFF) | (data[offset + 5] & 0xFF) << 8;
    }

    public boolean isAesEncryptEnabled() { return (flags & 0x01) != 0; }
    public int getAesEncryptMode() { return (flags >> 1) & 0x01; }
    public boolean isBufferCheckEnabled() { return (flags & 0x04) != 0; }
    public int getUpdateMechanism() { return (flags >> 4) & 0x03; }
    public byte[] getDeviceMac() { return deviceMac; }
    public void setDeviceMac(byte[] mac) { deviceMac = mac; }
    public void setPatchVersion(int v) { patchVersion = v; }
    public void setAppVersion(int v) { appVersion = v; }
    public void setPatchExtensionVersion(int v) { patchExtensionVersion = v; }
    public void setImageVersionValues(byte[] values) { imageVersionValues = values; }

    @Override
    public String toString() {
        return String.format("OtaDeviceInfo(%d): ic=%d ota=%d flags=0x%02X temp=%d check=%d patch=0x%04X app=0x%04X ext=0x%04X images=%s",
                protocolType, icType, otaVersion, flags, otaTempBufferSize, maxBufferchecksize, patchVersion,
                appVersion, patchExtensionVersion, Arrays.toString(imageVersionValues));
    }
}
