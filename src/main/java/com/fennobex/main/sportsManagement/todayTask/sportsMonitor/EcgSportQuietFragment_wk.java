/*
 * Runs the resting heart-rate check that precedes a prescribed workout: it shows the band's live
 * heart rate, lets the user start a timed measurement through BeforeSportQuietEcgManager, and acts
 * on its result. The manager's listener callbacks only post messages, and the one handler applies
 * them to the views: countdown ticks, a finished measurement, an error, and a once-per-second
 * heart-rate refresh. A finished measurement is saved and uploaded, after which the start button
 * is reused to launch warm-up on the host activity. The first error offers a retry and a later one
 * closes the activity.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.fastble.BleManager;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.BeforeSportQuietEcgManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.tts.TTSFactory;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.DynamicWave;
import com.fennobex.comm.widget.HorizontalDynamicWave;
import com.fennobex.comm.widget.SpecialFontTextView;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor.QuietUploadResponse;
import com.fennobex.utils.LogUtil;
import com.yc.pedometer.sdk.BLEServiceOperate;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.DataProcessing;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 运动前心率检测
 */

public class EcgSportQuietFragment_wk extends EcgFragment_wk implements HuierEcgDataManager.HuierEcgMeasureListener, BeforeSportQuietEcgManager.BeforeSportQuietEcgMeasureListener {


    private final int DISCONNECT_MSG = 0x12;
    private final int CONNECTED_MSG = 0x13;
    private final int CONNECTED = 1;
    private final int CONNECTING = 2;
    private final int DISCONNECTED = 3;
    private BleManager bleManager;
    private int CURRENT_STATUS = DISCONNECTED;
    private EcgMeasureSportHrTimeInfoFragment mTimerInfo;
    private Context mContext;
    DynamicWave timeWave;
    SpecialFontTextView minutesText, secondsText, heartRateText;
    HorizontalDynamicWave horizontalWave;
    Button startButton;
    private BLEServiceOperate mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private WriteCommandToBLE mWriteCommand;
    private DataProcessing mDataProcessing;
    private int tempStatus;
    private static final int MSG_CHARACTER_NO_CHANGE = 10;
    private BeforeSportQuietEcgManager mQuiertEcgManager;
    //handler中的常量
    private final int MSG_UPDATE_CONNECT_STATUS = 0x1;
    private final int MSG_MEASUREFINISH = 0x3;
    private final int MSG_MEASURE_ERROR = 0x4;
    private final int MSG_UPDATE_HR = 0x5;
    /**
     * Counts failed measurements for the life of the fragment; startMeasure does not reset it, so
     * the second error takes the closing branch instead of offering another retry.
     */
    private int errorTimes;

    
    public EcgSportQuietFragment_wk() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // A measurement starts only once the displayed heart rate is above zero, meaning the band
        // is sending data; the text must parse as an integer or Integer.valueOf throws
        // NumberFormatException.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Integer.valueOf(heartRateText.getText().toString()) > 0) {
                    startMeasure();
                } else {
                    ToastUtils.showToast(getActivity(), "请您将手环调整到心率检查界面,并等待连接完成");
                    TTSFactory.reqSpeak("请您将手环调整到心率检查界面,并等待连接完成", getActivity());
                    // The UUIDs are the standard Bluetooth Heart Rate service (0x180D) and Heart
                    // Rate Measurement characteristic (0x2A37); if enabling notifications on them
                    // returns false, a fresh device connection is attempted instead.
                    if (!getBluetoothService3().getController().getmBluetoothThreadBle().startNotify("0000180d-0000-1000-8000-00805f9b34fb",
                            "00002a37-0000-1000-8000-00805f9b34fb")) {
                        getBluetoothService3().getController().getmBluetoothThreadBle().connectDevice();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.activity_sport_ecg_quiet, container, false);
        timeWave = (DynamicWave) root.findViewById(R.id.timeview_timeleft);
        minutesText = (SpecialFontTextView) root.findViewById(R.id.textView21);
        secondsText = (SpecialFontTextView) root.findViewById(R.id.textView23);
        heartRateText = (SpecialFontTextView) root.findViewById(R.id.quiet_hr);
        startButton = (Button) root.findViewById(R.id.btn_start);
        horizontalWave = (HorizontalDynamicWave) root.findViewById(R.id.hdw);
        TTSFactory.reqSpeak("为了您的运动安全，需要测量您的安静心率，请保持静止状态1.5分钟", getActivity());
        // The value 5 is MSG_UPDATE_HR, so this starts the self-rescheduling refresh of the live
        // heart-rate text one second after the view is built.
        handler.sendEmptyMessageDelayed(5, 1000);
        bleManager = getBluetoothService3().getController().getmBluetoothThreadBle().getBleManager();
        // MSG_CHARACTER_NO_CHANGE has no case in the handler, so this message lands in the default
        // branch and changes nothing.
        handler.sendEmptyMessage(MSG_CHARACTER_NO_CHANGE);
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown and error branches null-check timeWave, so a message handled after this
        // point skips the wave instead of touching a dead view.
        timeWave = null;
    }

    /**
     * 重复测量dialog
     */
    private void showReMeasureDialog() {
        // The retry button is registered as BUTTON_NEGATIVE and starts a new run; the other button
        // (neutral) closes the host activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_NEGATIVE) {
                    startMeasure();
                } else {
                    getActivity().finish();
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        dialog.setTitle("重新测量");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", listener);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", listener);
        // Not cancelable, so the user must pick retry or close; dismissing by back press would
        // leave the screen with the start button hidden.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * 开始测量
     */
    private void startMeasure() {
        // Both listeners are registered before startMeasure so the manager has somewhere to report
        // ticks, success and errors from the very first callback.
        mQuiertEcgManager = getBluetoothService3().getHuierEcgManager().getBeforeSportQuiertEcgManager();
        mQuiertEcgManager.setHuierMeasureListener(this);
        mQuiertEcgManager.setMeasureListener(this);
        mQuiertEcgManager.startMeasure();
        // Clearing the flag re-enables the one-time handling in the finish and error branches for
        // this new run.
        measureFinished = false;
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onQuietEcgMeasureOk() {
        // Listener callbacks only post messages; the handler then runs the view and speech work on
        // its own thread.
        handler.sendEmptyMessage(MSG_MEASUREFINISH);
    }

    @Override
    public void onMesureLeftTimeChange(int leftSeconds) {
        LogUtil.i("-----leftSeconds: " + leftSeconds);
        Message msg = handler.obtainMessage(MSG_UPDATE_CONNECT_STATUS);
        msg.arg1 = leftSeconds;

        handler.sendMessage(msg);
        LogUtil.i("onMesureLeftTimeChange: " + getBluetoothService3().getEcgDataManager().getSportMeasureTime());
    }

    @Override
    public void onQuietEcgMeasureError() {
        Message msg = handler.obtainMessage(MSG_MEASURE_ERROR);
        handler.sendMessage(msg);
    }






    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The cases test isVisible() first, so messages arriving while the fragment is hidden
            // leave the views alone.
            switch (msg.what) {
                case MSG_UPDATE_CONNECT_STATUS:
                    if (isVisible()) {
                        int leftSeconds = msg.arg1;
                        horizontalWave.setLeftTime(leftSeconds);
                        horizontalWave.setTotalTime(90);
                        // The remaining time is split for display against a fixed 90-second total;
                        // for example, 75 seconds left gives minutes 1 and seconds 15, and 5
                        // seconds left gives 0 and "05".
                        int minutes = leftSeconds / 60;
                        int seconds = leftSeconds % 60;
                        if (minutesText != null && secondsText != null) {
                            minutesText.setText(minutes + "");
                            secondsText.setText(new DecimalFormat("00").format(seconds));
                        }
                        if (timeWave != null) {
                            timeWave.startMeasure();
                        }
                    }
                    break;
                case MSG_MEASUREFINISH:
                    if (isVisible()) {
                        timeWave.stopMeasure();
                        measureFinished = true;
                        TTSFactory.reqSpeak("您此次测量的心率是" + mQuiertEcgManager.getAvgSportHr() + "次/分，心率在正常范围，为使您的运动更安全，请先完成"
                                + HuierPrescriptionManager.getWarmUpMinutes() + "分钟的热身运动，点击开始运动进入运动阶段", getActivity());

                        // The result is uploaded only when a host activity of the expected type is
                        // attached, because the later warm-up step calls into that activity.
                        if (getEcgTargetActivity() != null) {
                            sendRequest();
                        }
                    }
                    break;
                case MSG_MEASURE_ERROR:
                    if (isVisible()) {
                        if (timeWave != null) {
                            timeWave.stopMeasure();
                        }
                        // measureFinished makes repeated error messages for the same run count
                        // only once toward errorTimes.
                        if (isAdded() && (!measureFinished)) {
                            measureFinished = true;
                            errorTimes++;
                            if (errorTimes == 1) {
                                // The spoken wording chooses "fast" when the average rate is above
                                // 100 and "low" otherwise; for example, 110 is reported as fast
                                // and 45 as low.
                                TTSFactory.reqSpeak("您此次测量的心率是" + mQuiertEcgManager.getAvgSportHr() + "次/分，心率偏" + (mQuiertEcgManager.getAvgSportHr() > 100 ? "快" : "低") + "，请正确配带运动手表，再测量一次心率", getActivity());
                                showReMeasureDialog();
                            } else {
                                TTSFactory.reqSpeak("您"
                                        + "此次测量的心率是"
                                        + mQuiertEcgManager.getAvgSportHr()
                                        + "次/分，心率偏"
                                        + (mQuiertEcgManager.getAvgSportHr() > 100 ? "快"
                                        : "低") + "仍然不在运动前的安全心率范围内，您今天不适合进行处方开制的运动，请咨询你的健康管理医生", getActivity());

                                // Recording is stopped by hand before leaving, since no retry will
                                // follow this second failure.
                                mQuiertEcgManager.stopRecordManul();
                                getActivity().finish();
                            }
                        }
                    }
                    break;
                // The break sits inside the visibility check, so when the fragment is hidden the
                // case falls through to default and no further refresh is scheduled.
                case MSG_UPDATE_HR:
                    if (isVisible()) {
                        if (heartRateText != null) {
                            heartRateText.setText(EcgDispInfo.heartrate + "");
                        }
                        if (update) {
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_HR, 1000);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing every pending message stops the heart-rate refresh loop and any queued
        // countdown or result messages from touching views that are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the refresh loop from rescheduling itself if a refresh message is still being
        // handled when the fragment detaches.
        update = false;
    }

    private boolean measureFinished = false;
    private boolean update = true;


    public void sendRequest() {
        // The average rate is stored locally before the upload, so it is kept even when the
        // request fails.
        HuierPrescriptionManager.saveBeforeSportQuietHr(mQuiertEcgManager.getAvgSportHr());


        Map<String, Object> params = new LinkedHashMap<String, Object>();


        CommonDataSharedPrefes sp = new CommonDataSharedPrefes(mContext);
        // The variable named token actually holds the user code sent as a parameter, while key
        // holds the user token that is passed to the request separately.
        String token = sp.getUserCode();
        String key = sp.getUserToken();
        params.put("userCode", token);

        params.put("heartRate", mQuiertEcgManager.getAvgSportHr());
        // APIUtils.getParams wraps the user code and average heart rate under the upload method
        // name into the string map that is posted.
        Map<String, String> param = APIUtils.getParams(mContext, "hrms.userSport.hartRateUpload", params);
        VolleyRequest.postStringRegisterNoLoading(mContext, UrlConstants.URL_MAIN, key, this,
                param, new VolleyInterface(mContext) {

                    @Override
                    public void onError(VolleyError arg0) {
                        // A network failure still moves on to warm-up; only the server-side target
                        // rates are missing.
                        startWarmUp();
                    }

                    @Override
                    public void onSuccess(String json) {
                        Logg.i(json);
                        QuietUploadResponse response;
                        try {
                            response = JSON.parseObject(json, QuietUploadResponse.class);
                        } catch (Exception e) {
                            Logg.e(e.toString());
                            ToastUtils.showToast(mContext, getResources().getString(R.string.data_format_error));
                            startWarmUp();
                            return;
                        }
                        if (response.isSuccess()) {
                            // The target maximum and minimum arrive as strings and are parsed with
                            // Integer.valueOf before they are stored.
                            HuierPrescriptionManager.saveTargetHeartRate(Integer.valueOf(response.getData().getGoalHeartRateMax()), Integer.valueOf(response.getData().getGoalHeartRateMin()));
                        } else if ("000004".equals(response.getCode())) {
                            UserUtils.logout(mContext);
                            return;
                        } else {
                            ToastUtils.showToast(mContext, R.string.error_system);
                        }

                        // Reached after success or a non-logout error, so the user can continue to
                        // warm-up in both cases.
                        startWarmUp();
                    }

                });
    }

    /**
     * Reuses the hidden start button: it is relabelled, shown again, and its listener is replaced,
     * so a tap now starts warm-up on the host activity instead of a new measurement.
     */
    private void startWarmUp() {
        startButton.setText("开始运动");
        startButton.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                getEcgTargetActivity().startWarmUpEcg();
            }
        });

    }
}
