/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.profile.DfuProfile, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. The UUIDs and the enter-OTA value are this stand-in's own (a DfuConfig gives the ones in use).
 */
package com.realsil.sdk.dfu.profile;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;

import java.util.UUID;

public interface DfuProfile {
    interface DfuService {
        UUID SERVICE = BluetoothUuid.fromShortValue(0xD1FF);
        UUID DATA = BluetoothUuid.fromShortValue(0xD1F1);
        UUID CONTROL_POINT = BluetoothUuid.fromShortValue(0xD1F2);
    }

    interface OtaService {
        UUID ENTER_OTA_MODE = BluetoothUuid.fromShortValue(0xD0F1);
        UUID MAC_ADDRESS = BluetoothUuid.fromShortValue(0xD0F2);
        UUID PATCH_VERSION = BluetoothUuid.fromShortValue(0xD0F3);
        UUID APP_VERSION = BluetoothUuid.fromShortValue(0xD0F4);
        UUID PATCH_EXTENSION_VERSION = BluetoothUuid.fromShortValue(0xD0F5);
        UUID DEVICE_INFO = BluetoothUuid.fromShortValue(0xD0F6);
        byte[] ENTER_OTA_MODE_VALUE = {0x01};
    }
}
