/*
 * Runtime-permission helper for one activity. requestPermission keeps the callback and asks the
 * system only for permissions not yet granted. The activity must forward its own
 * onRequestPermissionsResult here. That method sorts the results and calls exactly one of the
 * three callback methods. A new request replaces the stored callback.
 */
package com.fennobex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：requestPermission 申请尚未授予的权限，结果由 onRequestPermissionsResult 交回回调
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 0x51;

    private final Activity activity;
    private RequestPermission callback;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public void requestPermission(RequestPermission callback, String... permissions) {
        this.callback = callback;
        List<String> needed = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        // When everything is already granted, success is reported at once and no system dialog
        // appears.
        if (needed.isEmpty()) {
            callback.onRequestPermissionSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying another request code are ignored, and so is a result that arrives
        // before any request.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> neverAgain = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A denied permission for which no rationale should be shown is counted as "never
                // ask again".
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAgain.add(permissions[i]);
                }
            }
        }
        // Example: camera granted and storage denied with never-ask yields
        // onRequestPermissionFailureWithAskNeverAgain([storage]). Never-again takes precedence and
        // receives only that subset. Empty results, as from an interrupted request, end in
        // onRequestPermissionFailure with an empty list.
        if (grantResults.length > 0 && denied.isEmpty()) {
            callback.onRequestPermissionSuccess();
        } else if (!neverAgain.isEmpty()) {
            callback.onRequestPermissionFailureWithAskNeverAgain(neverAgain);
        } else {
            callback.onRequestPermissionFailure(denied);
        }
    }
}
