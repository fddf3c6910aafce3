/*
 * Computes a heart-recovery figure by comparing the mean heart rate in the first seconds after the
 * first reading with the mean from 26 to 29 seconds later. While App.onAfterSport is set, each
 * addNewHr pauses or continues the inherited timer by step count; every call also sorts the
 * reading by elapsed seconds. onMeasureFinish notifies the listener and writes the result into the
 * sport record row matching getStartTime.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.utils.App;

public class HeartRecoveryRateMeasureManager extends
        HuierEcgDataManager {

    public static final byte HR_RECOVERY_LEVEL1 = 7;
    public static final byte HR_RECOVERY_LEVEL2 = 6;
    public static final byte HR_RECOVERY_LEVEL3 = 4;
    public static final byte HR_RECOVERY_LEVEL4 = 3;
    public static final byte HR_RECOVERY_LEVEL5 = 2;

    private KrlSportEcgListener mListener;
    private int quiteSumHr = 0;
    private int quiteHrTimes = 0;
    private int sportSumHr = 0;
    private int sportHrTimes = 0;
    /**
     * Set on the first addNewHr; reset zeroes it together with both buckets so the windows
     * restart.
     */
    private long stopSportEcgutc = 0;

    public HeartRecoveryRateMeasureManager(HuierEcgManager mHostManager) {
        super(mHostManager);
    }

    public void startMeasure() {
        startMeasure2(30);
    }

    @Override
    public void saveDataToFile(byte[] msg, int len) {
        if (!isStart())
            return;
    }

    public void reset() {
        quiteSumHr = 0;
        quiteHrTimes = 0;
        sportSumHr = 0;
        sportHrTimes = 0;
        stopSportEcgutc = 0;
    }

    public void addNewHr(int hr, int step) {
        // Outside the after-sport phase this method leaves the timer alone.
        if (App.getInstance().onAfterSport && step <= 0) {
            timePause();
        } else if (App.getInstance().onAfterSport && step > 0) {
            timeContinue();
        }

        if (stopSportEcgutc == 0)
            stopSportEcgutc = System.currentTimeMillis();
        long count = (System.currentTimeMillis() - stopSportEcgutc) / 1000;
        // Seconds since the first reading: 0 to 5 feed the sport bucket, 26 to 29 the quiet
        // bucket, and the rest are dropped; zero heart rates are not filtered out.
        if (count < 6) {
            sportSumHr += hr;
            sportHrTimes++;
        } else if (count > 25l && count < 30) {
            quiteHrTimes++;
            quiteSumHr += hr;
        }

    }

    /**
     * Integer mean of each bucket, with an empty bucket counting as 0, and the difference divided
     * by 5; e.g. means 150 and 120 give 6, while an empty quiet bucket with 150 gives 30.
     */
    public int getHeartRecoveryRate() {
        int quietHr = quiteHrTimes != 0 ? quiteSumHr / quiteHrTimes : 0;
        int sportHr = sportHrTimes != 0 ? sportSumHr / sportHrTimes : 0;
        return (sportHr - quietHr) / 5;
    }

    @Override
    public void onMeasureFinish() {
        if (mListener!=null){
            mListener.onHeartRateMeasureFinish();
        }

        // The listener is notified before the result is written.
        updateStopTime();

    }

    public void setAfterSportEcgListener(KrlSportEcgListener listener) {
        mListener = listener;
    }

    private void updateStopTime() {
        ContentValues values = new ContentValues();
        values.put("sport_heart_recovery_rate",
                getHeartRecoveryRate());
        SportRecordDb
                .getInstance()
                .update(values,
                        "start_time"
                                + "='" + getStartTime() + "'",
                        null);
    }
}
