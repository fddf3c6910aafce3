/*
 * Logs info, debug and error messages under the single tag "fennobex"; a null message is written
 * as "null" through String.valueOf.
 */
package com.fennobex.comm.log;

import android.util.Log;

/**
 * 应用日志，统一标签
 */
public class Logg {

    private static final String TAG = "fennobex";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
