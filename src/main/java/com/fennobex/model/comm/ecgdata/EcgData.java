/*
 * Loads the native library when the class loads and exposes the ECG sampling frequency through a
 * native static method.
 */
package com.fennobex.model.comm.ecgdata;

/** 
*类名：EcgData
*类功能：获取设备采样频率
*/
public class EcgData {

	private static int ECG_SAMP_FREQ;
	static {
		System.loadLibrary("CheckEcg");
	}

	public static native int getEcgSampleFreq();

	private static EcgData mEcgData = null;

	private String TAG = this.getClass().getName();

	public EcgData() {
	}

	public EcgData(int value) {
	}
}
