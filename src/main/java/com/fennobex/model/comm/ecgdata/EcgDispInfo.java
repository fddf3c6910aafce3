/*
 * Process-wide static state for the live ECG display, shared between callers through static
 * fields: posture, step and distance totals, calories, rates and the alarm count.
 */
package com.fennobex.model.comm.ecgdata;

/**
 *  类名：EcgDispInfo
 */
public class EcgDispInfo {
    public static int attitudes=0;                   // 移动姿态
    public static float totalsteps=0;                // 总数
    public static float totalDistance;               // 公里数
    public static float calorie;                     // 卡路里
    public static int mSteps=0;
    public static int mStepFre=0; 
    public static int mSport =0;                       // 1-5 level
    
    public static long mStepsChangeTime;

    
    public static String starttime="";
    public static int alarmTimes=0;
    public static int mBreateRate=0;
    public static int heartrate=0;

    
    /**
     * Resets most of the fields, but mSteps and mStepsChangeTime keep their values across a reset.
     */
    public static void reset() {
        alarmTimes=0;
        starttime="";
        heartrate = 0;
        mBreateRate = 0;
        mStepFre = 0;
        mSport = 0;
        attitudes=0;
        totalsteps=0;
        totalDistance=0f;
        calorie=0f;
    }
}
