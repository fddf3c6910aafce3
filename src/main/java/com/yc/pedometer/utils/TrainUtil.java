/*
 * Converts binary-digit strings to byte arrays of 0/1 digits and back to integers. It also counts
 * the days of a date range that fall on weekdays flagged in a seven-entry array, where index 6 - w
 * holds weekday w (0 = Sunday).
 */
package com.yc.pedometer.utils;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainUtil {
    private Context mContext;
    private static TrainUtil instance = null;


    /**
     * The first call's context is kept; later calls return that same instance and ignore the
     * context they pass.
     */
    public static TrainUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TrainUtil(context);
        }
        return instance;
    }


    public TrainUtil(Context context) {
        this.mContext = context;
    }

    public static void printLog(String str) {
        String TAG = "TrainUtil";
        Log.d(TAG, str);
    }


    /**
     * Right-aligns at most seven digits and zero-fills the front: "101" gives start 4 and
     * [0,0,0,0,1,0,1].
     */
    public static byte[] byte2String(String str) {
        byte[] temp = new byte[7];
        int start = 7 - str.length();
        for (int i = start; i < temp.length; i++) {
            temp[i] = (byte) parse(str.substring(i - start, i - start + 1));
        }
        return temp;
    }

    /**
     * Reverses the digits, so index 0 holds the last character: "110" gives [0,1,1].
     */
    public static byte[] byte2String2(String str) {
        byte[] temp = new byte[str.length()];
        int start = str.length();
        for (int i = 0; i < temp.length; i++) {
            temp[i] = (byte) parse(str.substring(start - i - 1, start - i));
        }
        return temp;
    }

    /**
     * Reads a binary string as an int. At exactly 32 characters the first character is not read,
     * and the remaining 31 bits v yield v - 2^31 through wrapping arithmetic, so 32 ones give -1.
     */
    public static int parse(String data) {
        if (32 == data.length()) {
            return -(Integer.parseInt("-" + data.substring(1), 2) + Integer.MAX_VALUE + 1);
        } else {
            return Integer.parseInt(data, 2);
        }
    }

    /**
     * Reads the entries as binary digits with the first entry most significant: [1,0,1] gives 4 +
     * 0 + 1 = 5.
     */
    public static final int bytes2HexString(byte[] mtu) {
        int ret = 0;
        for (int i = 0; i < mtu.length; i++) {
            ret += mtu[i] * (int) Math.pow(2, mtu.length - i - 1);
        }
        return ret;
    }



    /**
     * Counts flagged days in three parts: the partial first week (start weekday to Saturday), the
     * whole weeks between at dateCount each, and the partial last week (Sunday to end weekday). A
     * Sunday start is counted as a whole week. With every flag set, a Wednesday start and a
     * Tuesday end 13 days later give startWeek 4, days 14 - 4 - 3 = 7 (one week), endWeek 3, total
     * 14.
     */
    public static int cycleDaysCount(String startTime, String endTime, byte[] cycleByte) throws ParseException {

        int totalDays = 0;
        int startWeek = 0;
        int endWeek = 0;

        int dateCount = 0;

        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date d1 = formatDate.parse(startTime);
        Date d2 = formatDate.parse(endTime);

        // Rounding absorbs a 23- or 25-hour day when the range crosses a daylight-saving change.
        long daysBetween = Math.round((d2.getTime() - d1.getTime()) / (60 * 60 * 24 * 1000.0));

        int startWeekDay = d1.getDay();
        int endWeekDay = d2.getDay();

        printLog(" startDay =" + startWeekDay + ",endDay =" + endWeekDay);

        for (int i = 0; i < cycleByte.length; i++) {
            printLog("cycleByte[" + i + "] =" + cycleByte[i]);
            if (cycleByte[i] == 1) {
                dateCount++;
            }
        }

        if (startWeekDay == 0) {
            startWeek = 0;
        } else {
            for (int i = startWeekDay; i < startWeekDay + cycleByte.length - startWeekDay; i++) {
                printLog("cycleByte[" + (6 - i) + "] =" + cycleByte[6 - i]);
                if (cycleByte[6 - i] == 1) {
                    startWeek++;
                    printLog("startWeek =" + startWeek);
                }
            }
        }

        if (endWeekDay == 6) {
            endWeek = dateCount;
        } else {
            for (int i = 0; i <= endWeekDay; i++) {
                printLog("cycleByte[" + (6 - i) + "] =" + cycleByte[6 - i]);
                if (cycleByte[6 - i] == 1) {
                    endWeek++;
                    printLog("endWeek =" + endWeek);
                }
            }
        }


        printLog(" startWeek =" + startWeek + ",endWeek =" + endWeek);

        if (startWeekDay == 0) {
            int days = (int) daysBetween + 1 - (endWeekDay + 1);
            int weeks = days / 7;
            totalDays = endWeek + (weeks * dateCount);
            printLog("完整星期的天数 =" + days);
        } else {
            int days = (int) daysBetween + 1 - (7 - startWeekDay) - (endWeekDay + 1);
            int weeks = days / 7;
            totalDays = startWeek + endWeek + (weeks * dateCount);
            printLog("完整星期的天数 =" + days);
        }
        return totalDays;
    }

}
