/*
 * Runs whole exercise sessions under sped-up time, from today's exercise screen to the uploaded
 * report. setUp moves the clock to a fresh morning, adds a phone step counter and a simulated
 * heart-rate watch, and grants location permissions. startSession goes from today's exercise
 * screen through device choice to the session screen and leaves frames paused. From then on, beat
 * and beatUntil feed one heart-rate notification and one step event per simulated second, which
 * drives the resting, warm-up, target, cool-down and recovery phases. report releases frames and
 * waits for the report's upload, and last reads what the test server stored.
 */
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
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.blutooth.HeartBluetoothController;
import com.fennobex.comm.dialog.TiredChoiceDialog;
import com.fennobex.comm.sportecg.SportEcgManager;
import com.fennobex.comm.utils.App;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.BluetoothService;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportReportActivity;
import com.fennobex.main.sportsManagement.todayTask.todayTaskHome.SportTodayActivity;
import com.fennobex.server.Store;
import com.fennobex.utils.SPUtils;

import org.junit.After;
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

/**
 * Sessions at sped-up time ({@link SpedUpTime}), started from today's exercise with the watch stand-in and the phone's
 * step counter: resting heart rate, warm-up, target, cool-down, recovery, report and upload.
 */
@RunWith(SpedUpTime.Runner.class)
@Config(instrumentedPackages = {"com.fennobex.comm.ecgdata", "com.fennobex.comm.sportecg",
        "com.fennobex.main.sportsManagement.todayTask.sportsMonitor"}, shadows = SpedUpTime.ShadowAppTools.class)
public class EcgSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HeartRateWatch watch;
    private Sensor stepCounter;
    // Static, so the new instance JUnit makes for each test does not reset it; setUp adds one day
    // per test.
    private static int day;
    // A step counter reports a running total, so beat raises this value and sends the whole total
    // again rather than a per-second count.
    private int steps = 1000;
    // Kept so tearDown can destroy the screen; it stays null if a test fails before the session
    // screen is built.
    private ActivityController<EcgSportActivity> session;

    @Before
    public void setUp() {
        TestServer.get();
        // each session on a day of its own: the app keys a session's rows by its start time
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 0, 5 + day++, 8, 0).getTimeInMillis());
        SPUtils.put(app, "show_disclaimer", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        watch = new HeartRateWatch("honor watch GS", "11:22:33:44:55:66");
        // The sensor must be registered with the shadow SensorManager before any screen starts, so
        // that the app's listener for TYPE_STEP_COUNTER finds it and beat's events reach it.
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
    }

    /** seconds of heart rate bpm from the watch, one a second; walking: 2 steps a second on the phone */
    private void beat(int bpm, boolean walking, int seconds) {
        // Each pass is one simulated second: the step event and the heart-rate frame go out first,
        // so the timer tick that advance runs already sees this second's values.
        for (int i = 0; i < seconds; i++) {
            if (walking) {
                // Two steps a second make 120 steps a minute, which lies inside the 100~130
                // step-frequency target, e.g. 60 walking seconds raise the total from 1000 to
                // 1120.
                steps += 2;
            }
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{steps})
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            watch.heartRate(bpm);
            SpedUpTime.advance(1000);
        }
    }

    // The condition is checked before each second, so an already-finished phase costs no time;
    // after 2000 simulated seconds the assertion fails instead of looping forever.
    private void beatUntil(int bpm, boolean walking, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("phase did not end", i < 2000);
            beat(bpm, walking, 1);
        }
    }

    /** today's exercise, its start, the watch chosen and connected: the session screen at its resting phase */
    private EcgSportActivity startSession() {
        // The target range comes from the questionnaire: rest 70, age 40, reserve 180 − 70 = 110,
        // so 70 + 0.4·110 = 114 and 70 + 0.6·110 = 136.
        SportTodayActivity today = Robolectric.buildActivity(SportTodayActivity.class,
                new Intent(app, SportTodayActivity.class)).setup().get();
        TextView target = today.findViewById(R.id.tv_target_hr);
        TestServer.await(() -> target.getText().length() > 0);
        assertEquals("114~136", target.getText().toString());
        today.findViewById(R.id.btn_heart).performClick();

        // The device screen is built from the intent the start button fired; advertising only
        // after setup means its LE scan is already running to receive the watch.
        DeviceConnectActivity connect = Robolectric.buildActivity(DeviceConnectActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        watch.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceConnectActivityTest.row(connect, "honor watch GS").performClick();
        // Accepts the GATT connection the row click asked for; idling then delivers the connected
        // callback on the main looper.
        watch.connect();
        shadowOf(Looper.getMainLooper()).idle();

        // The service is built by hand and its binder registered with the shadow application, so
        // the session screen's bindService receives this very instance.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent()));
        // visible() is held back until the service has its own connection, so the screen's first
        // frames do not run before the service can serve them.
        session = Robolectric.buildActivity(EcgSportActivity.class, shadowOf(connect).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        EcgSportActivity a = session.get();
        // the service asks its own thread for the connection; the screens use it once that thread has it
        BluetoothGatt before = watch.gatt;
        // One task at a time, so the loop stops as soon as the bind result has reached the screen.
        while (a.getBluetoothService() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // before holds the watch's earlier connection, so a different object means the service's
        // own connectGatt has reached the watch.
        TestServer.await(() -> watch.gatt != before);
        session.visible();
        // Accepts that second connection, the one the service reads heart rates from.
        watch.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // from here frames come as the clock moves on
        ShadowChoreographer.setPaused(true);
        return a;
    }

    /** 90 s of resting heart rate, then the warm-up started from the screen after it */
    private void restThenWarmUp(EcgSportActivity a, Store.User u) {
        // Two seconds of heart rate before the click, so a reading is already there when the
        // resting measurement starts.
        beat(70, false, 2);
        Button start = a.findViewById(R.id.btn_start);
        start.performClick();
        // The start button is visible again only once the resting measurement is over, which takes
        // the 90 s named above.
        beatUntil(70, false, () -> start.getVisibility() == View.VISIBLE);
        assertEquals("开始运动", start.getText().toString());
        // The stored resting value equals the 70 bpm fed throughout, so the whole measurement came
        // from the watch's frames.
        assertEquals(70, last(u, "restingHeartRate").getIntValue("heartRate"));
        start.performClick();
        // the screen changes with the next frame
        SpedUpTime.advance(1000);
        ViewGroup content = a.findViewById(R.id.content);
        // The warm-up view is the last child added to content; its own start button, not the one
        // already found, starts the phase.
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.btn_start).performClick();
        // The warm-up at 100 bpm while walking lasts until the app flags the target phase as
        // running.
        beatUntil(100, true, () -> App.getInstance().onSport);
    }

    /** the report opened at the session's end; its upload answered */
    private void report(EcgSportActivity a) {
        // Frames run again, so the finished session can start its report screen as the clock moves
        // one more second.
        ShadowChoreographer.setPaused(false);
        SpedUpTime.advance(1000);
        EcgSportReportActivity report = Robolectric.buildActivity(EcgSportReportActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TextView avg = report.findViewById(R.id.sft_avgHr);
        // The average heart rate is filled in only after the upload is answered, so this wait also
        // covers the upload.
        TestServer.await(() -> avg.getText().length() > 0);
    }

    @After
    public void tearDown() {
        if (session != null) {
            session.destroy();
            // Waits until monitoring has stopped, so no Bluetooth work from this session runs into
            // the next test.
            TestServer.await(() -> !HeartBluetoothController.onMonit());
        }
    }

    @Test
    public void wholeSessionUploadedWithTheHeartRatesOfTheWatch() {
        // With a questionnaire there is a prescription, without which the start is refused.
        Store.User u = EcgTestSupport.signIn(true);
        EcgSportActivity a = startSession();
        restThenWarmUp(a, u);
        // the target phase: 120 bpm, then 130 bpm
        beat(120, true, 150);
        beatUntil(130, true, () -> App.getInstance().onAfterSport);
        // cool-down, then 30 s of recovery with the question how hard it was
        beatUntil(110, true, () -> ShadowDialog.getLatestDialog() instanceof TiredChoiceDialog);
        Dialog tired = ShadowDialog.getLatestDialog();
        ((RadioButton) tired.findViewById(R.id.radiobtn_some_diff)).setChecked(true);
        // 31 s, one more than the 30 s recovery, so the recovery is over before OK is pressed.
        beat(90, false, 31);
        tired.findViewById(R.id.btn_ok).performClick();
        beat(90, false, 2);
        report(a);

        JSONObject stored = last(u, "sportReport");
        JSONArray minutes = stored.getJSONArray("sportDataUploads");
        // One row per minute of the target phase: 30 rows, and 30 · 60 = 1800 s as sportTime; the
        // chosen answer is stored as sportFeel 3.
        assertEquals(30, minutes.size());
        assertEquals(120, minutes.getJSONObject(0).getIntValue("heart"));
        assertEquals(130, minutes.getJSONObject(29).getIntValue("heart"));
        assertEquals(130, stored.getIntValue("sportHeartMax"));
        assertEquals(120, stored.getIntValue("sportHeartMin"));
        assertEquals(1800, stored.getIntValue("sportTime"));
        assertEquals("3", stored.getString("sportFeel"));
    }

    @Test
    public void lostConnectionStopsTheClockAndStoppingEarlyUploadsTheReason() {
        Store.User u = EcgTestSupport.signIn(true);
        EcgSportActivity a = startSession();
        restThenWarmUp(a, u);
        beat(120, true, 60);
        SportEcgManager sport = a.getBluetoothService().getHuierEcgManager().getSportEcgManager();
        // Snapshot of the phase's remaining seconds, taken while heart rates still arrive.
        int left = sport.getLeftSeconds();
        BluetoothGatt dropped = watch.gatt;
        watch.dropConnection();
        // no heart rate while the watch is away; the screen's poll asks it for a new connection
        for (int i = 0; watch.gatt == dropped; i++) {
            assertTrue("no new connection", i < 30);
            SpedUpTime.advance(1000);
        }
        // No second passed on the phase clock while the watch was away.
        assertEquals(left, sport.getLeftSeconds());
        watch.connect();
        beat(120, true, 5);
        // With frames flowing again, five seconds lower the remaining time.
        assertTrue(sport.getLeftSeconds() < left);

        // Back opens a popup whose stop option asks for the reason in a dialog.
        a.onBackPressed();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.stop_sport)
                .performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((CheckBox) reason.findViewById(R.id.touyun)).setChecked(true);
        reason.findViewById(R.id.btn_ok).performClick();
        report(a);

        JSONObject stored = last(u, "sportReport");
        // The ticked reason is uploaded as the text "1,", and the first minute row keeps the 120
        // bpm from before the drop.
        assertEquals("1,", stored.getString("sportStopReason"));
        assertEquals(120, stored.getJSONArray("sportDataUploads").getJSONObject(0).getIntValue("heart"));
    }

    // The newest record of the given kind for this user on the test server.
    private static JSONObject last(Store.User u, String kind) {
        return u.records(kind).get(u.records(kind).size() - 1);
    }
}
