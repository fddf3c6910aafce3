/*
 * Stores the exercise prescription and user profile through static getters and setters over one
 * MyPreference store named "Prescription", each value under its own key. The phase managers read
 * targets, step frequencies and phase minutes from here when they need them, so a newly saved
 * value takes effect on their next read. needini reports whether a required value still reads as
 * empty or zero, and getRealSportMinutes derives the session's sport length from the leftover and
 * minimum minutes.
 */
package com.fennobex.comm.sportecg;

import android.text.TextUtils;

import com.fennobex.comm.preference.MyPreference;

/**
 * 这里是运动处方
 *
 */
public class HuierPrescriptionManager {
    private static final String PRE_NAME = "Prescription";
    private static final String PRE_KEY_REQ_SPORT_MINUTE = "reqSportMinute";
    private static final String PRE_KEY_REQ_QUIERT_MINUTE = "quiertMinute";
    private static final String PRE_KEY_REQ_WARMUP_MINUTE = "warmupMinute";
    private static final String PRE_KEY_PCT_SPORT_MINUTE = "prescriptionSportMinute";
    private static final String PRE_KEY_REQ_AFTER_SPORT_MINUTE = "sportMinute";
    private static final String PRE_KEY_LEFT_MINUTES = "left_minutes";
    private static final String PRE_KEY_HR_MAX = "maxhr";
    private static final String PRE_KEY_BEFORE_SPORT_QUIERT_HR = "beforesportquiertHr";
    private static final String PRE_KEY_BEFORE_SPORT_QUIERT_MINUTE = "beforesportquiertMinute";
    private static final String PRE_KEY_TAR_HR_MAX = "maxtargethr";
    private static final String PRE_KEY_TAR_HR_MIN = "mintargethr";
    private static final String PRE_KEY_REQSTEPFREQ_MAX = "stepfreq_max";
    private static final String PRE_KEY_REQSTEPFREQ_MIN = "stepfreq_min";
    private static final String PRE_KEY_AGE = "age";
    private static final String PRE_KEY_HEIGHT = "height";
    private static final String PRE_KEY_WEIGHT = "weight";
    private static final String PRE_KEY_USERNAME = "username";
    private static final String PRE_KEY_STEP_MANUL = "calc_step_manul";
    private static final String PRE_KEY_MEASURETIME_NOTICE_SPACE_MINUTE = "measure_notice_space_time";
    private static final String PRE_KEY_ECG_NOTICE_SPACE_MINUTE = "ecg_notice_space_time";
    private static final String PRE_KEY_REQ_MIN_SPORT_MINUTE = "req_min_sport_minutes";

    /**
     * A single instance shared by every static method and backing all keys.
     */
    private static MyPreference myPreference = new MyPreference();

    // 保存运动处方的各阶段分钟数
    public static void savePrescription(int quiertSportMinutes,
                                        int warupMinutes, int afterSportMinutes, int persSporMinute,
                                        int pctSportMinutes) {
        // Parameter order differs from storage: persSporMinute goes to the key read by
        // getSportMinutes, while pctSportMinutes goes to a separate key read by
        // getPctSportMinutes.
        myPreference.saveData(PRE_NAME, PRE_KEY_REQ_SPORT_MINUTE,
                persSporMinute);
        myPreference.saveData(PRE_NAME, PRE_KEY_REQ_WARMUP_MINUTE,
                warupMinutes);
        myPreference.saveData(PRE_NAME, PRE_KEY_REQ_AFTER_SPORT_MINUTE,
                afterSportMinutes);
        myPreference.saveData(PRE_NAME, PRE_KEY_REQ_QUIERT_MINUTE,
                quiertSportMinutes);
        myPreference.saveData(PRE_NAME, PRE_KEY_PCT_SPORT_MINUTE,
                pctSportMinutes);
    }

    /**
     * Maximum first, then minimum; swapping the arguments inverts the target range HuierEcgManager
     * loads in iniPrescription.
     */
    public static void saveTargetHeartRate(int maxHr, int minHr) {
        myPreference.saveData(PRE_NAME, PRE_KEY_TAR_HR_MAX, maxHr);
        myPreference.saveData(PRE_NAME, PRE_KEY_TAR_HR_MIN, minHr);
    }

    public static void saveMaxHr(int maxHr) {
        myPreference.saveData(PRE_NAME, PRE_KEY_HR_MAX, maxHr);

    }

    /**
     * AfterSportEcgMeasureManager reads this as the threshold that decides pause or continue on
     * zero-step readings.
     */
    public static void saveBeforeSportQuietHr(int beforesportquiertHr) {
        myPreference.saveData(PRE_NAME, PRE_KEY_BEFORE_SPORT_QUIERT_HR,
                beforesportquiertHr);

    }

    public static void saveEcgNoticeSpaceMinutes(int minutes) {
        myPreference.saveData(PRE_NAME,
                PRE_KEY_ECG_NOTICE_SPACE_MINUTE, minutes);
    }

    public static void saveMeasureNoticeSpaceMinutes(int minutes) {
        myPreference.saveData(PRE_NAME,
                PRE_KEY_MEASURETIME_NOTICE_SPACE_MINUTE, minutes);
    }

    //最小运动时间
    public static void saveReqMinSportMinutes(int minutes) {
        myPreference.saveData(PRE_NAME,
                PRE_KEY_REQ_MIN_SPORT_MINUTE, minutes);
    }

    /**
     * getRealSportMinutes treats a stored zero as no leftover and falls back to the prescribed
     * sport minutes.
     */
    public static void saveLeftMinutes(int minutes) {
        myPreference.saveData(PRE_NAME, PRE_KEY_LEFT_MINUTES, minutes);
    }

    public static void saveBeforeSportQuiertEcgMinutes(int minutes) {
        myPreference.saveData(PRE_NAME,
                PRE_KEY_BEFORE_SPORT_QUIERT_MINUTE, minutes);
    }

    public static int getBeforeSportQuiertEcgMinutes() {
        return myPreference
                .readIntData(PRE_NAME, PRE_KEY_BEFORE_SPORT_QUIERT_MINUTE);
    }

    public static int getLeftMinutes() {
        return myPreference
                .readIntData(PRE_NAME, PRE_KEY_LEFT_MINUTES);
    }

    /**
     * Maximum first, then minimum, as with saveTargetHeartRate.
     */
    public static void saveTargetStepFreq(int maxSteFreq, int minStepFreq) {

        myPreference.saveData(PRE_NAME, PRE_KEY_REQSTEPFREQ_MAX,
                maxSteFreq);
        myPreference.saveData(PRE_NAME, PRE_KEY_REQSTEPFREQ_MIN,
                minStepFreq);
    }

    /**
     * Height and weight are stored as floats and age as an int; needini treats zero in any of
     * them, or an empty name, as unset.
     */
    public static void saveUserInfo(int age, String userName, float hegiht,
                                    float weight) {
        myPreference.saveData(PRE_NAME, PRE_KEY_AGE, age);
        myPreference.saveData(PRE_NAME, PRE_KEY_USERNAME, userName);
        myPreference.saveData(PRE_NAME, PRE_KEY_HEIGHT, hegiht);
        myPreference.saveData(PRE_NAME, PRE_KEY_WEIGHT, weight);
    }

    public static void saveCalcStepFreqManul(boolean manul) {
        myPreference.saveData(PRE_NAME, PRE_KEY_STEP_MANUL, manul);

    }

    /**
     * Returns true at the first value that reads empty or zero. Warm-up, quiet, percentage, target
     * heart rate and step frequency values are not checked, so they can still be zero when this
     * returns false.
     */
    public static boolean needini() {
        if (TextUtils.isEmpty(getUserName()))
            return true;
        if (getHeight() == 0.0f || getWeight() == 0.0f)
            return true;
        if (getAge() == 0)
            return true;
        if (getSportMinutes() == 0||getAfterSportMinutes() == 0
                ||getSportMinutes() == 0
                ||getMeasureTimeNoticeSpaceMinutes() == 0)
            return true;
        if (getEcgNoticeSpaceMinutes() == 0
                        ||getReqMinSportMinutes() == 0
                        ||getBeforeSportQuiertEcgMinutes() == 0)
            return true;
        return false;

    }

    public static String getUserName() {
        return myPreference.readStringData(PRE_NAME, PRE_KEY_USERNAME);
    }

    public static float getHeight() {
        return myPreference.readFloat(PRE_NAME, PRE_KEY_HEIGHT);
    }

    public static float getWeight() {
        return myPreference.readFloat(PRE_NAME, PRE_KEY_WEIGHT);
    }

    public static int getAge() {
        return myPreference.readIntData(PRE_NAME, PRE_KEY_AGE);
    }

    public static int getSportMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQ_SPORT_MINUTE);
    }

    public static int getPctSportMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_PCT_SPORT_MINUTE);
    }

    public static int getEcgNoticeSpaceMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_ECG_NOTICE_SPACE_MINUTE);
    }

    public static int getMeasureTimeNoticeSpaceMinutes() {
        return myPreference
                .readIntData(PRE_NAME,
                        PRE_KEY_MEASURETIME_NOTICE_SPACE_MINUTE);
    }

    // 剩余时间为0时取处方运动时间，否则不少于最小运动时间
    public static int getRealSportMinutes() {
        // E.g. with a minimum of 20, leftover 10 or 20 gives 20, leftover 30 gives 30, and
        // leftover 0 returns the prescribed sport minutes with no minimum applied.
        int time = getLeftMinutes();
        if (time == 0) {
            time = getSportMinutes();
        } else {
            int reqMinSportMinutes = getReqMinSportMinutes();
            if (time <= reqMinSportMinutes) {
                time = reqMinSportMinutes;
            }
        }
        return time;

    }

    public static int getReqMinSportMinutes() {
        return myPreference
                .readIntData(PRE_NAME, PRE_KEY_REQ_MIN_SPORT_MINUTE);
    }

    public static int getWarmUpMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQ_WARMUP_MINUTE);
    }

    /**
     * AfterSportEcgMeasureManager multiplies this by 60 to get its measurement length.
     */
    public static int getAfterSportMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQ_AFTER_SPORT_MINUTE);
    }

    public static int getQuiertMinutes() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQ_QUIERT_MINUTE);
    }

    /**
     * Loaded by HuierEcgManager.iniPrescription as the upper bound of the in-target range.
     */
    public static int getMaxTargetHr() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_TAR_HR_MAX);
    }

    public static int getMinTargetHr() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_TAR_HR_MIN);
    }

    /**
     * HuierEcgManager takes its last inner classification branch for any heart rate above this
     * value.
     */
    public static int getMaxHr() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_HR_MAX);
    }

    /**
     * Also compared against every zero-step reading in AfterSportEcgMeasureManager.addNewHr.
     */
    public static int getBeforeSportQuietHr() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_BEFORE_SPORT_QUIERT_HR);
    }

    public static int getMaxStepFreq() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQSTEPFREQ_MAX);
    }

    public static int getMinStepFreq() {
        return myPreference.readIntData(PRE_NAME,
                PRE_KEY_REQSTEPFREQ_MIN);
    }

    public static boolean calcStepManul() {
        return myPreference.readBooleanData(PRE_NAME, PRE_KEY_STEP_MANUL);
    }


}
