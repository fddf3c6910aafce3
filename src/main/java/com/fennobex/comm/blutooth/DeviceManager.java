/*
 * Persists Bluetooth device settings through MyPreference in separate preference groups. prekey
 * holds device addresses and the ECG device type, prekey_number holds device numbers, "Device"
 * holds the LED status, and ssBLE holds a BLE address and type. Every method is a single read or
 * write with nothing cached, so separate instances see the same stored values.
 */
package com.fennobex.comm.blutooth;

import android.annotation.SuppressLint;

import com.fennobex.comm.preference.MyPreference;

public class DeviceManager {
	public static final String Device_Blood = "blood";
	public static final String Device_Ecg = "ecg";
	private MyPreference mPreManager;

	public DeviceManager() {
		mPreManager = new MyPreference();

	}

	private final String prekey = "BluetoothDevice";
	private final String preaddr = "BluetoothDeviceAddr";
	private final String prekey_number = "BluetoothDeviceNumber";
	public static final String Device_Type = "device_type";
	/**
	 * Key under prekey from which HeartBluetoothThreadBle reads the address of the ECG device it
	 * connects to.
	 */
	public static final String Device_Ecg_Addr="ecg_addr";

	/**
	 * 类型，心电为ecg，血压为blod
	 * 
	 * @param key
	 */
	@SuppressLint("NewApi")
	public void saveBluetoothDevice(String value, String key) {
		// Parameters arrive as value then key, but are handed to saveData as group, key, value.
		mPreManager.saveData(prekey, key, value);

	}

	/**
	 * 类型，心电、血压为编号，注册为地址
	 * 
	 * @param key
	 */
	public void saveBluetoothDeviceTerNumber(String value, String key) {
		mPreManager.saveData(prekey_number, key, value);
	}

	public void deleteBluetoothDevice(String key) {
		mPreManager.removeKryFromPreference(prekey, key);
	}

	public String readBluetoothDevice(String key) {
		return mPreManager.readData(prekey, key);
	}

	/**
	 * Stored in the prekey group alongside the device addresses, so calling saveBluetoothDevice
	 * with this key would overwrite it.
	 */
	private final String pre_key_ecg_device_type = "ecg_device_type";

	public int readEcgDeviceType() {

		return mPreManager.readIntData(prekey, pre_key_ecg_device_type);
	}

	private void saveEcgDeviceType(int type) {
		mPreManager.saveData(prekey, pre_key_ecg_device_type, type);
	}

	public String readBluetoothDeviceTerNumber(String key) {
		return mPreManager.readData(prekey_number, key);
	}

	public void setDeviceLedStatus(boolean turned) {
		mPreManager.saveData("Device", "LightStatus", turned);
	}

	public boolean getDeviceLedStatus() {
		return mPreManager.readBooleanData("Device", "LightStatus");
	}

	private final String ssBLE = "ssBluetoothDeviceBle";
	private final String ssBLE_device_addr = "ssBluetoothDeviceBle_device_address";
	private final String ssBLE_device_type = "ssBluetoothDeviceBle_device_type";

	public String readSsBluetoothBLEDevice() {
		return mPreManager.readData(ssBLE, ssBLE_device_addr);
	}

	public int readSsBluetoothBLEDeviceType() {
		return mPreManager.readIntData(ssBLE, ssBLE_device_type);
	}

	public void saveSsBluetoothBLEDevice(String address) {
		mPreManager.saveData(ssBLE, ssBLE_device_addr, address);
	}

	public void saveSsBluetoothBLEDeviceType(int deviceType) {
		mPreManager.saveData(ssBLE, ssBLE_device_type, deviceType);
	}
}
