/*
 * Measures resting heart rate before exercise and, when the average falls in range, creates the
 * session's sport record. startMeasure clears the sum and count, marks recording, clears
 * App.onPause and passes 90 to startMeasure2. addNewHr accumulates non-zero readings once a start
 * time exists. onMeasureFinish computes the average through stopRecord, then reports an error or
 * inserts the record and reports success to the listener.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.utils.App;

public class BeforeSportQuietEcgManager extends HuierEcgDataManager {

    private BeforeSportQuietEcgMeasureListener mMeasureListener;
    private boolean recordStarted = false;

    /**
     * Kept as a long; stopRecord casts the quotient back to int.
     */
    private long sumHr;
    private int avgHr;
    private int hrTimes;
    /**
     * Zero means no reading yet, so the first non-zero reading seeds both extremes; startMeasure
     * does not clear them.
     */
    private int maxHr = 0;
    private int minHr = 0;

    public BeforeSportQuietEcgManager(HuierEcgManager hostManager) {
        super(hostManager);
    }

    public void startMeasure() {
        sumHr = 0;
        hrTimes = 0;
        recordStarted = true;
        App.getInstance().onPause = false;
        startMeasure2(90);

    }

    /**
     * With no readings avgHr becomes 0, which onMeasureFinish treats as out of range; e.g. a sum
     * of 2160 over 30 readings gives 72.
     */
    public void stopRecord() {
        if (hrTimes == 0) {
            avgHr = 0;
        } else {
            avgHr = (int) (sumHr / hrTimes);
        }
        recordStarted = false;
    }

    /**
     * Clears the flag only when a start time exists, and unlike stopRecord leaves avgHr unchanged.
     */
    public void stopRecordManul() {
        if (!TextUtils.isEmpty(getStartTime())) {
            recordStarted = false;
        }

    }

    public boolean isStartRecord() {
        return recordStarted;
    }

    public void addNewHr(int hr, int step, long time) {
        // Zero heart rates are ignored, and so is every reading that arrives before a start time
        // is set.
        if (hr == 0 || TextUtils.isEmpty(getStartTime()))
            return;

        if (maxHr == 0)
            maxHr = hr;
        if (minHr == 0)
            minHr = hr;

        if (maxHr < hr)
            maxHr = hr;
        if (minHr > hr)
            minHr = hr;


        sumHr += hr;
        hrTimes++;
        // Every accepted reading calls timeContinue; this class never calls timePause.
        timeContinue();
    }

    public int getAvgSportHr() {
        return avgHr;
    }

    @Override
    public void saveDataToFile(byte[] msg, int len) {

    }

    private int getAvgHr() {
        return avgHr;
    }

    @Override
    public void onMeasureFinish() {
        stopRecord();
        int hr = getAvgSportHr();
        // The accepted range is 50 to 99 inclusive; e.g. 49 or 100 reports an error and writes
        // nothing.
        if (hr < 50 || hr >= 100) {
            if (mMeasureListener != null) {
                mMeasureListener.onQuietEcgMeasureError();
            }
        } else {
            addNewRecord();
            if (mMeasureListener != null) {
                mMeasureListener.onQuietEcgMeasureOk();
            }
        }
    }

    public void setMeasureListener(
            BeforeSportQuietEcgMeasureListener listener) {
        mMeasureListener = listener;
    }

    /**
     * Takes profile values from the prescription preferences and target heart rates from a fresh
     * SportingTargetEcgManager after iniPrescription. Any row with the same start_time is deleted
     * before the insert, so repeating the measurement replaces the row instead of adding a second
     * one.
     */
    private void addNewRecord() {

        SportingTargetEcgManager mSportingTargetEcgManager = new SportingTargetEcgManager();
        mSportingTargetEcgManager.iniPrescription();

        ContentValues values = new ContentValues();
        values.put("start_time",
                getStartTime());
        values.put("username",
                HuierPrescriptionManager.getUserName());
        values.put("age",
                HuierPrescriptionManager.getAge());
        values.put("minsport",
                HuierPrescriptionManager.getMinTargetHr());
        values.put("targer_stepfreq_max",
                HuierPrescriptionManager.getMaxStepFreq());
        values.put("target_hr_max",
                mSportingTargetEcgManager.getMaxTargetHr());
        values.put("target_hr_min",
                mSportingTargetEcgManager.getMinTargetHr());
        values.put("before_sport_avg_hr",
                getAvgHr());

        SportRecordDb.getInstance()
                .delete("start_time"
                        + "='" + getStartTime() + "'", null);
        SportRecordDb.getInstance().insert(values);
    }

    /**
     * Fired once from onMeasureFinish: Ok after the record is inserted, Error when the average is
     * out of range.
     */
    public static interface BeforeSportQuietEcgMeasureListener {
        public void onQuietEcgMeasureOk();

        public void onQuietEcgMeasureError();
    }
}
