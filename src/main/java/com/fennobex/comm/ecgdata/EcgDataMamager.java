/*
 * Keeps one shared instance that turns each heart-rate sample into a cadence value and forwards
 * both, with a timestamp, to the HuierEcgManager given through setSportEcgManager. Readings are
 * written to the static fields of EcgDispInfo, so the display state is shared rather than held
 * here; only the step baseline used for cadence lives in this class. setSportEcgManager must be
 * called before putData, putData_wk or getSportMeasureTime, and reset or stopProcess clears the
 * display values, the sport totals and the cadence baseline together.
 */
package com.fennobex.comm.ecgdata;

import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.yc.pedometer.info.SportsModesInfo;

public class EcgDataMamager {
    /**
     * Created eagerly when the class loads, and the private constructor makes getInstance the only
     * way to reach it.
     */
    private final static EcgDataMamager instance = new EcgDataMamager();
    private String TAG = this.getClass().getName();
    private EcgSportCalculator mSportCalculator = new EcgSportCalculator();
    /**
     * Time and step count of the last sample used for cadence; a time of zero means no baseline
     * has been taken yet.
     */
    private long getLastStepTime;
    private int hasStepCount;

    private EcgDataMamager() {

    }

    private HuierEcgManager mSportEcgManager;

    public void setSportEcgManager(HuierEcgManager mSportEcgManager) {
        this.mSportEcgManager = mSportEcgManager;
    }

    public static EcgDataMamager getInstance() {
        return instance;
    }

    public String getSportMeasureTime() {
        return mSportEcgManager.getMeasureTime();
    }

    public EcgSportCalculator getSportCalculator() {
        return mSportCalculator;
    }

    public void reset() {
        EcgDispInfo.reset();
        mSportCalculator.reset();
        hasStepCount = 0;
        getLastStepTime = 0;
    }

    private OnReceiveDataListener mListener;
    private boolean hasRecord = false;

    public void setOnReceiveDataListener(OnReceiveDataListener l) {
        mListener = l;
    }

    public void stopProcess() {
        reset();
    }

    public void manulAlarm() {

    }

    public void stopNormalEcg() {
    }

    /**
     * Clears only the sport display values; heart rate, step count and the cadence baseline keep
     * their current values.
     */
    public void startDynamicEcg() {
        EcgDispInfo.calorie = 0f;
        EcgDispInfo.mStepFre = 0;
        EcgDispInfo.mSport = 0;
        EcgDispInfo.totalDistance = 0;

    }


    /**
     * 使用接口来采集数据
     *
     * @param data
     * @param len
     */
    public void putData(byte[] data, int len) {
        // Heart rate is the second byte read as unsigned, so a byte of -1 becomes 255.
        EcgDispInfo.heartrate = (data[1] & 0xff);

        // mSteps is not set on this path, so cadence uses the step count EcgDispInfo already
        // holds, and while it is zero the previous cadence is passed on.
        if (EcgDispInfo.mSteps != 0) {
            updateStepFre();
        }
        mSportEcgManager.addNewHr(EcgDispInfo.heartrate, EcgDispInfo.mStepFre, System.currentTimeMillis());

    }

    /**
     * 使用接口来采集数据 wk
     *
     * @param data
     */
    public void putData_wk(SportsModesInfo data) {
        EcgDispInfo.heartrate = data.getBleRateReal();
        EcgDispInfo.mSteps = data.getBleStepCount();
        if (EcgDispInfo.mSteps != 0) {
            updateStepFre();
        }
        // Like putData, this path passes the cadence as the second argument.
        mSportEcgManager.addNewHr(EcgDispInfo.heartrate, EcgDispInfo.mStepFre, System.currentTimeMillis());

    }

    /**
     * Cadence is steps per minute since the previous sample, e.g. 10 new steps over 5000 ms gives
     * 10*60000/5000 = 120. The first sample only sets the baseline, and a zero time gap keeps the
     * previous value and baseline.
     */
    private void updateStepFre() {
        long now = System.currentTimeMillis();
        if (getLastStepTime != 0 && now > getLastStepTime) {
            EcgDispInfo.mStepFre = (int) ((EcgDispInfo.mSteps - hasStepCount) * 60 * 1000 / (now - getLastStepTime));
        }
        if (now > getLastStepTime) {
            getLastStepTime = now;
            hasStepCount = EcgDispInfo.mSteps;
        }
    }

    public interface OnReceiveDataListener {
        void onReceiveData(int heartRate, int roundCadence);
    }

}
