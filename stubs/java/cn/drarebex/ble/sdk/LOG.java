/*
 * Stand-in for the scale SDK's log helper (cn.drarebex.ble.sdk.LOG), which no registry serves: it writes to
 * android.util.Log.
 */
package cn.drarebex.ble.sdk;

import android.util.Log;

public class LOG {

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
