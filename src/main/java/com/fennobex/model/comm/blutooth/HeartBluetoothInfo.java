/*
 * Shared mutable static fields for the device battery level and its connection flag.
 */
package com.fennobex.model.comm.blutooth;

public class HeartBluetoothInfo{
	public static int device_battery = 5;
	public static byte device_connected;
}
