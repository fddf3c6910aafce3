/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.profile.GattProfile, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. The Device Information service and the CCCD are the standard Bluetooth numbers; the OTA service UUID is this stand-in's own.
 */
package com.realsil.sdk.dfu.profile;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;

import java.util.UUID;

public interface GattProfile {
    UUID OTA_SERVICE = BluetoothUuid.fromShortValue(0xD0FF);
    UUID CLIENT_CHARACTERISTIC_CONFIG = BluetoothUuid.fromShortValue(0x2902);

    interface DeviceInfoService {
        UUID SERVICE = BluetoothUuid.fromShortValue(0x180A);
        UUID PNP_ID = BluetoothUuid.fromShortValue(0x2A50);
    }
}
