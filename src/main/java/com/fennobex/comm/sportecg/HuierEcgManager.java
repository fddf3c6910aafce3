/*
 * Owns one instance of each phase manager and fans every incoming heart rate and data packet out
 * to them, so each phase decides from its own state whether a reading counts. addNewHr drops
 * readings below 30 or above 300 steps, forwards the rest, then classifies the reading against the
 * targets loaded by iniPrescription and reports a type string through UpdateSportTypeContact. The
 * session start time is created lazily by getMeasureTime and can be replaced by setMeasureTime.
 * stopRecord updates App's sport and pause flags and stops three phases manually.
 */
package com.fennobex.comm.sportecg;

import android.text.TextUtils;

import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;

public class HuierEcgManager {

    private String startTime;
    /**
     * Built without a host reference, unlike the other phases, and neither addNewHr nor
     * saveDataToFile feeds it.
     */
    private RestingEcgMeasureManager mRestingEcgManager = new RestingEcgMeasureManager();

    private WarmUpEcgManager mWarmUpEcgManager;
    private AfterSportEcgMeasureManager mAfterSportEcgManager;
    private SportEcgManager mSportEcgManager;
    private BeforeSportQuietEcgManager mBeforeSportQuietEcgManager;
    private HeartRecoveryRateMeasureManager mHeartRecoveryRateMeasureManager;
    private TotalSportEcgManager mTotalSportEcgManager;
    private final int MIN_HR = 30;
    /**
     * All zero until iniPrescription runs; e.g. with every value zero, any positive step count
     * takes the third branch of the classification through hr > maxHr.
     */
    private int minTargetHr, maxTargetHr, reqstepfreqMin, reqstepfreqMax;
    private int maxHr;

    private UpdateSportTypeContact updateSportTypeContact;

    public HuierEcgManager() {
        minTargetHr = 0;
        maxTargetHr = 0;
        mAfterSportEcgManager = new AfterSportEcgMeasureManager(this);
        mWarmUpEcgManager = new WarmUpEcgManager(this);
        mSportEcgManager = new SportEcgManager(this);
        mBeforeSportQuietEcgManager = new BeforeSportQuietEcgManager(this);
        mHeartRecoveryRateMeasureManager = new HeartRecoveryRateMeasureManager(
                this);
        mTotalSportEcgManager = new TotalSportEcgManager(this);
    }

    /**
     * Copies the stored prescription; call it before relying on classification and again after new
     * targets are saved, since the fields are not refreshed otherwise.
     */
    public void iniPrescription() {
        minTargetHr = HuierPrescriptionManager.getMinTargetHr();
        maxTargetHr = HuierPrescriptionManager.getMaxTargetHr();
        reqstepfreqMin = HuierPrescriptionManager.getMinStepFreq();
        reqstepfreqMax = HuierPrescriptionManager.getMaxStepFreq();
        maxHr = HuierPrescriptionManager.getMaxHr();
    }

    /**
     * Stamps the current time on the first call and returns the same string after that;
     * setMeasureTime with an empty string makes the next call stamp a new time.
     */
    public String getMeasureTime() {
        if (TextUtils.isEmpty(startTime))
            startTime = AppTools.getCurretnTime();
        return startTime;
    }

    public void setUpdateSportTypeContact(UpdateSportTypeContact contact) {
        updateSportTypeContact = contact;
    }

    public void setMeasureTime(String time) {
        startTime = time;
    }

    public WarmUpEcgManager getWarmUpEcgManager() {
        return mWarmUpEcgManager;
    }

    public BeforeSportQuietEcgManager getBeforeSportQuiertEcgManager() {
        return mBeforeSportQuietEcgManager;
    }

    public SportEcgManager getSportEcgManager() {
        return mSportEcgManager;
    }

    public AfterSportEcgMeasureManager getAfterSportEcgManager() {
        return mAfterSportEcgManager;
    }

    public HeartRecoveryRateMeasureManager getHeartRecoveryRateManager() {
        return mHeartRecoveryRateMeasureManager;
    }

    public TotalSportEcgManager getmTotalSportEcgManager() {
        return mTotalSportEcgManager;
    }

    /**
     * Stops the warm-up, sport and after-sport phases; the before-sport quiet, heart-recovery and
     * total phases are not stopped here.
     */
    public void stopRecord() {
        App.getInstance().onSport = false;
        App.getInstance().onPause = true;
        mWarmUpEcgManager.manulStop();
        mSportEcgManager.manulStop();
        mAfterSportEcgManager.manulStop();
    }

    public boolean isSportEcgPause() {
        return App.getInstance().onPause;
    }

    public void addNewHr(int hr, int step, long time) {
        // Filtered readings reach no phase and no classification; e.g. hr 29 is dropped and hr 30
        // passes.
        if (hr < MIN_HR || step > 300)
            return;
        mWarmUpEcgManager.addNewHr(hr, step, time);
        mAfterSportEcgManager.addNewHr(hr, step);
        mSportEcgManager.addNewHr(hr, step, time);
        mBeforeSportQuietEcgManager.addNewHr(hr, step, time);
        mHeartRecoveryRateMeasureManager.addNewHr(hr, step);

        if (updateSportTypeContact != null) {
            // The checks run in order: zero steps means still; a low heart rate with low cadence
            // means too slow; low cadence with the heart rate outside the target range, or any
            // heart rate above maxHr, splits on maxHr; everything else counts as suitable.
            if (step == 0) {
                updateSportTypeContact.updateSportType("jingzhi");
            } else if (hr < minTargetHr && step < reqstepfreqMin) {
                updateSportTypeContact.updateSportType("guoman");
            } else if (((step < reqstepfreqMin) && (!(hr >= minTargetHr && hr <= maxTargetHr))) || hr > maxHr) {
                // This branch is reached only when hr is above maxHr or, with low cadence, above
                // maxTargetHr, because hr below the target range was taken earlier, so one of the
                // two calls always fires; e.g. targets 100 to 140 and maxHr 180 with low cadence:
                // hr 150 takes the first call, hr 190 the second.
                if (hr <= maxHr && hr > maxTargetHr) {
                    updateSportTypeContact.updateSportType("guokuai");
                } else if (hr > maxHr) {
                    updateSportTypeContact.updateSportType("weixian");
                }
            } else {
                updateSportTypeContact.updateSportType("shizhong");
            }
        }


    }

    /**
     * Forwards only to the before-sport quiet phase.
     */
    public void saveHexDataToFile(byte[] msg, int len) {
        if (mBeforeSportQuietEcgManager != null)
            mBeforeSportQuietEcgManager.saveDataToFile(msg, len);
    }

    /**
     * Forwards to five phases; the heart-recovery and resting managers are not included.
     */
    public void saveDataToFile(byte[] msg, int len) {

        if (mAfterSportEcgManager != null)
            mAfterSportEcgManager.saveDataToFile(msg, len);
        if (mWarmUpEcgManager != null)
            mWarmUpEcgManager.saveDataToFile(msg, len);
        if (mSportEcgManager != null)
            mSportEcgManager.saveDataToFile(msg, len);
        if (mBeforeSportQuietEcgManager != null)
            mBeforeSportQuietEcgManager.saveDataToFile(msg, len);
        if (mTotalSportEcgManager != null)
            mTotalSportEcgManager.saveDataToFile(msg, len);
    }

    public RestingEcgMeasureManager getRestingEcgMeasureManager() {
        return mRestingEcgManager;
    }

    /**
     * Receives one type string for each reading that passes the filter, once a contact is set.
     */
    public static interface UpdateSportTypeContact {
        void updateSportType(String type);
    }
}
