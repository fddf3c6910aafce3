package com.fennobex.main.bfMeasure.bleprofile;

/**
 * What a BleManager reports about its link.
 */
public interface BleManagerCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onError(String message, int errorCode);

    void onBondingRequired();

    void onBonded();
}
