package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.main.monitoringData.monitoringDataDetail.heartRate.EcgQuietRecordListActivity;
import com.fennobex.main.quietECG.EcgQuietActivity;
import com.fennobex.main.quietECG.EcgQuietReportActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.BluetoothService;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** A resting measurement with the watch: saved, uploaded and shown in its report. */
@RunWith(RobolectricTestRunner.class)
public class EcgQuietTest {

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

        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.onBind(new Intent()));
        EcgQuietActivity a = Robolectric.buildActivity(EcgQuietActivity.class,
                new Intent(app, EcgQuietActivity.class)).setup().get();
        Button start = a.findViewById(R.id.btn_startmeasure);
        start.performClick();
        TestServer.await(() -> watch.gatt != null);
        watch.connect();
        shadowOf(Looper.getMainLooper()).idle();

        // a minute at 70 bpm, then 74 bpm
        long end = System.currentTimeMillis() + 90000;
        for (int i = 0; !"测量完成".contentEquals(start.getText()); i++) {
            assertTrue("measurement did not end", System.currentTimeMillis() < end);
            watch.heartRate(i < 150 ? 70 : 74);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        List<JSONObject> uploaded = u.records("heartRate");
        TestServer.await(() -> !uploaded.isEmpty());
        int avg = uploaded.get(0).getIntValue("hRate");
        assertTrue("average " + avg, avg >= 70 && avg <= 74);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        EcgQuietRecordListActivity list = Robolectric.buildActivity(EcgQuietRecordListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lsv_ecg_record);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(0).performClick();

        EcgQuietReportActivity report = Robolectric.buildActivity(EcgQuietReportActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView shown = report.findViewById(R.id.tv_avghr);
        TestServer.await(() -> shown.getText().length() > 0);
        assertEquals(String.valueOf(avg), shown.getText().toString());
    }
}
