/*
 * Runs one exercise ECG session on top of the inherited measurement timer. startSportEcg fixes the
 * session length and starts timing. When the continueLastSport flag is set, it resumes a crashed
 * session from its SportRecordDb row. Each heart-rate sample goes through addNewHr, which updates
 * the shared SportDIspInfo statistics and passes the sample to a SportingTargetEcgManager; that
 * manager's verdict pauses or resumes the timer. The manager calls back updateStopRecord after
 * each minute record, and stopSportEcg calls it once more, so the session row is rewritten with
 * running totals.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.utils.LogUtil;

/**
 * 功能:运动心电管理类
 */

public class SportEcgManager extends HuierEcgDataManager implements SportingTargetEcgManager.UpdateSportStopTimeContact {

    private KrlSportEcgListener mListener;

    private SportingTargetEcgManager mSportingTargetEcgManager;

    /**
     * Supplies and restores the elapsed measure time in milliseconds. It must be set before
     * startSportEcg, because updateStartSportTime always reads it.
     */
    private OnGetMeasureTimeListener getMeasureTimeListener;

    /**
     * While this is true, addNewHr drops every sample, so heart rate can neither feed the
     * statistics nor restart the paused timer.
     */
    private boolean manulPause = false;

    /**
     * Lets updateStopRecord write the crash markers only on the first call for this instance.
     */
    private boolean isFirstRecord;

    public void iniPrescription() {
        mSportingTargetEcgManager.iniPrescription();
    }

    public SportingTargetEcgManager getmSportingTargetEcgManager() {
        return mSportingTargetEcgManager;
    }

    public void setGetMeasureTimeListener(OnGetMeasureTimeListener getMeasureTimeListener) {
        this.getMeasureTimeListener = getMeasureTimeListener;
    }

    public SportEcgManager(HuierEcgManager ecgManager) {

        super(ecgManager);

        mSportingTargetEcgManager = new SportingTargetEcgManager();
        isFirstRecord = true;
        // Each per-minute record made by the target manager triggers updateStopRecord on this
        // object.
        mSportingTargetEcgManager.setUpdateSportStopTimeContact(this);

    }

    public void startSportEcg() {
        App.getInstance().onSport = true;
        int seconds = HuierPrescriptionManager.getRealSportMinutes() * 60;
        LogUtil.i("获取真实的运动时间   seconds=" + seconds);
        SharedPreferences shareprefence = App.getInstance().getContext().getSharedPreferences("AppCrash",
                Context.MODE_PRIVATE);
        if (shareprefence == null) return;
        boolean continueLastSport = shareprefence.getBoolean("continueLastSport", false);
        if (continueLastSport) {
            // A resumed session runs only the minutes not yet recorded. With 30 prescribed minutes
            // and recordNum 12 it gets (30 - 12) * 60 = 1080 s. A result of zero or less is raised
            // to 60 s.
            seconds = HuierPrescriptionManager.getRealSportMinutes() * 60 - SportDIspInfo.recordNum * 60;
            if (seconds <= 0) {
                seconds = 1 * 60;
            }
            // Reloads the saved average, maximum and minimum heart rate, so the resumed session
            // continues those statistics instead of starting from zero.
            Cursor cursor = SportRecordDb.getInstance().query(null, "start_time='" + getStartTime() + "'", null, null);
            if (cursor.moveToNext()) {
                int sport_avgnhr = cursor.getColumnIndex("sport_avgnhr");
                int sport_maxhr = cursor.getColumnIndex("sport_maxhr");
                int sport_minhr = cursor.getColumnIndex("sport_minhr");
                SportDIspInfo.sportAvgHr = cursor.getInt(sport_avgnhr);
                SportDIspInfo.sportMaxHr = cursor.getInt(sport_maxhr);
                SportDIspInfo.sportMinHr = cursor.getInt(sport_minhr);
                int column_index = cursor.getColumnIndex("sport_warmuptime");
                int warmUpTime = cursor.getInt(column_index);
                // Restores the elapsed measure time as the saved warm-up time plus the recorded
                // minutes, e.g. 300000 + 12 * 60000 = 1020000 ms.
                getMeasureTimeListener.setMeasureTime(warmUpTime + SportDIspInfo.recordNum * 60 * 1000);
            }
            cursor.close();
        }
        // The start time must reach the target manager before iniPrescription, which uses it to
        // find the row whose zone minutes it restores.
        mSportingTargetEcgManager.setStartTime(getStartTime());
        mSportingTargetEcgManager.iniPrescription();
        startMeasure2(seconds);
        // Runs after startMeasure2 and stores the measure time at that moment as sport_warmuptime,
        // alongside the prescription targets.
        updateStartSportTime();
    }

    public void stopSportEcg() {
        mSportingTargetEcgManager.setStop();
        updateStopRecord();
    }

    private void updateStartSportTime() {
        ContentValues values = new ContentValues();
        values.put("maxsport", HuierPrescriptionManager.getMaxTargetHr());
        values.put("minsport", HuierPrescriptionManager.getMinTargetHr());
        values.put("targer_stepfreq_max", HuierPrescriptionManager.getMaxStepFreq());
        values.put("targer_stepfreq_min", HuierPrescriptionManager.getMinStepFreq());
        values.put("start_time", getStartTime());
        values.put("target_hr_max", HuierPrescriptionManager.getMaxTargetHr());
        values.put("target_hr_min", HuierPrescriptionManager.getMinTargetHr());
        values.put("sport_starttime",AppTools.getCurretnTime());
        values.put("sport_warmuptime",getMeasureTimeListener.getMeasureTime());
        // Every SportRecordDb update and query in this class selects the session row by matching
        // start_time to getStartTime().
        SportRecordDb.getInstance().update(values, "start_time='" + getStartTime() + "'", null);
    }

    public void updateSportStopTime() {
        double lessThanTargetHrMinutes = mSportingTargetEcgManager.getLessThanTargetHrMinutes();
        mSportingTargetEcgManager.getreachTargetHrMinutes();
        double moreThanTargetHrMinutes = mSportingTargetEcgManager.getMoreThanTargetHrMinutes();
        double redLineThanTargetHrMinutes = mSportingTargetEcgManager.getRedLineThanTargetHrMinutes();

        ContentValues values = new ContentValues();
        String stopTime = AppTools.getCurretnTime();
        long stopTime0 = AppTools.String2Utc(stopTime);
        long startTime0 = AppTools.String2Utc(getStartTime());

        // Example: 20 elapsed minutes, timeInterval 0 and a 5-minute warm-up give 20 - 5 - 1 = 14
        // sport minutes.
        double sportMinutes = ( stopTime0 - startTime0 - SportDIspInfo.timeInterval) / (60 * 1000) - HuierPrescriptionManager.getWarmUpMinutes() - 1;
        values.put("sport_stoptime", stopTime);
        values.put("measure_stoptime",stopTime);
        values.put("sport_continueminutes", sportMinutes);
        // In-target minutes are what remains after the three other zones, e.g. 14 - 3 - 1 - 0 =
        // 10.
        values.put("sport_reach_tag_minutes", sportMinutes - lessThanTargetHrMinutes - moreThanTargetHrMinutes - redLineThanTargetHrMinutes);
        values.put("sport_lessthan_tag_minutes", lessThanTargetHrMinutes);
        values.put("sport_morethan_tag_minutes", moreThanTargetHrMinutes);
        values.put("sport_redline_minutes", redLineThanTargetHrMinutes);
        values.put("sport_avgnhr", SportDIspInfo.sportAvgHr);
        values.put("sport_maxhr", SportDIspInfo.sportMaxHr);
        values.put("sport_minhr", SportDIspInfo.sportMinHr);
        values.put("sport_calorie", SportDIspInfo.totalCarloies);
        values.put("sport_steps", SportDIspInfo.totalSteps);
        values.put("sport_distance", SportDIspInfo.totalDistance);
        SportRecordDb.getInstance().update(values, "start_time='" + getStartTime() + "'", null);
    }

    public void pauseSportEcg() {
        // Unlike manulPause, this also pauses the inherited timer; sportEcgContinue undoes both.
        manulPause = true;
        timePause();
    }

    public void sportEcgContinue() {
        manulPause = false;
        timeContinue();
    }

    public void stopRecord() {
        App.getInstance().onSport = false;
        App.getInstance().onPause = false;
        if (TextUtils.isEmpty(getStartTime())) {
        }
    }

    public boolean isSportEcgPause() {
        return manulPause;
    }

    private final int MIN_HR = 30;

    public void addNewHr(int hr, int stepFre, long time) {
        // Samples are ignored outside a session, during a manual pause, and at 30 bpm or below.
        // None of these touch the statistics or the timer.
        if (!App.getInstance().onSport) {
            return;
        }
        LogUtil.i("hr=      " + hr);
        if (manulPause) {
            return;
        }
        if (hr <= MIN_HR) {
            return;
        }

        sumSportHr += hr;
        sportHrTimes++;

        // A stored minimum or maximum of 0 means none is recorded yet, so the first valid sample
        // fills it. Values restored on resume keep competing with new samples.
        if (SportDIspInfo.sportMinHr == 0) SportDIspInfo.sportMinHr = hr;
        else if (SportDIspInfo.sportMinHr >= hr)
            SportDIspInfo.sportMinHr = hr;


        if (SportDIspInfo.sportMaxHr == 0) SportDIspInfo.sportMaxHr = hr;
        else if (SportDIspInfo.sportMaxHr <= hr)
            SportDIspInfo.sportMaxHr = hr;

        // The target manager returns false only for a sample below the minimum target rate.
        // Counted time therefore stops while the user is under target and resumes with the next
        // sample at or above it.
        boolean flag = mSportingTargetEcgManager.addNewSportInfo(hr, stepFre, time);
        if (!flag)
        //心率低于目标范围时，暂停计时
        {
            LogUtil.i("时间暂停");
            timePause();
        } else {
            LogUtil.i("时间继续");
            timeContinue();
        }

    }

    @Override
    public void saveDataToFile(byte[] data, int length) {
    }

    @Override
    public void onMeasureFinish() {
        // The session flag is cleared before stopping, so addNewHr rejects samples that arrive
        // during the final write.
        App.getInstance().onSport = false;
        this.stopSportEcg();
        if (mListener != null)
            mListener.onSportEcgMeasureFinish();
    }


    public void manulPause() {
        // Sets the flag only and leaves the timer as it is, unlike pauseSportEcg.
        manulPause = true;
    }

    public void manulContinue() {
        manulPause = false;
    }

    /**
     * Running sum and count of the samples accepted by addNewHr; updateStopRecord derives the
     * session mean from them.
     */
    private long sumSportHr = 0;

    private int sportHrTimes = 0;

    public void setSportEcgMeasureListener(KrlSportEcgListener listener) {
        mListener = listener;
    }

    public void setTiredChoice(String tiredChoice) {
        ContentValues values = new ContentValues();
        values.put("tired_choice", tiredChoice);
        SportRecordDb.getInstance().update(values, "start_time='" + getStartTime() + "'", null);
    }

    public void setTerminateReason(String reason, String reasonMsg) {
        ContentValues values = new ContentValues();
        values.put("sport_terminate_reason", reason);
        values.put("sport_terminate_reason_msg", reasonMsg);
        SportRecordDb.getInstance().update(values, "start_time='" + getStartTime() + "'", null);
        Cursor cursor = SportRecordDb.getInstance().query(null, "start_time='" + getStartTime() + "'", null, null);
        cursor.moveToNext();
        cursor.getColumnCount();
        cursor.close();
    }

    @Override
    public void updateStopRecord() {

        // With no samples the average is 0. An existing average, such as one restored on resume,
        // is averaged with the session mean, e.g. (80 + 100) / 2 = 90. This blend is applied on
        // every minute callback as well as at stop.
        if (sportHrTimes == 0) {
            SportDIspInfo.sportAvgHr = 0;
        } else if (SportDIspInfo.sportAvgHr == 0) {
            SportDIspInfo.sportAvgHr = (int) (sumSportHr / sportHrTimes);
        } else {
            SportDIspInfo.sportAvgHr = (SportDIspInfo.sportAvgHr + (int) (sumSportHr / sportHrTimes)) / 2;
        }
        // The AppCrash markers, crashed and not uploaded, are written only by the first update of
        // this instance.
        if (isFirstRecord) {
            setOnStartCrashState();
            isFirstRecord = false;
        }
        updateSportStopTime();


    }

    private void setOnStartCrashState() {
        SharedPreferences shareprefence = App.getInstance().getContext().getApplicationContext().getSharedPreferences("AppCrash",
                Context.MODE_PRIVATE);
        if (shareprefence != null) {
            SharedPreferences.Editor edit = shareprefence.edit();
            edit.putBoolean("crash", true);
            edit.putBoolean("uploadStatus", false);
            edit.apply();

        }
    }

    /**
     * Lets this class read and restore the elapsed measure time, in milliseconds.
     */
    public interface OnGetMeasureTimeListener {
        int getMeasureTime();

        void setMeasureTime(int time);
    }
}
