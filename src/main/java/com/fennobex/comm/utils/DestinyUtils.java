/*
 * Converts between dp and px with the context's density; dp2px is unrounded, while px2dp rounds to
 * nearest (11px at density 2 gives 6).
 */
package com.fennobex.comm.utils;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DestinyUtils {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
