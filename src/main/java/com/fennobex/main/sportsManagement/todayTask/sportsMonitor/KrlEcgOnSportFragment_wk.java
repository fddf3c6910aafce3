/*
 * Runs one exercise session with live ECG and heart-rate monitoring in three timed phases:
 * warm-up, target exercise and cool-down, followed by a heart-recovery measurement, a fatigue
 * questionnaire and the report screen. Phase managers obtained from the Bluetooth service report
 * progress through the listener methods, and these mostly post what-codes to messageHandler so
 * that view updates, speech prompts and phase switches run on the handler's thread. The global App
 * flags onWarmUp, onSport and onAfterSport decide which phase a timer tick, a pause or a
 * termination applies to. A self-rescheduling 10-second poll tracks the Bluetooth link and pauses
 * the current phase's timer while data are not flowing. The "AppCrash" preferences let a session
 * resume directly in the target phase, or mark it as no longer resumable.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.dialog.SportsTerminateChoiceDialog;
import com.fennobex.comm.dialog.TiredChoiceDialog;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.fastble.BleManager;
import com.fennobex.comm.sportecg.AfterSportEcgMeasureManager;
import com.fennobex.comm.sportecg.HeartRecoveryRateMeasureManager;
import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.sportecg.KrlSportEcgListener;
import com.fennobex.comm.sportecg.SportEcgManager;
import com.fennobex.comm.sportecg.SportingTargetEcgManager;
import com.fennobex.comm.sportecg.WarmUpEcgManager;
import com.fennobex.comm.tts.TTSFactory;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.widget.HorizontalDynamicWave;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.utils.LogUtil;
import com.yc.pedometer.info.SportsModesInfo;

/**
 * Registers itself as the listener for every phase manager, and as the calculation contact of the
 * measure-time view, so all phase callbacks arrive here.
 */
public class KrlEcgOnSportFragment_wk extends EcgFragment_wk implements View.OnClickListener,
        HuierEcgDataManager.HuierEcgMeasureListener, HuierEcgManager.UpdateSportTypeContact,
        KrlSportEcgListener
        ,
        SportEcgManager.OnGetMeasureTimeListener,
        SportingTargetEcgManager.OnVoiceBroadCastListener
        ,CalculateSportsDataContact

{

    private Button btn_finish;
    private Button btn_pause;
    private TextView txt_startWarmUp;
    private EcgMeasureSportHrTimeInfoFragment_wk mTimerInfo;
    private EcgMeasureTimeInfoFragment_wk mMeasureTimeInfo;
    private EcgStatusFragment mStatus;
    /**
     * What-codes for messageHandler; each value is distinct so the switch in dispatchMessage can
     * route it.
     */
    private final int MSG_WARM_UP_MEASURE_RESULE = 4;
    private final int MSG_ECG_SPORT_MEASURE_FINISH = 12;
    private final int MSG_GOAL_START = 5;
    private final int MSG_CONNECTSTATUS = 11;
    private final int MSG_LOCKSCREEN = 6;
    private final int MSG_CHECK_LEFTTIME = 7;
    private final int MSG_ON_SPORT_FINISH = 8;
    private final int MSG_ON_AFTERSPORT_FINISH = 9;
    private final int MSG_SHOW_DIALOG = 10;
    /**
     * Despite the name this holds milliseconds (5000), the unit sendEmptyMessageDelayed expects,
     * so every delay that uses it is five seconds.
     */
    private final int LOCK_WAIT_SECONDS = 5 * 1000;

    private final int MSG_CONTINUELASTSPORT = 201;
    private HorizontalDynamicWave hwd2;
    private SportEcgManager mSportEcgManager;

    private WarmUpEcgManager mWarmUpEcgManager;
    private AfterSportEcgMeasureManager mAfterSportEcgMeasureManager;
    private HeartRecoveryRateMeasureManager mHeartRecoveryRateMeasure;

    private int mAvghr;
    private int mAvgstep;
    private TextView connectedStatusTv;
    private BleManager bleManager;
    private int hasStepCount;
    private TiredChoiceDialog choiceDialog;
    private SportsTerminateChoiceDialog terminateChoiceDialog;
    /**
     * Phase lengths in minutes, read once from the prescription in onActivityCreated; the
     * countdown and wave-view code multiplies them by 60 to work in seconds.
     */
    private int realSportMinutes;
    private int warmUpMinutes;
    private int afterSportMinutes;
    /**
     * Set only by manulStop(); once true, the warm-up, sport and after-sport finish callbacks are
     * ignored, so a stopped session cannot advance to the next phase.
     */
    private boolean manulStop = false;
    /**
     * Timestamp and step count at the last step-frequency update; the poll derives steps per
     * minute from the change since these values.
     */
    private long getLastStepTime;
    /**
     * Spoken progress interval in minutes, used for both the warm-up and the target phase; a tick
     * speaks only when the elapsed seconds are a nonzero multiple of this times 60.
     */
    private final int warmup_notice_space_minutes = HuierPrescriptionManager
            .getMeasureTimeNoticeSpaceMinutes();

    private boolean hasStartSport;


    /**
     * Views are found through the activity's hierarchy, so the fragment must already be attached.
     * The method either resumes an interrupted session or prepares and announces a fresh warm-up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txt_startWarmUp = ((TextView) getActivity().findViewById(R.id.txt_start));
        hwd2 = ((HorizontalDynamicWave) getActivity().findViewById(R.id.hdw2));
        connectedStatusTv = ((TextView) getActivity().findViewById(R.id.textView));
        connectedStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is compared with the string the connection poll sets on a live link, so
                // a tap reconnects only when the poll has not shown the device as connected.
                if (!connectedStatusTv.getText().equals("设备已连接")) {
                    getBluetoothService3().getController().getmBluetoothThreadBle()
                            .connectDevice();
                    ToastUtils.showToast(getActivity(), "正在连接设备，请稍后");
                }
            }
        });
        txt_startWarmUp.setOnClickListener(this);
        mTimerInfo = ((EcgMeasureSportHrTimeInfoFragment_wk) getActivity().findViewById(R.id
                .view_hrtimeinfo));
        mMeasureTimeInfo = ((EcgMeasureTimeInfoFragment_wk) getActivity().findViewById(R.id
                .view_measuretimeinfo));
        // Lets the measure-time view call back into onCalculate and the time getters and setters
        // below.
        mMeasureTimeInfo.setOnCalculateListener(this);
        mStatus = ((EcgStatusFragment) getActivity().findViewById(R.id.ecg_status_fragment));
        mStatus.startAnim();
        realSportMinutes = HuierPrescriptionManager.getRealSportMinutes();
        warmUpMinutes = HuierPrescriptionManager.getWarmUpMinutes();
        afterSportMinutes = HuierPrescriptionManager.getAfterSportMinutes();
        LogUtil.i("realSportMinutes=    " + realSportMinutes);
        LogUtil.i("warmUpMinutes=    " + warmUpMinutes);
        LogUtil.i("afterSportMinutes=    " + afterSportMinutes);
        getSportEcgManager3().setUpdateSportTypeContact(this);
        bleManager = getBluetoothService3().getController().getmBluetoothThreadBle()
                .getBleManager();
        // Starts the connection poll; the MSG_CONNECTSTATUS case reposts it every 10 seconds for
        // as long as bleManager is non-null.
        messageHandler.sendEmptyMessageDelayed(MSG_CONNECTSTATUS, 10 * 1000);

        SharedPreferences spf = getActivity().getApplicationContext().getSharedPreferences
                ("AppCrash", Context
                .MODE_PRIVATE);
        if (spf != null) {
            // When resuming, the warm-up is skipped and the measurement start is shifted back by
            // the recorded minutes plus the warm-up. For example, recordNum 10 and warm-up 5 move
            // measureTime 15 minutes before now.
            if (spf.getBoolean("continueLastSport", false)) {//继续上次任务
                App.getInstance().onWarmUp = false;
                App.getInstance().onSport = true;
                App.getInstance().measureTime = System.currentTimeMillis() - SportDIspInfo
                        .recordNum * 60 * 1000 - warmUpMinutes * 60 * 1000;
                txt_startWarmUp.setVisibility(View.GONE);
                startSport();
            } else { //初次登陆任务
                mTimerInfo.showHrTarget(HuierPrescriptionManager.getMinTargetHr(),
                        HuierPrescriptionManager.getMaxTargetHr());
                mTimerInfo.showStepTarget(HuierPrescriptionManager.getMinStepFreq(),
                        HuierPrescriptionManager.getMaxStepFreq());
                // showLeftMinutes receives seconds here: with 30 target, 5 warm-up and 5 cool-down
                // minutes it gets 2400.
                mMeasureTimeInfo.showLeftMinutes(realSportMinutes * 60 + warmUpMinutes * 60 +
                        afterSportMinutes * 60);
                TTSFactory.reqSpeak(" 您已经进入热身阶段，为了您的运动安全，你需要热身运动" + warmUpMinutes +
                        "分钟，请点击开始运动", getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_sport_ecg_onsport_wk, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending delayed message, including the connection poll and phase switches,
        // so none runs against a destroyed fragment; handler cases that null-check views rely on
        // this.
        messageHandler.removeCallbacksAndMessages(null);

        btn_pause = null;
        btn_finish = null;
        txt_startWarmUp = null;
        mTimerInfo = null;
        mMeasureTimeInfo = null;
    }

    /**
     * btn_finish and btn_pause are compared by reference, so those branches match only if those
     * fields refer to the clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_finish) {
            messageHandler.removeMessages(MSG_CHECK_LEFTTIME);
            messageHandler.removeMessages(MSG_LOCKSCREEN);
        } else if (v == btn_pause) {
            // Toggles pause; on resume it also schedules MSG_LOCKSCREEN five seconds later.
            if (mSportEcgManager.isSportEcgPause()) {
                btn_pause.setText(getString(R.string.btn_pause));
                mSportEcgManager.sportEcgContinue();
                messageHandler.sendEmptyMessageDelayed(MSG_LOCKSCREEN, LOCK_WAIT_SECONDS);
            } else {
                btn_pause.setText(getString(R.string.btn_continue));
                mSportEcgManager.pauseSportEcg();
            }
        } else if (v == txt_startWarmUp) {
            // Starting warm-up resets the countdown to warm-up seconds only, for example 300 for 5
            // minutes, registers this fragment on the warm-up manager before starting it, and
            // hides the start button so it cannot be pressed twice.
            mMeasureTimeInfo.showLeftMinutes(warmUpMinutes * 60);
            mWarmUpEcgManager = getBluetoothService3().getHuierEcgManager().getWarmUpEcgManager();
            mWarmUpEcgManager.setHuierMeasureListener(this);
            mWarmUpEcgManager.setWarmUpEcgMeasureListener(this);
            mWarmUpEcgManager.start();
            txt_startWarmUp.setVisibility(View.GONE);
            // Stores the warm-up start time in the sport record row whose start_time equals the
            // manager's start time.
            ContentValues v2 = new ContentValues();
            v2.put("sport_warmupstartime", AppTools.getCurretnTime());
            SportRecordDb.getInstance().update(v2, "start_time='" +
                    mWarmUpEcgManager.getStartTime() + "'", null);
            sendMessageToActivity();
        }
    }

    /**
     * The hosting activity must implement ICommunication; otherwise this cast throws
     * ClassCastException.
     */
    public void sendMessageToActivity() {
        ((ICommunication) getActivity()).communicate(null);
    }

    /**
     * Stops the target phase and speaks how many target minutes were done and how many remain,
     * then clears the resume flags and opens the report.
     */
    private void TerminateSport() {
        mSportEcgManager.stopSportEcg();
        int leftSeconds = mSportEcgManager.getLeftSeconds();
        // Integer division truncates: 30 planned minutes with 1230 seconds left gives (1800 -
        // 1230) / 60 = 9 minutes done.
        int doneMinutes = (realSportMinutes * 60 - leftSeconds) / 60;
        int leftMinutes;
        // If the done minutes reach the required minimum, only the remainder is still owed;
        // otherwise the whole plan is. With a 10-minute minimum and 30 planned, 12 done leaves 18
        // and 9 done leaves 30.
        if (doneMinutes >= HuierPrescriptionManager.getReqMinSportMinutes()) {
            leftMinutes = realSportMinutes - doneMinutes;
        } else {
            leftMinutes = realSportMinutes;
        }
        // The owed time is never announced as less than the required minimum; with a 10-minute
        // minimum, 28 done would leave 2, which is raised to 10.
        if (leftMinutes < HuierPrescriptionManager.getReqMinSportMinutes()) {
            leftMinutes = HuierPrescriptionManager.getReqMinSportMinutes();
        }

        if (mSportEcgManager != null) {
            if (doneMinutes < HuierPrescriptionManager.getReqMinSportMinutes()) {
                //未完成任务，最低达标运动要求
                TTSFactory.reqSpeak("您此次完成达标运动" + doneMinutes +
                        "分钟，未达到达标运动最低要求，剩余达标运动时间仍为" + leftMinutes + "分钟，记得要完成哦！",
                        getActivity());
            } else {
                TTSFactory.reqSpeak("您此次完成达标运动" + doneMinutes +
                        "分钟，剩余" + leftMinutes + "分钟达标运动未完成，记得要完成哦！",
                        getActivity());
            }
        }
        // Clears the resume flags before stopping, so the next launch does not continue this
        // terminated session.
        setCrashState();
        mSportEcgManager.manulStopNoM();
        openReport();
    }

    /**
     * Enters the target phase: fetches the sport manager, registers this fragment for
     * measurements, phase end, voice prompts and measure time, then starts it and copies its start
     * time into EcgDispInfo.
     */
    private void startSport() {
        mTimerInfo.setSportsStatus(R.mipmap.dbyd);
        mSportEcgManager = getBluetoothService3().getHuierEcgManager().getSportEcgManager();
        mSportEcgManager.setHuierMeasureListener(this);
        mSportEcgManager.setSportEcgMeasureListener(this);
        mSportEcgManager.getmSportingTargetEcgManager().setOnVoiceBroadCastListener(this);
        mSportEcgManager.setGetMeasureTimeListener(this);
        mSportEcgManager.startSportEcg();
        EcgDispInfo.starttime = mSportEcgManager.getStartTime();
        TTSFactory.reqSpeak("您目前进入达标运动阶段，请您开始运动，推荐心率" + HuierPrescriptionManager
                .getMinTargetHr() + "~" + HuierPrescriptionManager.getMaxTargetHr() + "次每分钟。"
                , getActivity());
        mTimerInfo.showHrTarget(HuierPrescriptionManager.getMinTargetHr(),
                HuierPrescriptionManager.getMaxTargetHr());
        mTimerInfo.showStepTarget(HuierPrescriptionManager.getMinStepFreq(),
                HuierPrescriptionManager.getMaxStepFreq());
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; listener callbacks post here to reach that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        private int warmUpMeasuretime;
        private int AfterSportMeasuretime;

        // Overriding dispatchMessage instead of handleMessage means only the what-codes below are
        // handled, and a Runnable posted to this handler would not be run.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // arg1 and arg2 carry average heart rate and step frequency, and obj the finish
                // flag from onWarmUpEcgFinish. A true flag opens the redo-warm-up dialog; false
                // congratulates and starts the target phase five seconds later.
                case MSG_WARM_UP_MEASURE_RESULE://测量一阶段运动结果,切换界面
                    int avghr = msg.arg1;
                    int avgstep = msg.arg2;
                    boolean finish = (boolean) msg.obj;
                    mWarmUpEcgManager.manulStopWarmUp();
                    if (finish) {
                        showReMeasureDialog(avghr, avgstep);
                    } else {
                        TTSFactory.reqSpeak("恭喜您完成了热身运动",
                                getActivity());
                        messageHandler.sendEmptyMessageDelayed(MSG_GOAL_START, LOCK_WAIT_SECONDS);
                    }
                    break;
                // Detaches this fragment from the warm-up manager before starting the sport phase,
                // so late warm-up callbacks no longer reach it.
                case MSG_GOAL_START:
                    if (mMeasureTimeInfo != null) {
                        mMeasureTimeInfo.showLeftMinutes(realSportMinutes * 60);
                    }
                    if (mWarmUpEcgManager != null) {
                        mWarmUpEcgManager.setHuierMeasureListener(null);
                    }
                    if (mWarmUpEcgManager != null) {
                        mWarmUpEcgManager.setWarmUpEcgMeasureListener(null);
                    }
                    startSport();
                    break;
                case MSG_LOCKSCREEN:
                    if (isAdded()) {
                        if (mSportEcgManager.isSportEcgPause()) {

                        }
                    }
                    break;
                // arg1 is the remaining seconds from onMesureLeftTimeChange; the null check covers
                // ticks that arrive after onDestroy cleared the view.
                case MSG_CHECK_LEFTTIME://测量时间倒计时
                    int leftTime = msg.arg1;
                    if (mMeasureTimeInfo != null) {
                        mMeasureTimeInfo.showLeftMinutes(leftTime);
                    }
                    break;
                // Reached one second after the fatigue dialog closes; getActivity() is checked
                // because the fragment may have been detached by then.
                case MSG_ON_AFTERSPORT_FINISH://切换界面显示报告
                    if (getActivity() != null) {
                        TTSFactory.reqSpeak("恭喜您，您今天的运动任务已完成，请结束运动",
                                getActivity());
                        openReport();
                    }
                    break;
                case MSG_SHOW_DIALOG://弹出疲劳强度选择界面
                    showTiredDialog();
                    break;
                // Periodic link check: re-subscribes or reconnects, recomputes step frequency,
                // updates the status text and pauses the phase timer whenever the link is not
                // fully connected.
                case MSG_CONNECTSTATUS://重新连接设备
                    if (bleManager != null) {
                        // Runs only when isCharacterNoChange() returns false. The phase timer is
                        // paused first; if notification on the standard Bluetooth heart-rate
                        // service and measurement characteristic cannot be started, a full
                        // reconnect is requested.
                        if (!bleManager.isCharacterNoChange()) {
                            timePause();
                            if (!getBluetoothService3().getController().getmBluetoothThreadBle()
                                    .startNotify("0000180d-0000-1000-8000-00805f9b34fb",
                                            "00002a37-0000-1000-8000-00805f9b34fb")) {
                                getBluetoothService3().getController().getmBluetoothThreadBle()
                                        .connectDevice();
                            }
                            // Steps per minute since the last update: 120 new steps over 60000 ms
                            // give 120 * 60000 / 60000 = 120. The baseline then moves to now.
                            if (EcgDispInfo.mSteps != 0) {
                                EcgDispInfo.mStepFre = (int) ((EcgDispInfo.mSteps - hasStepCount) * 60000
                                        / (System.currentTimeMillis() - getLastStepTime));
                                getLastStepTime = System.currentTimeMillis();
                                hasStepCount = EcgDispInfo.mSteps;
                            }
                            // The data-reception warning is spoken only when the derived step
                            // frequency is nonzero.
                            if (EcgDispInfo.mStepFre != 0) {
                                TTSFactory.reqSpeak("数据接收异常，请检查设备佩戴方式是否异常", getActivity());

                            }

                        }
                        // Checks run from most to least severe: Bluetooth off, connected,
                        // connecting, otherwise disconnected. Every state except connected pauses
                        // the current phase timer.
                        if (!bleManager.isBlueEnable()) {
                            connectedStatusTv.setText("蓝牙未开启,戳这里");
                            timePause();
                        } else if (bleManager.isConnected()) {
                            connectedStatusTv.setText("设备已连接");
                        } else if (bleManager.isConnectingOrConnected()) {
                            connectedStatusTv.setText("正在连接蓝牙");
                            timePause();
                        } else {
                            connectedStatusTv.setText("设备未连接,戳这里");
                            timePause();
                        }
                        // Reposting keeps the poll alive every 10 seconds until onDestroy removes
                        // it.
                        messageHandler.sendEmptyMessageDelayed(MSG_CONNECTSTATUS, 10 * 1000);

                    }
                    break;
                // Posted by onSportEcgMeasureFinish so the cool-down starts on the handler's
                // thread.
                case MSG_ECG_SPORT_MEASURE_FINISH:
                    startAfterSportMeasure();
                    break;
            }
        }
    };

    /**
     * Called with the remaining seconds of the active phase; updates the wave view for that phase,
     * speaks progress prompts, then posts the value so the countdown view is updated through the
     * handler.
     */
    @Override
    public void onMesureLeftTimeChange(int lefttime) {
        LogUtil.i("App.getInstance().onWarmUp=  " + App.getInstance().onWarmUp + "App.getInstance()" +
                ".onSport=  " + App.getInstance().onSport + "    leftSeconds=" + lefttime);
        if (getActivity() != null) {
            if (App.getInstance().onWarmUp) {
                LogUtil.i("warmUpMinutes=  " + warmUpMinutes + "    leftSeconds=" + lefttime);
                hwd2.setLeftTime(lefttime);
                hwd2.setTotalTime(warmUpMinutes * 60);
                //运动进入热身阶段时间提示
                if (lefttime == 60) {
                    //热身运动结束前1分钟提示
                    TTSFactory.reqSpeak("热身运动剩余1分钟", getActivity());
                } else {
                    // Elapsed seconds drive the spoken prompts. With 10 warm-up minutes and a
                    // 2-minute interval, 480 left gives 120 elapsed and speaks "2 minutes", while
                    // 600 left gives 0 elapsed and says nothing.
                    int time = warmUpMinutes * 60 - lefttime;
                    if (time != 0 && time % (warmup_notice_space_minutes * 60) == 0) {
                        TTSFactory.reqSpeak("您已经热身运动" + time / 60 + "分钟", getActivity());
                    }
                }
            } else if (App.getInstance().onSport) {
                hwd2.setTotalTime(realSportMinutes * 60);
                hwd2.setLeftTime(lefttime);
                //运动进入达标阶段时间提示
                if (lefttime == 60) {
                    //运动结束前1分钟提示
                    TTSFactory.reqSpeak("达标运动剩余1分钟", getActivity());
                } else {
                    // Same interval rule as the warm-up, measured against the target length; 60
                    // seconds left always takes the one-minute prompt instead.
                    int time = realSportMinutes * 60 - lefttime;
                    if (time != 0 && time % (warmup_notice_space_minutes * 60) == 0) {
                        TTSFactory.reqSpeak("您已经达标运动" + time / 60 + "分钟", getActivity());
                    }
                }
            } else if (App.getInstance().onAfterSport) {
                // The cool-down only updates the wave view and has no spoken progress prompts.
                hwd2.setTotalTime(afterSportMinutes * 60);
                hwd2.setLeftTime(lefttime);
            }


            // arg1 carries the seconds to the MSG_CHECK_LEFTTIME case.
            Message msg = messageHandler.obtainMessage(MSG_CHECK_LEFTTIME);
            msg.what = MSG_CHECK_LEFTTIME;
            msg.arg1 = lefttime;
            messageHandler.sendMessage(msg);
        }
    }

    //运动后测量结果
    @Override
    public void onAfterSportEcgFinish() {
        // When not stopped manually, queues the fatigue dialog on the handler and immediately
        // starts the heart-recovery measurement.
        if (!manulStop) {
            messageHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

            startMeasureHeartRecoveryRate();
        }
    }

    /**
     * Detaches this fragment from the sport manager before switching to the cool-down, so no
     * further sport callbacks arrive; the switch itself runs later on the handler.
     */
    @Override
    public void onSportEcgMeasureFinish() {
        if (!manulStop) {
            if (getActivity() == null) {
                return;
            }
            mSportEcgManager.setHuierMeasureListener(null);
            mSportEcgManager.setSportEcgMeasureListener(null);
            messageHandler.sendEmptyMessage(MSG_ECG_SPORT_MEASURE_FINISH);

            // Runs synchronously, before the posted cool-down switch, so the sport data are
            // calculated while onSport is still set, as far as the managers leave that flag
            // unchanged by then.
            onCalculate();
        }
    }

    //热身事件测量结果
    @Override
    public void onWarmUpEcgFinish(boolean finish, int avghr, int avgstep) {
        // Packs the warm-up result into a message because this callback may not run on the
        // handler's thread; the boolean is boxed into obj.
        if (!manulStop) {
            Message msg = messageHandler.obtainMessage(MSG_WARM_UP_MEASURE_RESULE);
            LogUtil.i("-------慧儿----------avghr=" + avghr + "          avgstep=" + avgstep);
            msg.arg1 = avghr;
            msg.arg2 = avgstep;
            msg.obj = finish;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onQuietEcgMeasureFinish(boolean finish) {

    }

    /**
     * Pauses only the timer of the phase named by the App flags, checked in order warm-up, sport,
     * cool-down; a phase whose manager is still null is skipped.
     */
    private void timePause() {
        if (App.getInstance().onWarmUp && mWarmUpEcgManager != null) {
            mWarmUpEcgManager.timePause();
        } else if (App.getInstance().onSport && mSportEcgManager != null) {
            mSportEcgManager.timePause();
        } else if (App.getInstance().onAfterSport && mAfterSportEcgMeasureManager != null) {
            mAfterSportEcgMeasureManager.timePause();
        }
    }

    /**
     * Guarded by isAdded because getActivity() is null once detached. It passes the measurement
     * time to the report, stops the Bluetooth connection and finishes this activity, so it ends
     * the session screen.
     */
    private void openReport() {
        if (isAdded()) {
            Intent i = new Intent(getActivity(), EcgSportReportActivity_wk.class);
            i.putExtra("time", getBluetoothService3().getHuierEcgManager().getMeasureTime());
            getActivity().startActivity(i);
            getBluetoothService3().getController().getmBluetoothThreadBle().reqStopConnect();
            getActivity().finish();
        }
    }

    /**
     * Non-cancelable dialog shown after a warm-up result with the finish flag set, displaying
     * average heart rate and step frequency.
     */
    private void showReMeasureDialog(int avghr, int avgstep) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button, labelled "确定", restarts the warm-up with the same listeners
                // still registered.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    mWarmUpEcgManager.start();
                    hasStartSport = false;
                } else {
                    mWarmUpEcgManager.setHuierMeasureListener(null);
                    mWarmUpEcgManager.setWarmUpEcgMeasureListener(null);
                    getActivity().finish();
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setMessage("平均心率:" + avghr + "\r\n平均步频:" + avgstep);
        dialog.setTitle("是否重新进行热身运动");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", onClickListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", onClickListener);
        dialog.show();
    }

    /**
     * Sets the flag that makes the finish callbacks ignore further events, then stops recording in
     * the ECG manager.
     */
    public void manulStop() {
        manulStop = true;
        getBluetoothService3().getHuierEcgManager().stopRecord();
    }


    /**
     * The heart-recovery manager is fetched once and reused; this fragment is registered through
     * setAfterSportEcgListener, as the cool-down manager is.
     */
    private void startMeasureHeartRecoveryRate() {
        if (mHeartRecoveryRateMeasure == null) {
            mHeartRecoveryRateMeasure = getSportEcgManager3().getHeartRecoveryRateManager();

        }
        mHeartRecoveryRateMeasure.setAfterSportEcgListener(this);
        mHeartRecoveryRateMeasure.startMeasure();
    }

    /**
     * Enters the cool-down: switches the status icon, starts the after-sport manager with this
     * fragment as listener, records the recovery start time and announces the phase.
     */
    private void startAfterSportMeasure() {
        mTimerInfo.setSportsStatus(R.mipmap.zlyd);
        mAfterSportEcgMeasureManager = getBluetoothService3()
                .getHuierEcgManager().getAfterSportEcgManager();
        mAfterSportEcgMeasureManager.setAfterSportEcgListener(this);
        mAfterSportEcgMeasureManager.setHuierMeasureListener(this);
        mAfterSportEcgMeasureManager.startMeasure();
        // Updates the same sport record row as the warm-up start, matched on the manager's
        // start_time.
        ContentValues v2 = new ContentValues();
        v2.put("sport_recoverystartime", AppTools.getCurretnTime());
        SportRecordDb.getInstance().update(v2, "start_time='" +
                mAfterSportEcgMeasureManager.getStartTime() + "'", null);
        // Once the cool-down starts the session is no longer resumable, and the owed target
        // minutes are set to zero.
        setCrashState();
        TTSFactory.reqSpeak("您目前进入整理运动阶段，请逐渐减慢运动速度，进行" + afterSportMinutes + "分钟运动",
                getActivity());
        HuierPrescriptionManager.saveLeftMinutes(0);
        messageHandler.sendEmptyMessage(MSG_ON_SPORT_FINISH);
    }

    /**
     * Resets the crash, resume and upload flags in the "AppCrash" preferences; apply() writes them
     * asynchronously.
     */
    private void setCrashState() {
        SharedPreferences spf = getActivity().getApplicationContext().getSharedPreferences
                ("AppCrash", Context
                        .MODE_PRIVATE);
        if (spf != null) {
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean("crash", false);
            editor.putBoolean("continueLastSport", false);
            editor.putBoolean("uploadStatus", false);
            editor.apply();
        }
    }

    /**
     * After the fatigue dialog closes, the choice is stored on the sport manager and the closing
     * message is sent one second later.
     */
    private void showTiredDialog() {
        choiceDialog = new TiredChoiceDialog(getActivity());
        choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String choice = choiceDialog.getTiredChoice();
                mSportEcgManager.setTiredChoice(choice);
                messageHandler.sendEmptyMessageDelayed
                        (MSG_ON_AFTERSPORT_FINISH, 1000);
            }
        });
        choiceDialog.show();
        TTSFactory.reqSpeak("您的运动已完成，请保持站立姿态30秒，填写自我运动感受", getActivity());
    }

    /**
     * Public entry for aborting a session. On dismissal the action depends on the phase: warm-up
     * just closes the activity, the target phase records the reasons and runs TerminateSport, and
     * the cool-down opens the report.
     */
    public void showTerminateDialog() {
        terminateChoiceDialog = new SportsTerminateChoiceDialog(getActivity());
        terminateChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (App.getInstance().onWarmUp) {//热身阶段
                    getActivity().finish();
                } else if (App.getInstance().onSport) {//运动阶段
                    String choice = terminateChoiceDialog.getTerminateReason();
                    String qitachoice = terminateChoiceDialog.getTerminateQitaReason();
                    mSportEcgManager.setTerminateReason(choice, qitachoice);
                    TerminateSport();
                } else if (App.getInstance().onAfterSport) {//恢复阶段
                    openReport();
                }
                // Runs after the phase-specific action, so later phase callbacks are ignored even
                // if the activity is still closing.
                manulStop();
            }
        });
        terminateChoiceDialog.show();
        TTSFactory.reqSpeak("请您选择中止原因，我们将收集这些原因来优化您的处方信息",
                getActivity());
    }

    @Override
    public void onHeartRateMeasureFinish() {

    }

    /**
     * May be called off the UI thread, so the status view is updated through runOnUiThread;
     * nothing happens once the fragment is detached.
     */
    @Override
    public void updateSportType(final String type) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatus.setStatus(type);
                }
            });
        }
    }

    /**
     * The CalculateSportsDataContact getters and setters delegate to the measure-time view and
     * require it to be non-null, so they must not run after onDestroy.
     */
    @Override
    public String getMeasureTimeMin() {
        return mMeasureTimeInfo.getMeasureTimeMin();
    }

    @Override
    public String getLiftTimeMin() {
        return mMeasureTimeInfo.getLefttimeMin();

    }


    @Override
    public void setMeasureTime(int measureTime) {
        mMeasureTimeInfo.setMeasuretime(measureTime);
    }


    @Override
    public int getMeasureTime() {

        return mMeasureTimeInfo.getMeasuretime();
    }
    @Override
    public void onCalculate() {
        LogUtil.i("mSportEcgManager="+mSportEcgManager+"        App.getInstance().onSport= "+App
                .getInstance().onSport);
        // Sport data are calculated only in the target phase and only after startSport has created
        // the manager.
        if (mSportEcgManager!=null&&App.getInstance().onSport)
        {
            mSportEcgManager.getmSportingTargetEcgManager().CalculateSportData();
        }

    }

    /**
     * Forwards pedometer sport-mode data to the heart-rate and time view; mTimerInfo must already
     * be set by onActivityCreated.
     */
    public void setSportsModesInfo(SportsModesInfo sportsModesInfo) {
        mTimerInfo.setSportsModesInfo(sportsModesInfo);
    }

}
