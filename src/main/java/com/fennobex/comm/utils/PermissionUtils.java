/*
 * Checks a single permission and, when it is missing, asks for it with request code 2, kept apart
 * from AppTools' code 1. False means only that the request was made; the answer comes later to the
 * activity's onRequestPermissionsResult.
 */
package com.fennobex.comm.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 单项权限申请
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 2;

    /** 已授予返回 true；否则发起申请并返回 false */
    public static boolean applyPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }
}
