/*
 * Shows msg as a short toast in the given context.
 */
package com.fennobex.network;

import android.content.Context;
import android.widget.Toast;

/**
 * 网络请求的提示
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
