/*
 * Static date helpers that each build a fresh SimpleDateFormat or Calendar with the default locale
 * and time zone. The getters share the private get, which sets a Calendar to the date and reads
 * one field.
 */
package com.fennobex.comm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0.
     */
    private static final String[] WEEK_CN = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String convertDate2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 解析失败返回 null */
    public static Date convertString2Date(String str, String pattern) {
        try {
            // A string whose start matches is accepted even with trailing text, because parse
            // reads only as far as it needs.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 日期的毫秒数 */
    public static long convertString2Long(Date date) {
        return date.getTime();
    }

    /** 加减日期，unit 为 "year"、"month"、"day"、"hour"、"minute" */
    public static Date addDate(Date date, int amount, String unit) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int field;
        if ("year".equals(unit)) {
            field = Calendar.YEAR;
        } else if ("month".equals(unit)) {
            field = Calendar.MONTH;
        } else if ("hour".equals(unit)) {
            field = Calendar.HOUR_OF_DAY;
        } else if ("minute".equals(unit)) {
            field = Calendar.MINUTE;
        } else {
            // Any unit not matched, including "day", null or a misspelling, adds days.
            field = Calendar.DAY_OF_MONTH;
        }
        // Calendar.add clamps overflow, so adding one month to the 31st lands on the last day of a
        // shorter month, and a negative amount subtracts.
        c.add(field, amount);
        return c.getTime();
    }

    /** 当天 yyyy-MM-dd */
    public static String getCurrDate() {
        return convertDate2String(new Date(), "yyyy-MM-dd");
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /** 月份，从0开始 */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    public static String getDayOfWeekCN(Date date) {
        return WEEK_CN[get(date, Calendar.DAY_OF_WEEK) - 1];
    }

    private static int get(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }
}
