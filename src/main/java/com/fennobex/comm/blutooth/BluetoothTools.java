/*
 * Static helpers for device bonding and for the default Bluetooth adapter. Each call goes straight
 * to the platform adapter with nothing cached, so results reflect its state at the time of the
 * call.
 */
package com.fennobex.comm.blutooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.InvocationTargetException;

public class BluetoothTools {
	public synchronized static boolean createBond(BluetoothDevice btDev)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// createBond is reached by reflection and its Boolean result is unboxed; any lookup or
		// invocation error is thrown to the caller.
		return (Boolean) BluetoothDevice.class.getMethod("createBond").invoke(
				btDev);
	}

	/**
	 * 获取蓝牙适配器的状态
	 */
	public static int getAdapterStatus() {
		return BluetoothAdapter.getDefaultAdapter().getState();
	}

	/**
	 * 启用蓝牙适配器
	 */
	public static void turnOnAdapter() {
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	/**
	 * 停止附近设备搜索
	 */
	public static void cancelDiscovery() {
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

	}

	/**
	 * 附近设备搜索
	 */
	public static void startDiscovery() {
		// Starting only when no scan is running avoids restarting a discovery that is already
		// under way.
		if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

}
