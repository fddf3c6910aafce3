/*
 * Reads the device's ANDROID_ID setting and this app's installed versionCode. The versionCode is
 * looked up for the app's own package name with flags 0, and is 0 when the package manager does
 * not find it.
 */
package com.fennobex.comm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 已安装版本号，取不到时为0 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
