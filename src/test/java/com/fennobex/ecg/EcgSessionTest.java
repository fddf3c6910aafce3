package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.dialog.TiredChoiceDialog;
import com.fennobex.comm.utils.App;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.BluetoothService;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportReportActivity;
import com.fennobex.main.sportsManagement.todayTask.todayTaskHome.SportTodayActivity;
import com.fennobex.server.Store;
import com.fennobex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/** A whole session at sped-up time: resting heart rate, warm-up, target, cool-down, recovery, report and upload. */
@RunWith(SpedUpTime.Runner.class)
@Config(instrumentedPackages = {"com.fennobex.comm.ecgdata", "com.fennobex.comm.sportecg",
        "com.fennobex.main.sportsManagement.todayTask.sportsMonitor"}, shadows = SpedUpTime.ShadowAppTools.class)
public class EcgSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HeartRateWatch watch;
    private Sensor stepCounter;
    private int steps = 1000;

    @Before
    public void setUp() {
        TestServer.get();
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 0, 5, 8, 0).getTimeInMillis());
        SPUtils.put(app, "show_disclaimer", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        watch = new HeartRateWatch("honor watch GS", "11:22:33:44:55:66");
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
    }

    /** seconds of heart rate bpm from the watch, one a second; walking: 2 steps a second on the phone */
    private void beat(int bpm, boolean walking, int seconds) {
        for (int i = 0; i < seconds; i++) {
            if (walking) {
                steps += 2;
            }
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{steps})
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            watch.heartRate(bpm);
            SpedUpTime.advance(1000);
        }
    }

    private void beatUntil(int bpm, boolean walking, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("phase did not end", i < 2000);
            beat(bpm, walking, 1);
        }
    }

    @Test
    public void wholeSessionUploadedWithTheHeartRatesOfTheWatch() {
        Store.User u = EcgTestSupport.signIn(true);
        SportTodayActivity today = Robolectric.buildActivity(SportTodayActivity.class,
                new Intent(app, SportTodayActivity.class)).setup().get();
        TextView target = today.findViewById(R.id.tv_target_hr);
        TestServer.await(() -> target.getText().length() > 0);
        assertEquals("114~136", target.getText().toString());
        today.findViewById(R.id.btn_heart).performClick();

        DeviceConnectActivity connect = Robolectric.buildActivity(DeviceConnectActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        watch.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceConnectActivityTest.row(connect, "honor watch GS").performClick();
        watch.connect();
        shadowOf(Looper.getMainLooper()).idle();
        Intent session = shadowOf(connect).getNextStartedActivity();

        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent()));
        ActivityController<EcgSportActivity> c = Robolectric.buildActivity(EcgSportActivity.class, session)
                .create().start().postCreate(null).resume();
        EcgSportActivity a = c.get();
        // the service asks its own thread for the connection; the screens use it once that thread has it
        BluetoothGatt before = watch.gatt;
        while (a.getBluetoothService() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        TestServer.await(() -> watch.gatt != before);
        c.visible();
        watch.connect();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowChoreographer.setPaused(true);
        // resting heart rate, 90 s
        beat(70, false, 2);
        Button start = a.findViewById(R.id.btn_start);
        start.performClick();
        beatUntil(70, false, () -> start.getVisibility() == View.VISIBLE);
        assertEquals("开始运动", start.getText().toString());
        assertEquals(70, last(u, "restingHeartRate").getIntValue("heartRate"));
        start.performClick();
        // the screen's change waits for the next frame
        SpedUpTime.advance(1000);

        // warm-up, then the target phase: 120 bpm, then 130 bpm
        ViewGroup content = a.findViewById(R.id.content);
        View onSport = content.getChildAt(content.getChildCount() - 1);
        onSport.findViewById(R.id.btn_start).performClick();
        beatUntil(100, true, () -> App.getInstance().onSport);
        beat(120, true, 150);
        beatUntil(130, true, () -> App.getInstance().onAfterSport);
        // cool-down, then 30 s of recovery with the question how hard it was
        beatUntil(110, true, () -> ShadowDialog.getLatestDialog() instanceof TiredChoiceDialog);
        Dialog tired = ShadowDialog.getLatestDialog();
        ((RadioButton) tired.findViewById(R.id.radiobtn_some_diff)).setChecked(true);
        beat(90, false, 31);
        tired.findViewById(R.id.btn_ok).performClick();
        beat(90, false, 2);

        ShadowChoreographer.setPaused(false);
        SpedUpTime.advance(1000);
        EcgSportReportActivity report = Robolectric.buildActivity(EcgSportReportActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TextView avg = report.findViewById(R.id.sft_avgHr);
        TestServer.await(() -> avg.getText().length() > 0);

        JSONObject stored = last(u, "sportReport");
        JSONArray minutes = stored.getJSONArray("sportDataUploads");
        assertEquals(120, minutes.getJSONObject(0).getIntValue("heart"));
        assertEquals(130, minutes.getJSONObject(minutes.size() - 1).getIntValue("heart"));
        assertEquals(130, stored.getIntValue("sportHeartMax"));
        assertEquals(120, stored.getIntValue("sportHeartMin"));
        assertEquals("3", stored.getString("sportFeel"));
    }

    private static JSONObject last(Store.User u, String kind) {
        return u.records(kind).get(u.records(kind).size() - 1);
    }
}
