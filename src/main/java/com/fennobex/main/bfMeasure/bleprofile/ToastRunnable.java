/*
 * Shows a short toast with the string resource id in message, using activity as its context.
 */
package com.fennobex.main.bfMeasure.bleprofile;

import android.widget.Toast;

/**
 * 类简述：在界面上显示 Toast 提示的 Runnable
 */
class ToastRunnable implements Runnable {

	BleProfileServiceReadyActivity activity;
	int message;

	@Override
	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

}
