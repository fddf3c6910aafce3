/*
 * Converts raw heart-rate packets into calls to the HuierEcgManager given through
 * setSportEcgManager, with its own cadence baseline and sport calculator for each instance.
 * Readings are written to the static fields of EcgDispInfo, which every instance shares. putData
 * needs the manager to be set first, and reset clears the display values and the sport totals.
 */
package com.fennobex.comm.ecgdata;

import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;

public class EcgDataMamagerCopy {
    private String TAG = this.getClass().getName();
    private EcgSportCalculator mSportCalculator = new EcgSportCalculator();
    private long getLastStepTime;
    private int hasStepCount;

    /**
     * Public constructor, so each instance keeps a separate step baseline and EcgSportCalculator.
     */
    public EcgDataMamagerCopy() {

    }

    private HuierEcgManager mSportEcgManager;

    public void setSportEcgManager(HuierEcgManager mSportEcgManager) {
        this.mSportEcgManager = mSportEcgManager;
    }

    public String getSportMeasureTime() {
        return mSportEcgManager.getMeasureTime();
    }

    public EcgSportCalculator getSportCalculator() {
        return mSportCalculator;
    }

    /**
     * The step baseline fields are not cleared here, so cadence after a reset is measured from the
     * last sample taken before it.
     */
    public void reset() {
        EcgDispInfo.reset();
        mSportCalculator.reset();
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
        EcgDispInfo.heartrate = (data[1] & 0xff);

        if (EcgDispInfo.mSteps != 0) {
            // Steps per minute since the previous call; the first call only sets the baseline, and a
            // zero time gap keeps the previous value and baseline.
            long now = System.currentTimeMillis();
            if (getLastStepTime != 0 && now > getLastStepTime) {
                // Example: a baseline of 30 steps, 36 steps now and 3000 ms between them give
                // 6*60000/3000 = 120; integer division truncates any remainder.
                EcgDispInfo.mStepFre = (int) ((EcgDispInfo.mSteps - hasStepCount) * 60 * 1000 / (now - getLastStepTime));
            }
            if (now > getLastStepTime) {
                getLastStepTime = now;
                hasStepCount = EcgDispInfo.mSteps;
            }
        }
        mSportEcgManager.addNewHr(EcgDispInfo.heartrate, EcgDispInfo.mStepFre, System.currentTimeMillis());

    }


    public interface OnReceiveDataListener {
        void onReceiveData(int heartRate, int roundCadence);
    }

}
