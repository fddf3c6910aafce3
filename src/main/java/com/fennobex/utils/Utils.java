/*
 * Click throttle shared by the whole app. lastClickTime is static, so every caller uses the same
 * one-second window.
 */
package com.fennobex.utils;

/**
 * 通用工具
 */
public class Utils {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /** 防止快速重复点击：距上次放行超过1秒返回true */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Calls at 0, 500 and 1200 ms return true, false, true. Only an accepted call moves the
        // window.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
