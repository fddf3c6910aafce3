/*
 * Static summary of the current sport session: times, record count, heart-rate bounds and totals.
 */
package com.fennobex.model.comm.sportecg;

/**
 *  类名：SportDIspInfo
 *  类功能：运动数据信息
 */
public class SportDIspInfo {
    public static String startTime="";
    public static String recordTime="";
    public static int recordNum=0;
    public static long timeInterval=0;
    public static int sportMaxHr=0;
    public static int sportMinHr=1000;
    public static int sportAvgHr=0;
    public static float totalCarloies;
    public static float totalDistance;
    public static int totalSteps;
    public static byte sportType;

    /**
     * Leaves sportType untouched, and sets sportMinHr to 0, unlike its starting value of 1000.
     */
    public static void clear() {
        startTime = "";
        recordTime = "";
        recordNum = 0;
        timeInterval = 0;
        sportMaxHr = 0;
        sportMinHr = 0;
        sportAvgHr = 0;
        totalCarloies = 0;
        totalDistance = 0;
        totalSteps = 0;
    }
}
