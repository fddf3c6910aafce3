/*
 * Stand-in for Realtek's firmware-update SDK class com.realsil.sdk.core.logger.ZLogger, which no registry serves; written from the callers in
 * com.realsil.sdk.dfu (GattDfuTask, UsbDfuController), with only the members they call. It writes to android.util.Log.
 */
package com.realsil.sdk.core.logger;

import android.util.Log;

public class ZLogger {
    private static final String TAG = "ZLogger";

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }
    public static void v(boolean enabled, String msg) { if (enabled) v(msg); }
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void d(boolean enabled, String msg) { if (enabled) d(msg); }
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void i(boolean enabled, String msg) { if (enabled) i(msg); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void w(boolean enabled, String msg) { if (enabled) w(msg); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void e(boolean enabled, String msg) { if (enabled) e(msg); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
