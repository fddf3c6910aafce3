/*
 * Runs one guided exercise session on screen: a warm-up phase, a target-sport phase, a cool-down
 * phase and a heart-recovery measurement, each driven by an ECG manager taken from the Bluetooth
 * service. Manager callbacks post message codes to messageHandler, which chains the phases: the
 * start button begins warm-up, a warm-up result leads to startSport, the end of the sport phase
 * leads to startAfterSportMeasure, and the end of cool-down shows the tired dialog that ends in
 * openReport. Phase flags on the shared App instance decide which manager and timer totals apply.
 * The "AppCrash" preferences let a restarted screen resume the sport phase directly, and
 * setCrashState clears them. A repeating handler message polls the Bluetooth link and pauses the
 * current phase's timer while data or the connection is missing.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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

public class KrlEcgOnSportFragment extends EcgFragment implements View.OnClickListener, HuierEcgDataManager.HuierEcgMeasureListener
        , HuierEcgManager.UpdateSportTypeContact, KrlSportEcgListener, SportEcgManager.OnGetMeasureTimeListener, SportingTargetEcgManager.OnVoiceBroadCastListener
, CalculateSportsDataContact{
    private Button btn_startWarmUp, btn_pause, btn_finish;
    /**
     * These three widgets are looked up in the hosting activity's layout, not in this fragment's
     * view, so the activity must contain them.
     */
    private EcgMeasureSportHrTimeInfoFragment mTimerInfo;
    private EcgMeasureTimeInfoFragment mMeasureTimeInfo;
    private EcgStatusFragment mStatus;

    /**
     * Each manager stays null until its phase begins, and is then taken from the Bluetooth
     * service's ECG manager.
     */
    private WarmUpEcgManager mWarmUpEcgManager;
    private SportEcgManager mSportEcgManager;
    private AfterSportEcgMeasureManager mAfterSportEcgMeasureManager;
    private HeartRecoveryRateMeasureManager mHeartRecoveryRateMeasure;


    private BleManager bleManager;

    private HorizontalDynamicWave hwd;
    private TextView connectedStatusTv;

    /**
     * Read once from the prescription in onActivityCreated; every timer total and spoken minute
     * count below is built from these values.
     */
    private int warmUpMinutes, realSportMinutes, afterSportMinutes;
    /**
     * The message codes below are the what-values handled by messageHandler's switch.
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
     * 锁屏等待时间
     */
    private final int LOCK_WAIT_SECONDS = 5000;
    private TiredChoiceDialog choiceDialog;
    private SportsTerminateChoiceDialog terminateChoiceDialog;

    private final int MSG_CONTINUELASTSPORT = 201;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_sport_ecg_onsport, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The start button is found in the fragment's own inflated view, while the other widgets
        // come from the activity.
        btn_startWarmUp = (Button) getView().findViewById(R.id.btn_start);


        hwd = (HorizontalDynamicWave) getView().findViewById(R.id.hdw);
        connectedStatusTv = (TextView) getActivity().findViewById(R.id.textView);
        connectedStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reconnect only happens when the label differs from the connected text that
                // the MSG_CONNECTSTATUS handler writes, so the label doubles as the connection
                // state.
                if (!connectedStatusTv.getText().equals("设备已连接")) {
                    getBluetoothService2().getController().getmBluetoothThreadBle().connectDevice();

                    ToastUtils.showToast(getActivity(), "正在连接设备，请稍后");
                }
            }
        });


        btn_startWarmUp.setOnClickListener(this);

        mTimerInfo = (EcgMeasureSportHrTimeInfoFragment) getActivity()
                .findViewById(R.id.view_hrtimeinfo);

        mMeasureTimeInfo = (EcgMeasureTimeInfoFragment) getActivity().findViewById(
                R.id.view_measuretimeinfo);
        // The time widget calls back into onCalculate and the measure-time getters and setters at
        // the end of this class.
        mMeasureTimeInfo.setOnCalculateListener(this);

        mStatus = (EcgStatusFragment) getActivity().findViewById(R.id.ecg_status_fragment);
        mStatus.startAnim();

        realSportMinutes = HuierPrescriptionManager.getRealSportMinutes();
        warmUpMinutes = HuierPrescriptionManager.getWarmUpMinutes();
        afterSportMinutes = HuierPrescriptionManager.getAfterSportMinutes();
        // Registers for sport-type updates, which arrive in updateSportType and are marshalled
        // onto the UI thread there.
        getSportEcgManager2().setUpdateSportTypeContact(this);

        bleManager = getBluetoothService2().getController().getmBluetoothThreadBle().getBleManager();
        // The first link check runs 3 s after creation; the handler then reschedules itself every
        // 10 s.
        messageHandler.sendEmptyMessageDelayed(MSG_CONNECTSTATUS, 3000);

        // A true continueLastSport flag means an earlier session was cut off during the sport
        // phase, so the warm-up is skipped.
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("AppCrash",
                Activity.MODE_PRIVATE);
        if (pref != null) {
            boolean continueLastSport = pref.getBoolean("continueLastSport", false);
            if (continueLastSport) {
                App.getInstance().onWarmUp = false;
                App.getInstance().onSport = true;
                // The start time is moved back by the minutes already recorded plus the warm-up,
                // e.g. recordNum 12 and a 5-minute warm-up give now minus 17 × 60 000 = 1 020 000
                // ms.
                App.getInstance().measureTime = System.currentTimeMillis() - SportDIspInfo.recordNum * 60 * 1000 - warmUpMinutes * 60 * 1000;
                btn_startWarmUp.setVisibility(View.GONE);
                startSport();
            } else {
                mTimerInfo.showHrTarget(HuierPrescriptionManager.getMinTargetHr(), HuierPrescriptionManager.getMaxTargetHr());
                mTimerInfo.showStepTarget(HuierPrescriptionManager.getMinStepFreq(), HuierPrescriptionManager.getMaxStepFreq());
                // The argument is a number of seconds covering all three phases, e.g. 30 + 5 + 5
                // minutes gives 2400.
                mMeasureTimeInfo.showLeftMinutes(realSportMinutes * 60 + warmUpMinutes * 60 + afterSportMinutes * 60);
                TTSFactory.reqSpeak(" 您已经进入热身阶段，为了您的运动安全，你需要热身运动" + warmUpMinutes + "分钟，请点击开始运动", getActivity());
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending link poll and any delayed phase message so none of them runs against a
        // destroyed fragment; the view fields are then nulled.
        messageHandler.removeCallbacksAndMessages(null);
        btn_pause = null;
        btn_finish = null;
        btn_startWarmUp = null;
        mTimerInfo = null;
        mMeasureTimeInfo = null;
    }

    @Override
    public void onClick(View v) {
        // Finishing cancels queued left-time and lock messages so no display update follows.
        if (v == btn_finish) {
            messageHandler.removeMessages(MSG_CHECK_LEFTTIME);
            messageHandler.removeMessages(MSG_LOCKSCREEN);
        } else if (v == btn_pause) {
            // Toggles between pause and continue, swapping the button label to the opposite
            // action; resuming also schedules MSG_LOCKSCREEN after LOCK_WAIT_SECONDS, which is
            // used as a millisecond delay.
            if (mSportEcgManager.isSportEcgPause()) {
                btn_pause.setText(getString(R.string.btn_pause));
                mSportEcgManager.sportEcgContinue();
                messageHandler.sendEmptyMessageDelayed(MSG_LOCKSCREEN, LOCK_WAIT_SECONDS);
            } else {
                btn_pause.setText(getString(R.string.btn_continue));
                mSportEcgManager.pauseSportEcg();
            }

        } else if (v == btn_startWarmUp) {
            // Shows only the warm-up's length in seconds, e.g. 5 minutes shows 300.
            mMeasureTimeInfo.showLeftMinutes(warmUpMinutes * 60);
            mWarmUpEcgManager = getBluetoothService2().getHuierEcgManager().getWarmUpEcgManager();
            mWarmUpEcgManager.setHuierMeasureListener(this);
            mWarmUpEcgManager.setWarmUpEcgMeasureListener(this);
            mWarmUpEcgManager.start();
            btn_startWarmUp.setVisibility(View.GONE);

            // Stamps the warm-up start time onto the session row, matched by the manager's
            // start_time value.
            ContentValues values = new ContentValues();
            values.put("sport_warmupstartime", AppTools.getCurretnTime());

            SportRecordDb.getInstance().update(values, "start_time"
                    + "='" + mWarmUpEcgManager.getStartTime()+"'" ,null);
        }
    }

    /**
     * Ends the sport phase early on the user's choice, speaks how much target exercise is done and
     * still owed, clears the resume flags, stops the manager and opens the report.
     */
    private void TerminateSport() {

        mSportEcgManager.stopSportEcg();
        int leftSeconds = mSportEcgManager.getLeftSeconds();

        // Whole minutes done, by integer division, e.g. 30 planned minutes with 725 s left gives
        // (1800 − 725) / 60 = 17.
        int sportMinute = (realSportMinutes * 60 - leftSeconds) / 60;
        int leftSportMinutes;

        // Time done counts only if it reaches the required minimum; otherwise the whole plan is
        // still owed, e.g. 17 of 30 with a 10-minute minimum leaves 13, while 8 leaves 30.
        if (sportMinute >= HuierPrescriptionManager.getReqMinSportMinutes()) {
            leftSportMinutes = realSportMinutes - sportMinute;
        } else {
            leftSportMinutes = realSportMinutes;
        }

        // The amount owed is never below the minimum, e.g. 28 of 30 done leaves 2, which is raised
        // to 10.
        if(leftSportMinutes<HuierPrescriptionManager.getReqMinSportMinutes()){
            leftSportMinutes = HuierPrescriptionManager.getReqMinSportMinutes();
        }

        if (mSportEcgManager != null) {
            if (sportMinute < HuierPrescriptionManager.getReqMinSportMinutes()) {
                TTSFactory.reqSpeak("您此次完成达标运动" + sportMinute + "分钟，未达到达标运动最低要求，" + "剩余达标运动时间仍为" + leftSportMinutes + "分钟，记得要完成哦！", getActivity());
            } else {
                TTSFactory.reqSpeak("您此次完成达标运动" + sportMinute + "分钟，剩余" + leftSportMinutes + "分钟达标运动未完成，" + "记得要完成哦！", getActivity());
            }
        }

        // Resume flags are cleared before the report opens, so a restart will not re-enter this
        // sport phase.
        setCrashState();
        mSportEcgManager.manulStopNoM();
        openReport();
    }

    /**
     * Entered from two places: the crash-resume path in onActivityCreated and MSG_GOAL_START after
     * warm-up.
     */
    private void startSport() {
        mTimerInfo.setSportsStatus(R.mipmap.dbyd);
        mSportEcgManager = getBluetoothService2().getHuierEcgManager().getSportEcgManager();
        mSportEcgManager.setHuierMeasureListener(this);
        mSportEcgManager.setSportEcgMeasureListener(this);
        mSportEcgManager.getmSportingTargetEcgManager().setOnVoiceBroadCastListener(this);
        mSportEcgManager.setGetMeasureTimeListener(this);
        mSportEcgManager.startSportEcg();
        // Copies the sport manager's start time into the shared display info for other screens to
        // read.
        EcgDispInfo.starttime=mSportEcgManager.getStartTime();

        TTSFactory.reqSpeak("您目前进入达标运动阶段，请您开始运动，推荐心率" + HuierPrescriptionManager.getMinTargetHr() + "~" + HuierPrescriptionManager.getMaxTargetHr() + "次每分钟。", getActivity());
        mTimerInfo.showHrTarget(HuierPrescriptionManager.getMinTargetHr(), HuierPrescriptionManager.getMaxTargetHr());
        mTimerInfo.showStepTarget(HuierPrescriptionManager.getMinStepFreq(), HuierPrescriptionManager.getMaxStepFreq());
    }

    @Override
    public void onMesureLeftTimeChange(int leftTime) {

        Message msg = null;
        if (getActivity() != null) {
            // The flags are tested in order warm-up, sport, cool-down, so the first true flag
            // decides the wave's total time.
            if (App.getInstance().onWarmUp) {
                hwd.setTotalTime(warmUpMinutes * 60);
                hwd.setLeftTime(leftTime);
                // The one-minute warning takes precedence, so a periodic notice falling on that
                // same second is not spoken.
                if (leftTime == 60) {
                    TTSFactory.reqSpeak("热身运动剩余1分钟", getActivity());
                } else {
                    int realComMeasureTime = warmUpMinutes * 60 - leftTime;
                    // A notice is spoken at each whole multiple of the interval, e.g. a 10-minute
                    // warm-up with a 2-minute interval speaks "2 minutes" when leftTime is 480
                    // (600 − 480 = 120); an elapsed time of 0 is skipped.
                    if (realComMeasureTime != 0 && realComMeasureTime % (warmup_notice_space_minutes * 60) == 0) {
                        TTSFactory.reqSpeak("您已经热身运动" + (realComMeasureTime / 60) + "分钟", getActivity());
                    }
                }
            } else if (App.getInstance().onSport) {
                hwd.setTotalTime(realSportMinutes * 60);
                hwd.setLeftTime(leftTime);
                if (leftTime == 60) {
                    TTSFactory.reqSpeak("达标运动剩余1分钟", getActivity());
                } else {
                    int realComMeasureTime = realSportMinutes * 60 - leftTime;
                    // The sport phase reuses the warm-up notice interval.
                    if (realComMeasureTime != 0 && realComMeasureTime % (warmup_notice_space_minutes * 60) == 0) {
                        TTSFactory.reqSpeak("您已经达标运动" + (realComMeasureTime / 60) + "分钟", getActivity());
                    }
                }
            } else if (App.getInstance().onAfterSport) {
                hwd.setTotalTime(afterSportMinutes * 60);
                hwd.setLeftTime(leftTime);
            }

            // The time display is updated through messageHandler, so the view is changed on the
            // handler's looper instead of on the thread that invoked this callback.
            msg = messageHandler.obtainMessage(MSG_CHECK_LEFTTIME);
            msg.what = MSG_CHECK_LEFTTIME;
            msg.arg1 = leftTime;
            messageHandler.sendMessage(msg);
        }
    }


    /**
     * Fixed when the fragment instance is built, so later prescription changes are not seen by
     * this screen.
     */
    private final int warmup_notice_space_minutes = HuierPrescriptionManager.getMeasureTimeNoticeSpaceMinutes();

    /**
     * Baseline for the step-rate estimate in MSG_CONNECTSTATUS: the time and step count of the
     * previous poll.
     */
    private long getLastStepTime;
    private int hasStepCount;

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment;
     * overriding dispatchMessage means Runnables posted to it are not run, and only the what-codes
     * below take effect.
     */
    Handler messageHandler = new Handler() {

        private int warmUpMeasuretime;
        private int AfterSportMeasuretime;

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {

                case MSG_WARM_UP_MEASURE_RESULE://暖身完成
                    int averageHr = msg.arg1;
                    int stepFreq = msg.arg2;
                    boolean isContinueWarmUp = (Boolean) msg.obj;
                    // The warm-up is stopped before either branch, so the dialog's retry restarts
                    // it with start().
                    mWarmUpEcgManager.manulStopWarmUp();
                    if (isContinueWarmUp) {

                        showReMeasureDialog(averageHr, stepFreq);
                    } else {
                        TTSFactory.reqSpeak("恭喜您完成了热身运动", getActivity());
                        // The sport phase begins 5 s after the congratulation is queued for
                        // speech.
                        messageHandler.sendEmptyMessageDelayed(MSG_GOAL_START, 5000);
                    }
                    break;
                case MSG_GOAL_START://暖身完成，配置好数据,开始运动
                    if (mMeasureTimeInfo != null) {
                        mMeasureTimeInfo.showLeftMinutes(realSportMinutes * 60);
                    }
                    // Detaching here stops later warm-up callbacks from reaching this fragment
                    // once the sport phase has its own listeners.
                    if (mWarmUpEcgManager != null) {
                        mWarmUpEcgManager.setHuierMeasureListener(null);
                    }
                    if (mWarmUpEcgManager != null) {
                        mWarmUpEcgManager.setWarmUpEcgMeasureListener(null);
                    }
                    startSport();
                    break;
                // Repeats only while bleManager is non-null; if it is null, no further poll is
                // scheduled.
                case MSG_CONNECTSTATUS:
                    if (bleManager != null) {
                        // When isCharacterNoChange() returns false, the phase timer is paused,
                        // notifications are re-requested, and a reconnect is tried if that request
                        // fails.
                        if (!bleManager.isCharacterNoChange()) {
                            timePause();

                            boolean notify = getBluetoothService2().getController().getmBluetoothThreadBle()
                                    .startNotify("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
                            if (!notify) {
                                getBluetoothService2().getController().getmBluetoothThreadBle().connectDevice();
                            }

                            if (EcgDispInfo.mSteps != 0) {
                                // Steps per minute since the previous poll, e.g. 20 new steps over
                                // 10 000 ms gives 60 000 × 20 / 10 000 = 120.
                                EcgDispInfo.mStepFre = (int)(1000*60*(EcgDispInfo.mSteps-hasStepCount)/(System.currentTimeMillis() - getLastStepTime));
                                getLastStepTime = System.currentTimeMillis();
                                hasStepCount = EcgDispInfo.mSteps;
                            }
                            if (EcgDispInfo.mStepFre != 0) {
                                TTSFactory.reqSpeak("数据接收异常，请检查设备佩戴方式是否异常",getActivity());
                            }
                        }

                        // Every state except connected also pauses the current phase's timer.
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

                        messageHandler.sendEmptyMessageDelayed(MSG_CONNECTSTATUS, 10000);
                    }
                    break;
                case MSG_LOCKSCREEN:
                    if (isAdded()) {
                        if (mSportEcgManager.isSportEcgPause()) {
                        }
                    }
                    break;
                case MSG_CHECK_LEFTTIME:
                    int leftTime = msg.arg1;
                    if (mMeasureTimeInfo != null) {
                        mMeasureTimeInfo.showLeftMinutes(leftTime);
                    }
                    break;
                // Posted 1 s after the tired dialog closes; the report is opened only while an
                // activity is still attached.
                case MSG_ON_AFTERSPORT_FINISH:

                    if (getActivity() != null) {
                        TTSFactory.reqSpeak("恭喜您，您今天的运动任务已完成，请结束运动", getActivity());
                        openReport();
                    }

                    break;
                case MSG_SHOW_DIALOG:
                    showTiredDialog();
                    break;

                case MSG_ECG_SPORT_MEASURE_FINISH:
                    startAfterSportMeasure();
                    break;
            }
        }
    };

    @Override
    public void onAfterSportEcgFinish() {
        // After manulStop() this flag stays true, so no phase finish moves the session forward.
        if (manulStop) {
            return;
        }
        // The recovery measurement starts at once, while the tired dialog is still open.
        messageHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

        startMeasureHeartRecoveryRate();
    }


    @Override
    public void onSportEcgMeasureFinish() {
        if (manulStop) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Detaches before the cool-down manager takes over; onCalculate then runs on the calling
        // thread while the message is queued.
        mSportEcgManager.setHuierMeasureListener(null);
        mSportEcgManager.setSportEcgMeasureListener(null);

        messageHandler.sendEmptyMessage(MSG_ECG_SPORT_MEASURE_FINISH);
        onCalculate();
    }


    @Override
    public void onWarmUpEcgFinish(boolean isReMeasure, int averageHr, int stepFreq) {
        if (manulStop) {
            return;
        }
        //热身完成，是否再次进行热身
        Message message = messageHandler.obtainMessage(MSG_WARM_UP_MEASURE_RESULE);
        message.arg1 = averageHr;
        message.arg2 = stepFreq;
        message.obj = isReMeasure;
        messageHandler.sendMessage(message);
    }


    @Override
    public void onHeartRateMeasureFinish() {

    }

    @Override
    public void onQuietEcgMeasureFinish(boolean isReGoal) {

    }

    /**
     * Pauses only the manager of the current phase, with the same flag order as
     * onMesureLeftTimeChange; it does nothing if that manager was never obtained.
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
     * Does nothing once the fragment is detached; otherwise it starts the report with the
     * session's measure time, asks the Bluetooth thread to disconnect, and finishes this activity.
     */
    private void openReport() {

        if (isAdded()) {
            Intent intent = new Intent(getActivity(), EcgSportReportActivity.class);
            intent.putExtra("time", getBluetoothService2().getHuierEcgManager().getMeasureTime());
            getActivity().startActivity(intent);
            getBluetoothService2().getController().getmBluetoothThreadBle().reqStopConnect();
            getActivity().finish();
        }
    }


    private void showReMeasureDialog(int averageHr, int stepFreq) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // -2 is DialogInterface.BUTTON_NEGATIVE, which carries the "确定" label set below,
                // so that button restarts the warm-up and the positive "取消" button detaches and
                // leaves the screen.
                if (which == -2) {
                    //再次进行热身运动
                    mWarmUpEcgManager.start();
                } else {
                    mWarmUpEcgManager.setHuierMeasureListener(null);
                    mWarmUpEcgManager.setWarmUpEcgMeasureListener(null);
                    getActivity().finish();
                }

            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Not cancelable, so the dialog can only close through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("平均心率:" + averageHr + "\r\n平均步频:" + stepFreq);
        alertDialog.setTitle("是否重新进行热身运动");

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", clickListener);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", clickListener);

        alertDialog.show();
    }

    private boolean manulStop = false;

    /**
     * Sets the guard before stopping the recording; nothing in this class resets it, so the
     * instance stays stopped.
     */
    public void manulStop() {
        manulStop = true;
        getBluetoothService2().getHuierEcgManager().stopRecord();
    }

    /**
     * 开始运动恢复心率测量
     */
    private void startMeasureHeartRecoveryRate() {
        // Fetched once and reused if the recovery measurement runs again.
        if (mHeartRecoveryRateMeasure == null) {

            mHeartRecoveryRateMeasure = getSportEcgManager2().getHeartRecoveryRateManager();
        }
        mHeartRecoveryRateMeasure.setAfterSportEcgListener(this);
        mHeartRecoveryRateMeasure.startMeasure();

    }

    /**
     * Switches the status icon to cool-down, registers for cool-down callbacks, stamps the
     * recovery start time on the session row, clears the resume flags and records zero minutes
     * left in the prescription.
     */
    private void startAfterSportMeasure() {
        mTimerInfo.setSportsStatus(R.mipmap.zlyd);
        mAfterSportEcgMeasureManager = getBluetoothService2().getHuierEcgManager().getAfterSportEcgManager();
        mAfterSportEcgMeasureManager.setAfterSportEcgListener(this);
        mAfterSportEcgMeasureManager.setHuierMeasureListener(this);
        mAfterSportEcgMeasureManager.startMeasure();

        ContentValues values = new ContentValues();
        values.put("sport_recoverystartime", AppTools.getCurretnTime());
        SportRecordDb.getInstance().update(values,"start_time"+
                "='"+ mAfterSportEcgMeasureManager.getStartTime()+"'",null);

        setCrashState();

        TTSFactory.reqSpeak("您目前进入整理运动阶段，请逐渐减慢运动速度，进行" + afterSportMinutes + "分钟运动", getActivity());
        HuierPrescriptionManager.saveLeftMinutes(0);
        messageHandler.sendEmptyMessage(MSG_ON_SPORT_FINISH);
    }


    /**
     * Writes false to the three crash-recovery keys that onActivityCreated reads; apply() stores
     * them asynchronously.
     */
    private void setCrashState() {
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("AppCrash",
                Activity.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("crash", false);
            editor.putBoolean("continueLastSport", false);
            editor.putBoolean("uploadStatus", false);
            editor.apply();
        }
    }

    private void showTiredDialog() {

        choiceDialog = new TiredChoiceDialog(getActivity());

        choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The choice is read when the dialog is dismissed, so whatever it holds at that
                // point is what gets stored.
                String tirectChoice = choiceDialog.getTiredChoice();
                mSportEcgManager.setTiredChoice(tirectChoice);
                messageHandler.sendEmptyMessageDelayed(MSG_ON_AFTERSPORT_FINISH, 1000);
            }
        });
        choiceDialog.show();
        TTSFactory.reqSpeak("您的运动已完成，请保持站立姿态30秒，填写自我运动感受", getActivity());
    }

    /**
     * Acts according to the current phase: during warm-up it just finishes the activity, during
     * sport it records the chosen reasons and calls TerminateSport, and during cool-down it opens
     * the report; manulStop() then runs in every case.
     */
    public void showTerminateDialog() {
        terminateChoiceDialog = new SportsTerminateChoiceDialog(getActivity());

        terminateChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (App.getInstance().onWarmUp) {
                    getActivity().finish();
                } else if (App.getInstance().onSport) {

                    String terminateReason = terminateChoiceDialog.getTerminateReason();
                    String terminateQitaReason = terminateChoiceDialog.getTerminateQitaReason();
                    mSportEcgManager.setTerminateReason(terminateReason, terminateQitaReason);
                    TerminateSport();
                } else if (App.getInstance().onAfterSport) {
                    openReport();
                }
                manulStop();
            }
        });

        terminateChoiceDialog.show();
        TTSFactory.reqSpeak("请您选择中止原因，我们将收集这些原因来优化您的处方信息", getActivity());
    }
    @Override
    public void updateSportType(final String sportType) {
        // Callers may be on any thread, so the status widget is changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus.setStatus(sportType);
            }
        });
    }

    @Override
    public String getMeasureTimeMin() {
        // This and the later delegates read mMeasureTimeInfo, which onDestroy sets to null, so
        // they work only while the view exists.
        return mMeasureTimeInfo.getMeasureTimeMin();
    }

    @Override
    public String getLiftTimeMin() {
        return mMeasureTimeInfo.getLefttimeMin();
    }

    @Override
    public void onCalculate() {
        // Calculates sport data only when the sport manager exists and the sport flag is set,
        // whether called from the time widget or from onSportEcgMeasureFinish.
        if (mSportEcgManager!=null){
            if ( App.getInstance().onSport){
                mSportEcgManager.getmSportingTargetEcgManager().CalculateSportData();
            }
        }
    }

    @Override
    public int getMeasureTime() {
        return mMeasureTimeInfo.getMeasuretime();
    }

    @Override
    public void setMeasureTime(int measureTime) {
        // Writes through to the time widget, which is also the source read by getMeasureTime.
        mMeasureTimeInfo.setMeasuretime(measureTime);
    }
}
