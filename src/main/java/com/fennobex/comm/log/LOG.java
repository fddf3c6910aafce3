/*
 * Static wrappers over android.util.Log that take the tag on each call and any object as the
 * message. String.valueOf turns a null message into "null" and anything else into its toString, so
 * Log never gets null. D and logD both log at debug level, and E and logE both log at error level.
 */
package com.fennobex.comm.log;

import android.util.Log;

/**
 * 带标签的日志
 */
public class LOG {

    public static void D(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void E(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logD(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logI(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logW(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logE(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
