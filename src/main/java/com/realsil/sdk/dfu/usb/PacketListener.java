/*
 * Base listener whose empty packet and state hooks subclasses may override.
 */
package com.realsil.sdk.dfu.usb;

public abstract class PacketListener {

    public void onDataReceived(byte[] data) {

    }

    public void onStateChanged(int newState) {

    }
}
