/*
 * Static helpers for unsigned byte conversion and a Bluetooth Low Energy check.
 */
package com.fennobex.main.bpMeasure;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class UtilityBase {
	/**
	 * 将无符byte转换成int
	 * 
	 * @param b
	 * @return int
	 */	
	public static int toTenInt(byte b){
		// Reads the byte as unsigned via its two-digit hex form: (byte) 0xF0 gives "f0", then 240;
		// results range from 0 to 255.
		int value = 0;
		String str = "";
		str = getHexStringByByte(b);
		value = Integer.parseInt(str,16);
		return value;
		
	}	
	public static String getHexStringByByte(byte b) {
		return String.format("%02x", b & 0xFF);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean canBle(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
