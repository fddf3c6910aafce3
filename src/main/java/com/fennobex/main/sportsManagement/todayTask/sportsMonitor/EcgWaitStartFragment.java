/*
 * Waiting screen shown before exercise, holding a live ECG surface and a start button. Once the
 * host activity exists it speaks a preparation notice. A click starts measuring only while
 * HeartBluetoothInfo.device_connected equals 1 and a target activity is available. With the
 * "continueLastSport" flag set, it restores the earlier start time into the ECG manager and jumps
 * straight to warm-up; otherwise it starts the quiet phase. Without a connection it shows the
 * connecting_device toast.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.comm.ecgemerview.RealEcgSurfaceView;
import com.fennobex.comm.tts.TTSFactory;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.sportecg.SportDIspInfo;

public class EcgWaitStartFragment extends EcgFragment implements View.OnClickListener {

    private RealEcgSurfaceView mSurfaceView;                         // 上方的曲线

    private EcgMeasureSportHrTimeInfoFragment mTimerInfo;         // 测量信息

    private Button btn_start;            // 开始按钮

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_sport_ecg_wait_start, container, false);
        mSurfaceView = (RealEcgSurfaceView) v.findViewById(R.id.wait_real_ecg);
        btn_start = (Button) v.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 语音提示
        TTSFactory.reqSpeak(getString(R.string.ecg_before_sport_notice_krl), getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, getRealSurfaceView returns null, so callers must check its result.
        btn_start = null;
        mSurfaceView = null;
    }

    @Override
    public void onClick(View v) {
        // 开始测量
        if (HeartBluetoothInfo.device_connected == 1) {
            if (getEcgTargetActivity() != null) {

                // Read from the same "AppCrash" preferences file the report screen checks for its
                // upload flag.
                SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
                boolean flag = sharedPreferences.getBoolean("continueLastSport", false);
                if (flag) {
                    // 加载上次运动记录
                    loadingLastSportData();
                    getEcgTargetActivity().startWarmUpEcg(); // 直接走热身
                } else {
                    getEcgTargetActivity().startQuietEcg();
                }

            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.connecting_device), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 加载上次运动数据
     */
    private void loadingLastSportData() {
        // SportDIspInfo.startTime is static shared state. It is handed to the ECG manager before
        // startWarmUpEcg runs.
        String startTime = SportDIspInfo.startTime;
        getBluetoothService2().getHuierEcgManager().setMeasureTime(startTime);
    }

    public RealEcgSurfaceView getRealSurfaceView() {
        return mSurfaceView;
    }
}
