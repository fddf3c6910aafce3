/*
 * Converts dip to px with the system density, rounding to nearest.
 */
package com.fennobex.comm.utils;

import android.content.res.Resources;

/**
 * 绘图尺寸换算（按系统屏幕密度）
 */
public class DrawUtil {

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
