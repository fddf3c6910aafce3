/*
 * Averages the heart-rate samples added since the last reset and asks for a re-measure when that
 * integer mean falls outside 50 to 100.
 */
package com.fennobex.comm.sportecg;

/**
 * 静息心电测量时相关数据管理类
 */

public class RestingEcgMeasureManager {

    private int sumHr = 0;

    private int hrTimes = 0;

    private final int MAX_HR = 100;

    private final int MIN_HR = 50;

    public void reset() {
        sumHr = 0;
        hrTimes = 0;
    }

    public void addNewHr(int hr) {
        sumHr += hr;
        hrTimes++;
    }

    public int getRestingHr() {
        // With no samples this returns 0, which needReMeasure treats as too low; 149 / 2 truncates
        // to 74.
        return (hrTimes == 0) ? 0 : sumHr / hrTimes;
    }


    //静息心率不在50到100之间时需要重新测量

    public boolean needReMeasure() {
        int restingHr = getRestingHr();
        return restingHr > MAX_HR || restingHr < MIN_HR;
    }
}
