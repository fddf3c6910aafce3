/*
 * Exercises the monitoring home and the blood-sugar screens through MonitorSupport, which seeds
 * readings on the test server, starts activities, follows the intents they start and reads list
 * rows and curve series. Readings are seeded with day offsets from today, so the screens' date
 * windows include them. Entry screens are reached from a curve, and after they finish, their
 * result is handed back so the curve reloads and shows the new row. The last test runs under a
 * locale that writes decimals with a comma, to check that a value picked on the wheel is saved as
 * the same number.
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
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.CurveBloodPressActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.BSManualEntryActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.CurveBloodSugarActivity;
import com.fennobex.main.monitoringData.monitoringDataHome.MonitorMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The monitoring home and the blood-sugar jobs, each started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BloodSugarJobsTest {

    /**
     * A fresh helper for each test; seeding and reading stored readings go through it.
     */
    private MonitorSupport s;

    @Before
    public void setUp() {
        TestServer.get();
        s = new MonitorSupport();
    }

    /** The newest reading of each kind, and the way into a curve */
    @Test
    public void monitorHomeShowsNewestReadings() {
        String d0 = daysAgo(0);
        String d1 = daysAgo(1);
        String d2 = daysAgo(2);
        String d3 = daysAgo(3);
        // Two blood-sugar readings on different days; the home screen must show the newer one,
        // from today.
        s.seed("bloodSugar", d1, "bSug", 5.4, "testHj", "早餐前");
        s.seed("bloodSugar", d0, "bSug", 7.26, "testHj", "午餐后");
        s.seed("bloodPressure", d0, "sbp", 128, "dbp", 82, "hRate", 70);
        s.seed("bmi", d2, "weight", 66.5, "height", 170);
        s.seed("bodyFat", d3, "fatRate", 21.5, "bones", 2.8, "muscle", 45.1);

        MonitorMainActivity home = start(MonitorMainActivity.class);
        // "--" is the placeholder shown until the readings arrive.
        TestServer.await(() -> !"--".equals(text(home, R.id.monitor_main_bs_bSug)));

        // The stored 7.26 is shown rounded to one decimal, 7.3.
        assertEquals("7.3", text(home, R.id.monitor_main_bs_bSug));
        assertEquals("128", text(home, R.id.monitor_main_bp_hp));
        assertEquals("82", text(home, R.id.monitor_main_bp_lp));
        assertEquals("66.5", text(home, R.id.monitor_main_bmi_weight));
        assertEquals("21.5", text(home, R.id.monitor_main_bf_fat));
        assertEquals(d3, text(home, R.id.monitor_main_bf_entryTime));

        // Tapping the blood-pressure card must open its curve screen.
        home.findViewById(R.id.monitor_main_bp).performClick();
        next(home, CurveBloodPressActivity.class);
    }

    /** The blood-sugar curve and list of values of different days */
    @Test
    public void bloodSugarCurveListsValues() {
        String d0 = daysAgo(0);
        String d2 = daysAgo(2);
        s.seed("bloodSugar", d2, "bSug", 5.6, "testHj", "早餐前");
        s.seed("bloodSugar", d0, "bSug", 8.1, "testHj", "晚餐后");
        MonitorMainActivity home = start(MonitorMainActivity.class);
        home.findViewById(R.id.monitor_main_bs).performClick();
        CurveBloodSugarActivity curve = next(home, CurveBloodSugarActivity.class);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        // Rows come newest first, so row 0 holds today's 8.1 and row 1 the reading from two days
        // back.
        TestServer.await(() -> lv.getAdapter().getCount() == 2);

        assertEquals("8.1", rowText(lv, 0, R.id.tv_bs));
        assertEquals("晚餐后", rowText(lv, 0, R.id.tv_condition));
        assertEquals(d2, rowText(lv, 1, R.id.tv_date));
        // The curve holds one series running oldest to newest. It is rounded to two decimals
        // first, so small floating errors from charting do not fail the comparison.
        assertEquals(Arrays.asList(Arrays.asList(5.6, 8.1)), round(curve(curve)));
        // The start-date label shows the older reading's day.
        assertEquals(d2, text(curve, R.id.monitor_weight_date_tv_pre));
    }

    /** A blood-sugar entry is stored and then shown by the curve screen that opened it */
    @Test
    public void bloodSugarEntryIsStoredAndShown() {
        String d1 = daysAgo(1);
        s.seed("bloodSugar", d1, "bSug", 5.2, "testHj", "早餐前");
        CurveBloodSugarActivity curve = start(CurveBloodSugarActivity.class);
        ListView lv = list(curve, R.id.weight_monitor_lv);
        TestServer.await(() -> lv.getAdapter().getCount() == 1);

        curve.nvGetRightButton().performClick();
        // The menu is read from the activity's popupWindow field, since the test has no view-tree
        // path to it.
        PopupWindow menu = ReflectionHelpers.getField(curve, "popupWindow");
        MonitorSupport.pause();
        menu.getContentView().findViewById(R.id.lr).performClick();
        BSManualEntryActivity entry = next(curve, BSManualEntryActivity.class);
        ((EditText) entry.findViewById(R.id.bs_input_bs)).setText("6.8");
        entry.findViewById(R.id.bs_input_button).performClick();
        TestServer.await(entry::isFinishing);

        // The new entry is the second stored reading, after the seeded one. Its condition is
        // filled in by the entry screen, and the test expects 午餐前.
        JSONObject saved = s.stored("bloodSugar").get(1);
        assertEquals(6.8, saved.getDoubleValue("bSug"), 1e-6);
        assertEquals("午餐前", saved.getString("testHj"));
        // Hands the finished entry's result back to the curve, which must reload to two rows with
        // the new value first.
        returnResult(curve, entry);
        TestServer.await(() -> lv.getAdapter().getCount() == 2);
        assertEquals("6.8", rowText(lv, 0, R.id.tv_bs));
        assertEquals(Arrays.asList(Arrays.asList(5.2, 6.8)), round(curve(curve)));
    }

    /** A value picked on the wheel is saved where the device writes decimals with a comma */
    @Test
    public void bloodSugarPickedOnTheWheelIsSavedUnderACommaLocale() {
        // The default locale is saved and restored in finally, so later tests keep their number
        // formatting.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BSManualEntryActivity entry = start(BSManualEntryActivity.class);
            entry.findViewById(R.id.bs_input_bs).performClick();
            PopupWindow popup = ReflectionHelpers.getField(entry, "popupWindow");
            View wheel = popup.getContentView().findViewById(R.id.wheelView);
            shadowOf(Looper.getMainLooper()).idle();
            // An ACTION_UP on the wheel ends the touch, and the 200 ms idle that follows lets it
            // settle and write its value into the input field.
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String picked = ((EditText) entry.findViewById(R.id.bs_input_bs)).getText().toString();
            MonitorSupport.pause();
            entry.findViewById(R.id.bs_input_button).performClick();
            TestServer.await(entry::isFinishing);
            // Double.parseDouble accepts only a dot as the decimal point, so this line also
            // requires the field text to use one. The stored value must equal the shown value.
            assertEquals(Double.parseDouble(picked), s.stored("bloodSugar").get(0).getDoubleValue("bSug"), 1e-6);
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Rounds every value in place to two decimals and returns the same lists; for example
     * 7.2600001 becomes 7.26. The caller's series is changed.
     */
    private static List<List<Double>> round(List<List<Double>> series) {
        for (List<Double> ys : series) {
            ys.replaceAll(y -> Math.round(y * 100) / 100.0);
        }
        return series;
    }
}
