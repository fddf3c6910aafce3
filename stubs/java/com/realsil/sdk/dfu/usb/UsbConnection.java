/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.dfu.usb.UsbConnection, which no registry serves;
 * written from its caller UsbDfuController, with only the members it calls. It opens the USB device of that name
 * through Android's UsbManager and moves packets (a 4-byte little-endian opcode and the payload, as ResponsePacket
 * reads them) over the bulk endpoints; a reader thread hands what comes in to the listener.
 */
package com.realsil.sdk.dfu.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class UsbConnection {
    private final UsbManager usbManager;
    private PacketListener listener;
    private UsbDeviceConnection connection;
    private UsbEndpoint in, out;
    private Thread reader;

    private UsbConnection(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static UsbConnection create(Context context) {
        return new UsbConnection(context);
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /** 1 when already connected; else 0, the listener hearing 768 (ready) or 0 (no such device). */
    public synchronized int connect(String deviceName, int inEp, int outEp) {
        if (connection != null) return 1;
        UsbDevice device = usbManager == null ? null : usbManager.getDeviceList().get(deviceName);
        if (device != null && usbManager.hasPermission(device)) {
            for (int i = 0; i < device.getInterfaceCount() && connection == null; i++) {
                UsbInterface itf = device.getInterface(i);
                in = out = null;
                for (int e = 0; e < itf.getEndpointCount(); e++) {
                    UsbEndpoint ep = itf.getEndpoint(e);
                    if (ep.getAddress() == inEp) in = ep;
                    if (ep.getAddress() == outEp) out = ep;
                }
                if (in != null && out != null) {
                    connection = usbManager.openDevice(device);
                    if (connection != null && !connection.claimInterface(itf, true)) {
                        connection.close();
                        connection = null;
                    }
                }
            }
        }
        if (connection == null) {
            notifyState(0);
            return 0;
        }
        final UsbDeviceConnection c = connection;
        reader = new Thread(() -> {
            byte[] buf = new byte[in.getMaxPacketSize()];
            while (c == connection) {
                int n = c.bulkTransfer(in, buf, buf.length, 500);
                if (n > 0 && listener != null) listener.onDataReceived(Arrays.copyOf(buf, n));
            }
        }, "UsbConnection");
        reader.start();
        notifyState(768);
        return 0;
    }

    public boolean writePacket(int opcode, byte[] data) {
        int len = data == null ? 0 : data.length;
        byte[] packet = new byte[4 + len];
        for (int i = 0; i < 4; i++) packet[i] = (byte) (opcode >> (8 * i));
        if (len > 0) System.arraycopy(data, 0, packet, 4, len);
        return writePacket(packet, packet.length);
    }

    public synchronized boolean writePacket(byte[] data, int size) {
        return connection != null && connection.bulkTransfer(out, data, size, 3000) == size;
    }

    public synchronized void disconnect() {
        if (connection == null) return;
        connection.close();
        connection = null;
        notifyState(0);
    }

    private void notifyState(int state) {
        if (listener != null) listener.onStateChanged(state);
    }
}
