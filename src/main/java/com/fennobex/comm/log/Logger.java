/*
 * Debug and info logging under its own tag "fennobex-device", with null messages written as
 * "null".
 */
package com.fennobex.comm.log;

import android.util.Log;

/**
 * 设备通信日志
 */
public class Logger {

    private static final String TAG = "fennobex-device";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
