/*
 * Tracks how a session's heart rate sits against the prescription. addNewSportInfo puts each
 * sample in one of four zones and credits that zone with the wall-clock time since the previous
 * sample. Samples are also summed per minute. CalculateSportData turns those sums into an average,
 * inserts it into EcgMinuteRecordDb and calls the registered UpdateSportStopTimeContact; that
 * average also drives periodic spoken feedback. setStartTime must come before iniPrescription,
 * which loads the targets and resets or restores the zone counters. setStop derives the in-target
 * time.
 */
package com.fennobex.comm.sportecg;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.tts.TTSFactory;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能:管理当前的运动目标
 */

public class SportingTargetEcgManager {

    private int minTargetHr = 0;

    private int maxTargetHr = 0;

    private int reqstepfreqMin;

    private int reqstepfreqMax;

    private int maxHr;

    private int noticeSpaceTime;

    private String startTime;

    private UpdateSportStopTimeContact updateSportStopTimeContact;

    private final int calcTargetAvgHrSec = 1 * 60 * 1000;

    private long lastCalcHRUtc;

    private long lastTargetCalcHRUtc = 1 * 60 * 1000;

    /**
     * Samples at or below this are still classified but are left out of the heart-rate averages.
     */
    private final int MIN_HR = 30;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void iniPrescription() {
        minTargetHr = HuierPrescriptionManager.getMinTargetHr();
        maxTargetHr = HuierPrescriptionManager.getMaxTargetHr();
        reqstepfreqMin = HuierPrescriptionManager.getMinStepFreq();
        reqstepfreqMax = HuierPrescriptionManager.getMaxStepFreq();
        maxHr = HuierPrescriptionManager.getMaxHr();
        noticeSpaceTime = HuierPrescriptionManager.getEcgNoticeSpaceMinutes() * 60 * 1000;
        lastCalcHRUtc = 0;
        // Zone counters restart at zero; lastCalcUtc and the per-minute sums are not cleared here.
        reachTargetMinSeconds = 0;
        lessThanTargetMinSeconds = 0;
        moreThanTargetMinSeconds = 0;
        readLineMinSeconds = 0;
        SharedPreferences shareprefence = App.getInstance().getContext().getSharedPreferences("AppCrash",
                Context.MODE_PRIVATE);
        boolean continueLastSport = shareprefence.getBoolean("continueLastSport", false);
        if (continueLastSport) {
            Cursor cursor = SportRecordDb.getInstance().query(null, "start_time='" + startTime + "'", null, null);
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("sport_lessthan_tag_minutes");
                int columnIndex1 = cursor.getColumnIndex("sport_morethan_tag_minutes");
                int columnIndex2 = cursor.getColumnIndex("sport_redline_minutes");
                double lessthan_tag_minutes = cursor.getDouble(columnIndex);
                double morethan_tag_minutes = cursor.getDouble(columnIndex1);
                double redline_minutes = cursor.getDouble(columnIndex2);
                // Stored values are minutes, and converting them to milliseconds rounds, e.g. 2.5
                // minutes becomes 150000.
                lessThanTargetMinSeconds = Math.round(lessthan_tag_minutes * 60 * 1000);
                moreThanTargetMinSeconds = Math.round(morethan_tag_minutes * 60 * 1000);
                readLineMinSeconds = Math.round(redline_minutes * 60 * 1000);
            }
            cursor.close();
        }
    }

    public int getMaxTargetHr() {
        return maxTargetHr;
    }

    public int getMinTargetHr() {
        return minTargetHr;
    }


    public int getMaxStepFreq() {
        return reqstepfreqMax;
    }

    public int getMinSetpFreq() {
        return reqstepfreqMin;
    }

    /**
     * Zone of the latest sample, 1 to 4 as listed above getSportType; it is 0 until the first
     * sample.
     */
    private byte sporttype = 0;

    private long lastCalcUtc = 0;

    //低于目标心率值范围持续时间
    private long lessThanTargetMinSeconds = 0;

    //在目标心率值范围内维持时间
    private long reachTargetMinSeconds = 0;

    //超过目标心率范围时间
    private long moreThanTargetMinSeconds = 0;

    //红线时间
    private long readLineMinSeconds = 0;


    /**
     * 低于目标心率时  持续分钟数
     */
    public double getLessThanTargetHrMinutes() {
        // The counters hold milliseconds, so dividing by 60000.0 gives fractional minutes, e.g.
        // 90000 ms is 1.5.
        return lessThanTargetMinSeconds / (60.0 * 1000);
    }

    public double getMoreThanTargetHrMinutes() {
        return moreThanTargetMinSeconds / (60.0 * 1000);
    }

    public double getreachTargetHrMinutes() {
        return reachTargetMinSeconds / (60.0 * 1000);
    }

    public double getRedLineThanTargetHrMinutes() {
        return readLineMinSeconds / (60.0 * 1000);
    }


    public boolean addNewSportInfo(int hr, int stepFre, long time) {
        // A sample of 30 or less still counts toward step frequency and is still classified, but
        // it stays out of the heart-rate sums.
        if (hr > MIN_HR) {
            min_sum_hr += hr;
            min_hr_times++;
            tar_hr_times++;
            tar_sum_hr += hr;
        }
        min_sum_steps += stepFre;
        min_steps_times++;

        getSportType(stepFre, hr);
        if (lastCalcHRUtc == 0) {
            lastCalcHRUtc = time;
        }

        SportDIspInfo.sportType = sporttype;
        // The first sample starts the notice interval, so the earliest announcement comes one
        // interval later.
        if (lastNoticeUtc == 0) {
            lastNoticeUtc = System.currentTimeMillis();
        }
        // avghr stays 0 until CalculateSportData has averaged at least one valid sample, so
        // nothing is spoken before that.
        if (avghr != 0) {
            // When the notice interval has passed, one message is spoken for the latest average:
            // below target, above target, at or above maximum, or in range. The risk test uses >=
            // maxHr, so with a maximum of 170 an average of 170 gets the risk message even though
            // a 170 sample is zone 3. Three of the messages read onVoiceBroadCastListener, so it
            // must be set first.
            if (System.currentTimeMillis() - lastNoticeUtc >= HuierPrescriptionManager.getEcgNoticeSpaceMinutes() * 60 * 1000) {
                if (avghr < minTargetHr) {
                    TTSFactory.reqSpeak("您当前的运动心率为" + avghr + "次每分钟，低于目标心率范围，请加快运动速度，您当前运动了" + onVoiceBroadCastListener.getMeasureTimeMin() + "分钟，剩余" + onVoiceBroadCastListener.getLiftTimeMin() + "分钟", App.getInstance().getContext());
                } else if (avghr > maxTargetHr && avghr < maxHr) {
                    TTSFactory.reqSpeak("您当前的运动心率为" + avghr + "次每分钟，高于目标心率范围，请减慢运动速度，您当前运动了" + onVoiceBroadCastListener.getMeasureTimeMin() + "分钟，剩余" + onVoiceBroadCastListener.getLiftTimeMin() + "分钟", App.getInstance().getContext());
                } else if (avghr >= maxHr) {
                    TTSFactory.reqSpeak("您当前的运动心率为" + avghr + "次每分钟，高于最大心率，存在运动风险，请尽快减慢运动速度", App.getInstance().getContext());
                } else {
                    TTSFactory.reqSpeak("您当前的运动心率为" + avghr + "次每分钟，处于目标心率范围，请继续保持，您当前运动了" + onVoiceBroadCastListener.getMeasureTimeMin() + "分钟，剩余" + onVoiceBroadCastListener.getLiftTimeMin() + "分钟", App.getInstance().getContext());
                }
                lastNoticeUtc = System.currentTimeMillis();
            }
        }

        LogUtil.i("sporttype=" + sporttype + "      " + (sporttype == 1));
        // Returns false only for zone 1, which the caller uses to pause its timer.
        return sporttype != 1;
    }

    private int min_sum_hr = 0;

    private int tar_sum_hr = 0;

    private int tar_hr_times = 0;


    private int min_hr_times = 0;

    private int min_sum_steps;

    private int min_steps_times;

    private int avghr;


    //1.心率低于目标心率范围
    //2.心率处于目标心率范围
    //3.心率高于目标心率范围但不超过最大心率
    //4.心率超过最大心率
    private void getSportType(int steps, int hr) {
        LogUtil.i("hr=" + hr + "    minTargetHr=" + minTargetHr + "      maxTargetHr=" + maxTargetHr);
        // Boundaries with min 100, max 130 and maximum 170: 95 is zone 1, 130 is zone 2, 170 is
        // zone 3 and 171 is zone 4.
        if (hr < minTargetHr) {
            sporttype = 1;
        } else if (hr >= minTargetHr && hr <= maxTargetHr) {
            sporttype = 2;
        } else if (hr > maxTargetHr && hr <= maxHr) {
            sporttype = 3;
        } else {
            sporttype = 4;
        }
        // The whole gap since the previous sample goes to the current sample's zone. Samples 2000
        // ms apart, the second in zone 3, add 2000 to moreThanTargetMinSeconds.
        if (lastCalcUtc == 0) {
            lastCalcUtc = System.currentTimeMillis();
        } else {
            switch (sporttype) {
                case 1:
                    lessThanTargetMinSeconds += System.currentTimeMillis() - lastCalcUtc;
                    Log.i("tag", "lessThanTargetMinSeconds: " + lessThanTargetMinSeconds);
                    break;
                case 2:
                    // In-range time accumulates in reachTargetSeconds; reachTargetMinSeconds is
                    // instead derived in setStop.
                    reachTargetSeconds += System.currentTimeMillis() - lastCalcUtc;
                    Log.i("tag", "reachTargetSeconds: " + reachTargetSeconds);
                    break;
                case 3:
                    moreThanTargetMinSeconds += System.currentTimeMillis() - lastCalcUtc;
                    break;
                default:
                    readLineMinSeconds += System.currentTimeMillis() - lastCalcUtc;
                    break;
            }
            lastCalcUtc = System.currentTimeMillis();
        }
    }

    private long reachTargetSeconds;//达标时间

    public void setStop() {
        if (!TextUtils.isEmpty(startTime)) {
            // In-target time is what remains after timeInterval, the other three zones and the
            // warm-up plus one minute. For example, 25 minutes elapsed, timeInterval 0, 4 minutes
            // in other zones and a 5-minute warm-up leave 25 - 4 - 6 = 15. Nothing is set while
            // startTime is empty.
            reachTargetMinSeconds = System.currentTimeMillis() - AppTools.String2Utc(startTime) - SportDIspInfo.timeInterval - (lessThanTargetMinSeconds + moreThanTargetMinSeconds + readLineMinSeconds) - (HuierPrescriptionManager.getWarmUpMinutes() + 1) * 60 * 1000;
        }
    }

    interface UpdateSportStopTimeContact {
        void updateStopRecord();
    }

    public void setUpdateSportStopTimeContact(UpdateSportStopTimeContact updateSportStopTimeContact) {
        this.updateSportStopTimeContact = updateSportStopTimeContact;
    }

    private OnVoiceBroadCastListener onVoiceBroadCastListener;

    public void setOnVoiceBroadCastListener(OnVoiceBroadCastListener onVoiceBroadCastListener) {
        this.onVoiceBroadCastListener = onVoiceBroadCastListener;
    }

    public void CalculateSportData() {

        if (min_hr_times > 0) {
            // In a minute with no valid samples, avghr keeps its previous value and that value is
            // recorded again.
            avghr = min_sum_hr / min_hr_times;
        }

        int avgstepfreq;
        if (min_steps_times > 0) {
            avgstepfreq = min_sum_steps / min_steps_times;
        } else {
            avgstepfreq = 0;
        }
        // The heart rate and step accumulators are cleared per minute; tar_ sums keep growing.
        min_hr_times = 0;
        min_sum_hr = 0;
        min_sum_steps = 0;
        min_steps_times = 0;
        // The recorded zone is that of the last sample, not the most frequent one.
        updateRecord(avghr, avgstepfreq, sporttype);
    }

    private long lastNoticeUtc = 0;

    private void updateRecord(int hr, int stepfreq, int sporttype) {
        if (!TextUtils.isEmpty(startTime)) {
            // A minute whose average heart rate or step frequency is above 300 is not inserted and
            // does not trigger updateStopRecord.
            if (hr > 300 || stepfreq > 300) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("start_time", startTime);
            values.put("record_time", AppTools.getCurretnTime());
            values.put("avghr", hr);
            values.put("stepfreq", stepfreq);
            values.put("sporttype", sporttype);
            EcgMinuteRecordDb.getInstance().insert(values);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            long sysDate = System.currentTimeMillis();
            Date curDate = new Date(sysDate);
            String str = formatter.format(curDate);
            Log.i("tag", "updateRecord: " + str);
            // The contact must be set before the first minute is recorded; SportEcgManager's
            // constructor does this.
            updateSportStopTimeContact.updateStopRecord();
        }
    }

    public interface OnVoiceBroadCastListener {
        /**
         * Both return preformatted text that is spliced into the spoken messages.
         */
        String getLiftTimeMin();

        String getMeasureTimeMin();
    }
}
