/*
 * Formats the current moment in the default time zone. A new SimpleDateFormat is made on each
 * call, so no formatter instance is shared between threads.
 */
package com.fennobex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class DateUtils {

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
