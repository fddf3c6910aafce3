/* Stand-in for the Umeng common SDK's UMConfigure (push/analytics set-up): keeps the app key and log switch. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;
    private static String appKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
        if (logEnabled) {
            Log.i("UMConfigure", "init " + appkey + " channel " + channel + " device type " + deviceType);
        }
    }

    public static String getAppKey() {
        return appKey;
    }
}
