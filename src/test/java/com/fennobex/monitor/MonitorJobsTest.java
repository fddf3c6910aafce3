/*
 * Covers the blood-pressure, weight and body-fat screens and the older blood-sugar list with its
 * curve. MonitorSupport seeds readings a given number of days back, starts screens, follows
 * intents and reads rows and curve series. Each entry test finishes the entry screen and checks
 * what reached the server, then hands the entry's result back to the curve so it reloads with the
 * new reading. Lists show newest first while curves run oldest to newest, and the row indexes and
 * expected series rely on that order.
 */
package com.fennobex.monitor;

import static com.fennobex.monitor.MonitorSupport.curve;
import static com.fennobex.monitor.MonitorSupport.daysAgo;
import static com.fennobex.monitor.MonitorSupport.list;
import static com.fennobex.monitor.MonitorSupport.next;
import static com.fennobex.monitor.MonitorSupport.returnResult;
import static com.fennobex.monitor.MonitorSupport.rowText;
import static com.fennobex.monitor.MonitorSupport.start;
import static com.fennobex.monitor.MonitorSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.BPManualEntryActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.CurveBloodPressActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.CurveBsActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.ListBsActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.fat.CurveFatActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.WeightManualEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** One test a job of the monitoring screens, each started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MonitorJobsTest {

    private MonitorSupport s;

    @Before
    public void setUp() {
        TestServer.get();
        s = new MonitorSupport();
    }

    /** A blood-pressure entry from the blood-pressure curve, shown beside an earlier day's reading */
    @Test
    public void bloodPressureEntryIsStoredAndShown() {
        String d1 = daysAgo(1);
        // The seed carries testHj 常规, while the entry made from this curve is expected to be saved
        // with 运动后.
        s.seed("bloodPressure", d1, "sbp", 118, "dbp", 76, "hRate", 64, "testHj", "常规");
        CurveBloodPressActivity curve = start(CurveBloodPressActivity.class);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 1);

        curve.nvGetRightButton().performClick();
        // On this curve the right button opens the entry screen directly, unlike the blood-sugar
        // curve, whose button opens a menu.
        BPManualEntryActivity entry = next(curve, BPManualEntryActivity.class);
        ((EditText) entry.findViewById(R.id.bp_input_sbp)).setText("135");
        ((EditText) entry.findViewById(R.id.bp_input_dbp)).setText("88");
        ((EditText) entry.findViewById(R.id.bp_input_hr)).setText("72");
        entry.findViewById(R.id.bp_input_button).performClick();
        TestServer.await(entry::isFinishing);

        // Index 1 is the new entry, stored after the seeded reading.
        JSONObject saved = s.stored("bloodPressure").get(1);
        assertEquals(135, saved.getIntValue("sbp"));
        assertEquals("运动后", saved.getString("testHj"));
        returnResult(curve, entry);
        TestServer.await(() -> lv.getAdapter().getCount() == 2);
        assertEquals("135", rowText(lv, 0, R.id.tv_sbp));
        assertEquals("76", rowText(lv, 1, R.id.tv_dbp));
        // Three series, for systolic, diastolic and heart rate, each running oldest first: 118
        // then 135, 76 then 88, and 64 then 72.
        assertEquals(Arrays.asList(Arrays.asList(118.0, 135.0), Arrays.asList(76.0, 88.0), Arrays.asList(64.0, 72.0)),
                curve(curve));
    }

    /** The weight curve and list */
    @Test
    public void weightCurveListsValues() {
        String d1 = daysAgo(1);
        String d4 = daysAgo(4);
        s.seed("bmi", d4, "weight", 70.2, "height", 175);
        s.seed("bmi", d1, "weight", 69.4, "height", 175);
        CurveWeightActivity curve = start(CurveWeightActivity.class);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 2);

        assertEquals("69.4", rowText(lv, 0, R.id.tv_weight));
        assertEquals(d4, rowText(lv, 1, R.id.tv_date));
        // Oldest first: 70.2 from four days back, then 69.4 from yesterday.
        assertEquals(Arrays.asList(Arrays.asList(70.2, 69.4)), round(curve(curve)));
    }

    /** A weight entry (ruler and height) is stored and shown by the weight curve */
    @Test
    public void weightEntryIsStoredAndShown() {
        CurveWeightActivity curve = start(CurveWeightActivity.class);
        curve.nvGetRightButton().performClick();
        WeightManualEntryActivity entry = next(curve, WeightManualEntryActivity.class);
        // With no readings, the weight label starts at 50.0. The ruler's value is then set by
        // writing that label's text directly.
        assertEquals("50.0", text(entry, R.id.manual_weight_tv));
        ((android.widget.TextView) entry.findViewById(R.id.manual_weight_tv)).setText("63.5");
        ((EditText) entry.findViewById(R.id.weight_input_height)).setText("168");
        entry.findViewById(R.id.weight_input_button).performClick();
        TestServer.await(entry::isFinishing);

        // Index 0, since nothing was seeded before this entry.
        JSONObject saved = s.stored("bmi").get(0);
        assertEquals(63.5, saved.getDoubleValue("weight"), 1e-6);
        assertEquals(168, saved.getIntValue("height"));
        returnResult(curve, entry);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("63.5", rowText(lv, 0, R.id.tv_weight));
    }

    /** the body-fat curve and list of the scale's readings */
    @Test
    public void bodyFatCurveListsValues() {
        String d2 = daysAgo(2);
        String d5 = daysAgo(5);
        s.seed("bodyFat", d5, "fatRate", 24.0, "bones", 2.9, "muscle", 44.0, "water", 52.0);
        // The newer reading has water 0, which the list must show as a placeholder.
        s.seed("bodyFat", d2, "fatRate", 23.1, "bones", 2.9, "muscle", 44.6, "water", 0);
        CurveFatActivity curve = start(CurveFatActivity.class);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 2);

        assertEquals("23.1", rowText(lv, 0, R.id.bf_zfl));
        // A water value of 0 shows as "--", while the older 52.0 shows as written.
        assertEquals("--", rowText(lv, 0, R.id.bf_sf));
        assertEquals("52.0", rowText(lv, 1, R.id.bf_sf));
        assertEquals(Arrays.asList(Arrays.asList(24.0, 23.1)), round(curve(curve)));
    }

    /** The older blood-sugar list and its curve, on the old monitoring call */
    @Test
    public void oldBloodSugarListAndCurve() {
        String d0 = daysAgo(0);
        String d3 = daysAgo(3);
        s.seed("bloodSugar", d3, "bSug", 6.0, "testHj", "午餐前");
        s.seed("bloodSugar", d0, "bSug", 9.5, "testHj", "晚餐后");
        ListBsActivity listScreen = start(ListBsActivity.class);
        ListView lv = list(listScreen, R.id.lv);
        // Waits for a count of 3, because the footer is counted with the two readings.
        TestServer.await(() -> lv.getAdapter().getCount() == 3); // two rows and the footer

        assertEquals("9.5", rowText(lv, 0, R.id.tv_bs));
        assertEquals("午餐前", rowText(lv, 1, R.id.tv_condition));
        listScreen.nvGetRightButton().performClick();
        CurveBsActivity curve = next(listScreen, CurveBsActivity.class);
        // The curve screen fills its dataList field once its data arrives, so that field is polled
        // before the series is read.
        TestServer.await(() -> ReflectionHelpers.getField(curve, "dataList") != null);
        assertEquals(Arrays.asList(Arrays.asList(6.0, 9.5)), curve(curve));
        // The range label joins the oldest and newest reading days with 至.
        assertEquals(d3 + " 至 " + d0, text(curve, R.id.tv_date));
    }

    /**
     * Rounds every value in place to two decimals, so that 70.2000001, for example, compares equal
     * to 70.2. The series passed in is changed and then returned.
     */
    private static List<List<Double>> round(List<List<Double>> series) {
        for (List<Double> ys : series) {
            ys.replaceAll(y -> Math.round(y * 100) / 100.0);
        }
        return series;
    }
}
