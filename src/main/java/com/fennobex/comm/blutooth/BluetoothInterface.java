/*
 * Callbacks for the three stages of a Bluetooth connection attempt: connecting, success and
 * failure.
 */
package com.fennobex.comm.blutooth;

public interface BluetoothInterface {

	public void onConnecting();

	public void onConnectSucess();

	public void onConnectFailed();

}
