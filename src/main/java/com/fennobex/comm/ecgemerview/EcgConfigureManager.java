/*
 * Persists ECG measurement settings as ints in the preference store named PRE_NAME through
 * MyPreference: the dynamic and normal measure durations, the measure status and the background
 * style. The getters apply defaults and floors where the stored value is too small or zero.
 * EcgBgStyle separately bundles background, grid and trace colours for three styles.
 */
package com.fennobex.comm.ecgemerview;

import com.fennobex.comm.preference.MyPreference;

/**
 * 心电相关的配置
 *
 */

public class EcgConfigureManager {
	
	/**
	 * Lower limits that the duration getters enforce on whatever value is stored.
	 */
	public static final int DYNAMIC_MIN_TIME = 6;
	public static final int NORMAL_MIN_TIME = 60;

	public static final String PRE_NAME = "ecg_measure_time";

	public static final String NORMAL_ECG_TIME = "normal_ecg_time";
	public static final String DYNAMIC_ECG_TIME = "dynamic_ecg_time";
	public static final String PRE_STATUS = "measure_status";
	public static final String ECG_BG_STYLE = "ecg_bg_style";

	public static final int ECG_BG_STYLE1 = 1;
	public static final int ECG_BG_STYLE2 = 2;
	public static final int ECG_BG_STYLE3 = 3;

	public static final int STATUS_OTHER = 1;
	public static final int STATUS_BEFORE_SPORT = 2;
	public static final int STATUS_AFTER_SPORT = 3;
	public static final int STATUS_ON_TRANQUIL = 4;
	public static final int STATUS_ON_NORMAL = 5;
	private MyPreference myPreference = new MyPreference();

	/**
	 * Each constant passes its colours in constructor order: background, grid, then ECG trace.
	 */
	public enum EcgBgStyle {
		STYLE1(0xffffffff, 0xffff8508, 0xff1e10e3),
		STYLE2(0xff000000, 0xff5f3103, 0xff00f800),
		STYLE3(0xffe5f7ff, 0xffbcd3da, 0xff013643);

		public int bgcolor;
		public int gridclolr;
		public int ecgcolor;

		EcgBgStyle(int back, int grid, int ecg) {
			bgcolor = back;
			gridclolr = grid;
			ecgcolor = ecg;
		}
	}

	public void saveDynamicMeasureTime(int time) {
		myPreference.saveData(PRE_NAME, DYNAMIC_ECG_TIME, time);
	}

	public void saveNormalMeasureTime(int time) {
		myPreference.saveData(PRE_NAME, NORMAL_ECG_TIME, time);
	}

	public void saveMeasureStatus(int status) {
		myPreference.saveData(PRE_NAME, PRE_STATUS, status);
	}

	public void saveEcgBGStyle(int bgstyle) {
		myPreference.saveData(PRE_NAME, ECG_BG_STYLE, bgstyle);
	}

	public int getEcgBGStyle() {
		// Unlike the other getters, this one applies no default or floor; the stored value is
		// returned as read.
		return myPreference.readIntData(PRE_NAME, ECG_BG_STYLE);
	}

	public int getDynamicEcgMeasureTime() {
		int time = myPreference.readIntData(PRE_NAME, DYNAMIC_ECG_TIME);
		// Values at or below the minimum are raised to it: a stored 3 returns 6, while a stored 10
		// returns 10.
		return time > DYNAMIC_MIN_TIME ? time : DYNAMIC_MIN_TIME;
	}

	public int getNormalEcgMeasureTime() {
		int time = myPreference.readIntData(PRE_NAME, NORMAL_ECG_TIME);
		// A stored 30 returns 60; only values above 60 pass through unchanged.
		return time > NORMAL_MIN_TIME ? time : NORMAL_MIN_TIME;
	}

	public int getMeasureStatus() {
		int status = myPreference.readIntData(PRE_NAME, PRE_STATUS);
		// A 0 is treated as unset and maps to STATUS_ON_TRANQUIL (4); any other value, even one
		// outside 1 to 5, is returned unchanged.
		return status == 0 ? STATUS_ON_TRANQUIL : status;
	}
}
