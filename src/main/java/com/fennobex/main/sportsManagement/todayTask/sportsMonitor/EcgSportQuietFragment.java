/*
 * Runs the resting heart-rate check that comes before an exercise session. It shows the live heart
 * rate and lets the user start a timed quiet measurement through the quiet ECG manager. The
 * manager's callbacks are turned into messages on one Handler, which updates the countdown, speaks
 * results and watches the Bluetooth heart-rate feed. On success the average rate is saved and
 * uploaded, and the start button is then reused to launch the warm-up phase. A first failed
 * measurement offers a retry; a second failure closes the activity.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers itself with the quiet ECG manager as both its measure listener and its quiet-measure
 * listener each time a measurement starts.
 */
public class EcgSportQuietFragment extends EcgFragment implements HuierEcgDataManager.HuierEcgMeasureListener,
        BeforeSportQuietEcgManager.BeforeSportQuietEcgMeasureListener {

    DynamicWave timeLeftWave;
    SpecialFontTextView minutesText;
    SpecialFontTextView secondsText;
    SpecialFontTextView heartRateText;
    Button startButton;
    HorizontalDynamicWave horizontalWave;
    /**
     * Null until startMeasure runs; the finish and error handler cases dereference it, and only
     * manager callbacks send those messages.
     */
    private BeforeSportQuietEcgManager mQuiertEcgManager;
    /**
     * Despite its name, this message carries the remaining measurement seconds in arg1.
     */
    private final int MSG_UPDATE_CONNECT_STATUS = 1;
    private final int MSG_MEASUREFINISH = 3;
    private final int MSG_MEASURE_ERROR = 4;
    private final int MSG_UPDATE_HR = 5;
    //心率值没发生变化
    private static final int MSG_CHARACTER_NO_CHANGE = 10;

    /**
     * Makes each measurement round count at most one error. startMeasure resets it to false; the
     * finish message or the first error message sets it to true.
     */
    private boolean measureFinished = false;

    /**
     * Counts failed rounds across retries and is never reset here, so the second failure ends the
     * session.
     */
    private int errorTimes;
    private EcgMeasureSportHrTimeInfoFragment mTimerInfo;
    /**
     * Keeps the one-second heart-rate refresh loop running; onDetach clears it.
     */
    private boolean update = true;
    private Context mContext;
    private BleManager bleManager;

    /**
     * Every view update passes through this handler. It is built with the no-argument constructor,
     * so it runs on the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CONNECT_STATUS:
                    if (isVisible()) {
                        int time = msg.arg1;
                        horizontalWave.setLeftTime(time);
                        // The total is fixed at 90 seconds, matching the spoken 1.5-minute
                        // instruction. For example, arg1 = 65 gives minutes 1 and seconds 5, shown
                        // as "1" and "05" because of the "00" format.
                        horizontalWave.setTotalTime(90);
                        int minutes = time / 60;
                        int seconds = time % 60;
                        if (minutesText != null && secondsText != null) {
                            minutesText.setText(minutes + "");
                            secondsText.setText(new DecimalFormat("00").format(seconds));
                        }
                        if (timeLeftWave != null)
                            timeLeftWave.startMeasure();

                    }
                    break;

                case MSG_MEASUREFINISH:
                    if (isVisible()) {
                        timeLeftWave.stopMeasure();
                        measureFinished = true;
                        // Speaks the manager's average rate and the warm-up minutes taken from the
                        // prescription manager.
                        TTSFactory.reqSpeak("您此次测量的心率是" + mQuiertEcgManager.getAvgSportHr() + "次/分，心率在正常范围，为使您的运动更安全，请先完成" + HuierPrescriptionManager.getWarmUpMinutes() + "分钟的热身运动，点击开始运动进入运动阶段", getActivity());
                        // The upload runs only when a target activity is attached. Without one,
                        // the start button stays hidden.
                        if (getEcgTargetActivity() != null)
                            sendRequest();
                    }

                    break;

                case MSG_MEASURE_ERROR:
                    if (isVisible()) {
                        if (timeLeftWave != null) {
                            timeLeftWave.stopMeasure();
                        }
                        if (isAdded()) {
                            // The first error after a start flips the flag. Later error messages
                            // in the same round return early, so errorTimes rises only once per
                            // round.
                            if (!measureFinished) {
                                measureFinished = true;
                            } else {
                                return;
                            }
                            errorTimes++;
                            // On the first failure, the spoken text says the rate is fast when the
                            // average is above 100 and low otherwise (105 gives fast, 100 gives
                            // low), then the retry dialog opens. On any later failure, recording
                            // stops and the activity finishes.
                            if (errorTimes == 1) {
                                TTSFactory.reqSpeak("您此次测量的心率是" + mQuiertEcgManager.getAvgSportHr() + "次/分，心率偏" + (mQuiertEcgManager.getAvgSportHr() > 100 ? "快" : "低") + "，请正确配带运动手表，再测量一次心率", getActivity());
                                showReMeasureDialog();

                            } else {
                                TTSFactory.reqSpeak("您此次测量的心率是" + mQuiertEcgManager.getAvgSportHr() + "次/分，心率偏" + (mQuiertEcgManager.getAvgSportHr() > 100 ? "快" : "低") + "仍然不在运动前的安全心率范围内，您今天不适合进行处方开制的运动，请咨询你的健康管理医生", getActivity());
                                mQuiertEcgManager.stopRecordManul();
                                getActivity().finish();
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_HR:
                    if (isVisible()) {
                        if (heartRateText != null) {
                            heartRateText.setText(EcgDispInfo.heartrate + "");
                        }
                        // Reschedules itself every 1000 ms while update is true. onDestroyView
                        // also stops it by clearing all pending messages.
                        if (update) {
                            sendEmptyMessageDelayed(MSG_UPDATE_HR, 1000);
                        }
                    }
                    break;
                case MSG_CHARACTER_NO_CHANGE:
                    //心率没有变化时提示检查手表佩戴情况
                    if (!bleManager.isCharacterNoChange(  )) {
                        if (mQuiertEcgManager != null) {
                            mQuiertEcgManager.timePause();
                            //运动计时暂停
                            TTSFactory.reqSpeak("运动数据接收异常，请检查手表佩戴是否正确", mContext);
                        }
                        //没有新的心率采集到，断开重连
                        if (!getBluetoothService2().getController().getmBluetoothThreadBle().startNotify
                                ("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb")) {
                            getBluetoothService2().getController().getmBluetoothThreadBle().connectDevice();
                        }
                    }

                    // Rescheduled on both branches, so this check repeats every 10 seconds until
                    // onDestroyView removes the queued messages.
                    sendEmptyMessageDelayed(MSG_CHARACTER_NO_CHANGE, 1000 * 10 );
            }

        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored for the watchdog's speech prompt and for sendRequest.
        mContext = getActivity();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A measurement starts only once the displayed rate parses as a positive integer.
                // The refresh loop copies that value from EcgDispInfo.heartrate. Otherwise the
                // user is prompted and the heart-rate notification or connection is retried.
                if (Integer.valueOf(heartRateText.getText().toString()) > 0) {
                    startMeasure();
                } else {
                    ToastUtils.showToast(getActivity(), "请您同意华为运动手表心率广播开启请求,并等待连接完成");
                    TTSFactory.reqSpeak("请您同意华为运动手表心率广播开启请求,并等待连接完成", getActivity());
                    //手动连接
                    if (!getBluetoothService2().getController().getmBluetoothThreadBle().startNotify
                            ("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb")) {
                        getBluetoothService2().getController().getmBluetoothThreadBle().connectDevice();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 返回一个视图
        View view = inflater.inflate(R.layout.activity_sport_ecg_quiet, container, false);
        timeLeftWave = (DynamicWave) view.findViewById(R.id.timeview_timeleft);
        minutesText = (SpecialFontTextView) view.findViewById(R.id.textView21);
        secondsText = (SpecialFontTextView) view.findViewById(R.id.textView23);
        heartRateText = (SpecialFontTextView) view.findViewById(R.id.quiet_hr);
        startButton = (Button) view.findViewById(R.id.btn_start);
        horizontalWave = (HorizontalDynamicWave) view.findViewById(R.id.hdw);
        TTSFactory.reqSpeak("为了您的运动安全，需要测量您的安静心率，请保持静止状态1.5分钟", getActivity());

        // Starts the heart-rate refresh loop; the first tick comes after one second.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_HR, 1000);

        // Assigned before the watchdog message is queued on the next line, because that handler
        // case dereferences bleManager.
        bleManager = getBluetoothService2().getController().getmBluetoothThreadBle().getBleManager();
        //定时获取心率数据,如果连接中断,重连
        handler.sendEmptyMessage(MSG_CHARACTER_NO_CHANGE);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update and error handler paths check this field for null before using it.
        timeLeftWave = null;
    }

    /**
     * The negative button, labelled confirm, starts a new measurement; the neutral button,
     * labelled cancel, finishes the activity. Because the dialog cannot be cancelled, the user
     * must pick one.
     */
    private void showReMeasureDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        startMeasure();
                        break;
                    default:
                        getActivity().finish();
                        break;
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("重新测量");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", listener);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", listener);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * The manager is fetched from the Bluetooth service on every start, and both listeners are
     * registered before measuring begins. The start button is hidden so a round cannot be started
     * twice.
     */
    private void startMeasure() {
        mQuiertEcgManager = getBluetoothService2().getHuierEcgManager().getBeforeSportQuiertEcgManager();
        mQuiertEcgManager.setHuierMeasureListener(this);
        mQuiertEcgManager.setMeasureListener(this);
        mQuiertEcgManager.startMeasure();
        measureFinished = false;
        startButton.setVisibility(View.GONE);
    }


    @Override
    public void onQuietEcgMeasureOk() {
        // The listener callbacks only post messages, so all view changes happen when the handler
        // processes them.
        handler.sendEmptyMessage(MSG_MEASUREFINISH);
    }

    @Override
    public void onMesureLeftTimeChange(int left) {
        Message message = handler.obtainMessage(MSG_UPDATE_CONNECT_STATUS);
        message.arg1 = left;
        handler.sendMessage(message);
        Log.i("tag", "onMesureLeftTimeChange: " + getBluetoothService2().getEcgDataManager().getSportMeasureTime());
    }

    @Override
    public void onQuietEcgMeasureError() {
        // Posted even if a round already failed; the measureFinished guard in the handler drops
        // the duplicate.
        Message message = handler.obtainMessage(MSG_MEASURE_ERROR);
        handler.sendMessage(message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending message, which stops both the heart-rate loop and the 10-second
        // watchdog.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        update = false;
    }

    /**
     * Saves the average rate locally first, then posts the user code and rate with the stored
     * token. Every outcome except response code "000004" ends in startWarmUp. That code logs the
     * user out and skips the warm-up button.
     */
    public void sendRequest() {

        //保存测量的安静心率
        HuierPrescriptionManager.saveBeforeSportQuietHr(mQuiertEcgManager.getAvgSportHr());

        // LinkedHashMap keeps the parameters in insertion order when APIUtils builds the request
        // map.
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(mContext);
        String userCode = commonDataSharedPrefes.getUserCode();
        String token = commonDataSharedPrefes.getUserToken();
        params.put("userCode", userCode);
        params.put("heartRate", mQuiertEcgManager.getAvgSportHr());

        Map<String, String> map = APIUtils.getParams(mContext, "hrms.userSport.hartRateUpload", params);
        VolleyRequest.postStringRegisterNoLoading(mContext, UrlConstants.URL_MAIN, token, this, map, new VolleyInterface(mContext) {
            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                QuietUploadResponse response;
                try {
                    response = JSON.parseObject(result, QuietUploadResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(mContext, getResources().getString(R.string.data_format_error));
                    startWarmUp();
                    return;
                }
                if (response.isSuccess()) {
                    // The goal rates arrive as strings and are parsed to integers; the maximum is
                    // passed first, then the minimum.
                    HuierPrescriptionManager.saveTargetHeartRate(Integer.valueOf(response.getData().getGoalHeartRateMax()), Integer.valueOf(response.getData().getGoalHeartRateMin()));
                } else {
                    if ("000004".equals(response.getCode())) {
                        UserUtils.logout(mContext);
                        return;
                    }
                    ToastUtils.showToast(mContext, R.string.error_system);
                }

                startWarmUp();
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure also proceeds to warm-up, leaving any previously saved target
                // rates unchanged.
                startWarmUp();
            }
        });
    }


    /**
     * Replaces the click listener installed in onActivityCreated. After this the button only
     * launches the warm-up on the target activity.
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
