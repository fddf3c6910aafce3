/*
 * Keeps the latest resting average heart rate as one int in a MyPreference store; EcgQuietActivity
 * writes it when a measurement finishes.
 */
package com.fennobex.main.quietECG;

import com.fennobex.comm.preference.MyPreference;

public class QuietAvgHrManager {

	private static MyPreference mPreference = new MyPreference();
	private static final String key_quiert_hr = "quiert_avg_hr";
	private static final String PRE_NAME = "quiert_avg_hr";

	public static int getAvgHr() {
		return mPreference.readIntData(PRE_NAME, key_quiert_hr);
	}

	public static void saveAvgHr(int heartrate) {
		mPreference.saveData(PRE_NAME, key_quiert_hr, heartrate);
	}
}
