/*
 * An end-to-end Robolectric test of a resting heart-rate measurement. It stores a profile, a
 * prescription and a bound watch, then binds a real `BluetoothService` so the measuring screen's
 * `bindService` reaches it. After the start button connects the watch, the test drives the
 * measurement's private timer thread tick by tick, feeding a heart rate each second and
 * interrupting the thread's one-second sleep. It then checks the uploaded average on the test
 * server and follows the started intents to the record list and the report, whose values are
 * checked.
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.main.monitoringData.monitoringDataDetail.heartRate.EcgQuietRecordListActivity;
import com.fennobex.main.quietECG.EcgQuietActivity;
import com.fennobex.main.quietECG.EcgQuietReportActivity;
import com.fennobex.main.quietECG.QuietEcgManager;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.BluetoothService;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** A resting measurement with the watch: saved, uploaded and shown in its report. */
@RunWith(RobolectricTestRunner.class)
public class EcgQuietTest {

    /**
     * The application context, used to build intents and to reach the shadow that routes
     * `bindService`.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void restingMeasurementSavedUploadedAndShownInItsReport() throws Exception {
        Store.User u = EcgTestSupport.signIn(false);
        // the profile the scale screen saves and today's prescription (resting measurement: 1 minute)
        HuierPrescriptionManager.saveUserInfo(40, u.userName, 170f, 65f);
        HuierPrescriptionManager.savePrescription(1, 5, 5, 30, 0);
        HuierPrescriptionManager.saveMeasureNoticeSpaceMinutes(5);
        HuierPrescriptionManager.saveEcgNoticeSpaceMinutes(1);
        HuierPrescriptionManager.saveReqMinSportMinutes(10);
        HuierPrescriptionManager.saveBeforeSportQuiertEcgMinutes(3);
        HeartRateWatch watch = new HeartRateWatch("honor watch GS", "11:22:33:44:55:66");
        new DeviceManager().saveBluetoothDevice("honor watch GS", "ecg");
        new DeviceManager().saveBluetoothDevice("11:22:33:44:55:66", "ecg_addr");

        // `setComponentNameAndServiceForBindService` makes any `bindService` for
        // `BluetoothService` receive this instance's binder; without it the measuring screen would
        // get no service connection.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent()));
        EcgQuietActivity a = Robolectric.buildActivity(EcgQuietActivity.class,
                new Intent(app, EcgQuietActivity.class)).setup().get();
        Button start = a.findViewById(R.id.btn_startmeasure);
        start.performClick();
        // `await` polls until the watch has a gatt connection, which appears only after the start
        // tap makes the app connect.
        TestServer.await(() -> watch.gatt != null);
        watch.connect();
        // the heart rate arrives once the app has subscribed to the watch's notifications
        EcgDispInfo.reset();
        TestServer.await(() -> {
            watch.heartRate(70);
            return EcgDispInfo.heartrate == 70;
        });

        // a minute of resting heart rate, second by second: 30 s at 70 bpm, 30 s at 76 bpm; the measurement's
        // timer sleeps 1 s a tick, and an interrupt ends its sleep
        QuietEcgManager m = (QuietEcgManager) field(a, EcgQuietActivity.class, "mQuiretEcgManager");
        Thread timer = (Thread) field(m, HuierEcgDataManager.class, "mWatcher");
        // The loop runs 61 ticks (s = 0 to 60): 30 readings at 70 bpm (s = 0 to 29) and 31 at 76
        // bpm (s = 30 to 60).
        for (int s = 0; s <= 60; s++) {
            watch.heartRate(s < 30 ? 70 : 76);
            shadowOf(Looper.getMainLooper()).idle();
            // `left` is captured before the interrupt so the wait can prove that this tick lowered
            // the countdown.
            int left = m.getLeftSeconds();
            timer.interrupt();
            // The wait also requires the thread to be out of `RUNNABLE`, that is, back in its
            // sleep or finished, so the next interrupt cuts a sleep instead of being absorbed by
            // work in progress.
            TestServer.await(() -> m.getLeftSeconds() < left && timer.getState() != Thread.State.RUNNABLE);
        }
        TestServer.await(() -> "测量完成".contentEquals(start.getText()));
        List<JSONObject> uploaded = u.records("heartRate");
        TestServer.await(() -> !uploaded.isEmpty());
        // The 61 readings sum to 30×70 + 31×76 = 4456, and 4456 / 61 ≈ 73.05, which gives the
        // expected average of 73.
        assertEquals(73, uploaded.get(0).getIntValue("hRate"));

        // This advances the main looper's clock by 5 s so work posted with a delay of up to that
        // long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        EcgQuietRecordListActivity list = Robolectric.buildActivity(EcgQuietRecordListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lsv_ecg_record);
        assertEquals(1, rows.getAdapter().getCount());
        // Clicks the view with id 0 inside the freshly rendered first row, which starts the report
        // screen read below.
        rows.getAdapter().getView(0, null, rows).findViewById(0).performClick();

        EcgQuietReportActivity report = Robolectric.buildActivity(EcgQuietReportActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView shown = report.findViewById(R.id.tv_avghr);
        // The report fills its text after it is set up, so the test waits for text before
        // comparing it.
        TestServer.await(() -> shown.getText().length() > 0);
        assertEquals("73", shown.getText().toString());
        String bpm = report.getString(R.string.ecg_bpm_cn_krl);
        // The maximum of 76 and the minimum of 70 are the two rates fed during the two halves of
        // the minute.
        assertEquals("最高心率:76" + bpm, ((TextView) report.findViewById(R.id.tv_maxhr)).getText().toString());
        assertEquals("最低心率:70" + bpm, ((TextView) report.findViewById(R.id.tv_minhr)).getText().toString());
    }

    /**
     * The helper reads a private field declared on `c` from the object `o`, and fails with a
     * reflection exception if `c` does not declare `name`.
     */
    private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
