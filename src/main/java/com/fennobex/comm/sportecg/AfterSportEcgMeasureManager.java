/*
 * Tracks heart rate during the after-sport phase of a session. The host HuierEcgManager feeds each
 * reading into addNewHr, which keeps a running average, pauses or continues the inherited timer
 * from the step count and step-change time, and sorts readings by seconds since the first call.
 * startMeasure clears the average and sets App.onAfterSport before starting the inherited
 * measurement. Both onMeasureFinish and manulStop write the stop time and average heart rate into
 * the sport record row keyed by getStartTime, then clear App.onAfterSport.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;

public class AfterSportEcgMeasureManager extends
        HuierEcgDataManager {

    public static final byte HR_RECOVERY_LEVEL1 = 7;
    public static final byte HR_RECOVERY_LEVEL2 = 6;
    public static final byte HR_RECOVERY_LEVEL3 = 4;
    public static final byte HR_RECOVERY_LEVEL4 = 3;
    public static final byte HR_RECOVERY_LEVEL5 = 2;
    /**
     * Holds the last seen EcgDispInfo.mStepsChangeTime; an unchanged value on the next zero-step
     * reading lets the quiet heart rate decide between pause and continue.
     */
    private long lastStepTimes;

    private KrlSportEcgListener mListener;
    private int quiteSumHr = 0;
    private int quiteHrTimes = 0;
    private int sportSumHr = 0;
    private int sportHrTimes = 0;
    /**
     * Wall-clock millis of the first addNewHr after reset; zero means not yet set, so reset makes
     * the next reading restart both windows.
     */
    private long stopSportEcgutc = 0;
    /**
     * Running sum and count over non-zero readings, used only for the stored average; startMeasure
     * clears them but reset does not.
     */
    private int sumHr;
    private int hrCount;

    public AfterSportEcgMeasureManager(HuierEcgManager mHostManager) {
        super(mHostManager);
    }

    public void startMeasure() {
        sumHr = 0;
        hrCount = 0;
        App.getInstance().onAfterSport = true;
        // The prescription's after-sport minutes times 60, e.g. 5 minutes gives 300.
        startMeasure2(HuierPrescriptionManager.getAfterSportMinutes() * 60);
    }


    @Override
    public void saveDataToFile(byte[] msg, int len) {
    }

    public void reset() {
        quiteSumHr = 0;
        quiteHrTimes = 0;
        stopSportEcgutc = 0;
    }

    public void addNewHr(int hr, int step) {
        // Zero heart rates stay out of the average but still reach the timer logic and the window
        // buckets below.
        if (hr != 0) {
            hrCount++;
            sumHr += hr;
        }

        // With zero steps, the timer continues only when the step-change time equals the previous
        // call's and hr is above the stored quiet heart rate; e.g. quiet 70 and hr 85 with no step
        // change continues, hr 65 pauses, and a moved step-change time pauses.
        if (step == 0) {
            if (lastStepTimes == EcgDispInfo.mStepsChangeTime) {
                if (hr <= HuierPrescriptionManager.getBeforeSportQuietHr()) {
                    timePause();
                } else {
                    timeContinue();
                }
            } else {
                timePause();
            }
        } else {
            timeContinue();
        }
        lastStepTimes = EcgDispInfo.mStepsChangeTime;
        if (stopSportEcgutc == 0)
            stopSportEcgutc = System.currentTimeMillis();


        long count = (System.currentTimeMillis() - stopSportEcgutc) / 1000;

        // Seconds since stopSportEcgutc: 0 to 5 feed the sport bucket, 31 to 35 the quiet bucket,
        // and other readings are dropped.
        if (count < 6) {
            sportSumHr += hr;
            sportHrTimes++;
        } else if (count > 30l && count < 36) {
            quiteHrTimes++;
            quiteSumHr += hr;
        }

    }

    @Override
    public void onMeasureFinish() {
        if (mListener != null) {
            mListener.onAfterSportEcgFinish();
        }
        // The listener runs before the database write and the flag clear, so it still sees
        // onAfterSport set.
        updateStopTime();
        App.getInstance().onAfterSport = false;
    }

    @Override
    public void manulStop() {
        // Performs the same write as onMeasureFinish but does not notify the listener.
        updateStopTime();
        App.getInstance().onAfterSport = false;
    }

    public void setAfterSportEcgListener(KrlSportEcgListener listener) {
        mListener = listener;
    }

    private void updateStopTime() {
        ContentValues values = new ContentValues();
        values.put("measure_stoptime",
                AppTools.getCurretnTime());
        // With no non-zero reading the average column is left out of the update rather than
        // dividing by zero.
        if (hrCount != 0)
            values.put("after_sport_avg_hr", sumHr
                    / hrCount);
        // Matches on start_time, the same column BeforeSportQuietEcgManager inserts the session
        // row under.
        SportRecordDb
                .getInstance()
                .update(values,
                        "start_time"
                                + "='" + getStartTime() + "'",
                        null);
    }
}
