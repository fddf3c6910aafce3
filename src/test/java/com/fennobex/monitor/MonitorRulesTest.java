/*
 * Robolectric tests that drive the monitoring screens against the in-process test server and check
 * both what the server stores and what the screens show. Each test gets a fresh MonitorSupport,
 * which signs in a user and exposes that user's server records by kind, so a test can seed records
 * or read them back directly. Answers arrive asynchronously, so the tests poll with
 * TestServer.await before asserting. The cases are: manual entry screens that refuse empty fields,
 * weight-curve pages of ten rows from newest to oldest, an expired token leading to the login
 * screen, and a raw upload call whose readings then appear in the blood-sugar list.
 */
package com.fennobex.monitor;

import static com.fennobex.monitor.MonitorSupport.daysAgo;
import static com.fennobex.monitor.MonitorSupport.rowText;
import static com.fennobex.monitor.MonitorSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.BPManualEntryActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.BSManualEntryActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.ListBsActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.WeightManualEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The rules the monitoring jobs rest on: required fields, paging, an expired login, device uploads. */
@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {

    /**
     * Rebuilt before every test; holds the signed-in user and the token read back from shared
     * preferences.
     */
    private MonitorSupport s;

    @Before
    public void setUp() {
        TestServer.get();
        // Signs in the "monitor" user, so every screen below starts logged in.
        s = new MonitorSupport();
    }

    @Test
    public void entriesRefuseEmptyRequiredFields() throws Exception {
        // Nothing is typed, so the button's validation shows the toast.
        BSManualEntryActivity bs = start(BSManualEntryActivity.class);
        bs.findViewById(R.id.bs_input_button).performClick();
        assertEquals("输入不可为空", ShadowToast.getTextOfLatestToast());

        // Only the systolic value is filled; the missing diastolic value still triggers the
        // combined message.
        BPManualEntryActivity bp = start(BPManualEntryActivity.class);
        ((EditText) bp.findViewById(R.id.bp_input_sbp)).setText("120");
        bp.findViewById(R.id.bp_input_button).performClick();
        assertEquals("收缩压和舒张压为必填项", ShadowToast.getTextOfLatestToast());

        // With nothing typed, the toast shown is the height prompt.
        WeightManualEntryActivity weight = start(WeightManualEntryActivity.class);
        weight.findViewById(R.id.weight_input_button).performClick();
        assertEquals("请输入您的身高", ShadowToast.getTextOfLatestToast());

        // The sleep gives delayed callbacks time to come due, and idling the main looper runs
        // them, so a screen that finished late would be caught by the check below.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(bs.isFinishing() || bp.isFinishing() || weight.isFinishing());
        // Refused entries must leave all three record kinds empty on the server.
        assertTrue(s.stored("bloodSugar").isEmpty() && s.stored("bloodPressure").isEmpty() && s.stored("bmi").isEmpty());
    }

    @Test
    public void curvePagesRunFromNewestToOldest() {
        // Record i is dated i days ago with weight 60 + i, so days[0] is the newest (60 kg) and
        // days[11] the oldest (71 kg).
        String[] days = new String[12];
        for (int i = 0; i < 12; i++) {
            days[i] = daysAgo(i);
            s.seed("bmi", days[i], "weight", 60 + i, "height", 170);
        }
        // Shuffling the stored order means the screen's order must come from the dates, not from
        // insertion.
        Collections.shuffle(s.stored("bmi"));
        CurveWeightActivity curve = start(CurveWeightActivity.class);
        ListView lv = (ListView) curve.findViewById(R.id.weight_monitor_lv);
        // First page: the ten newest records, with row 0 today and row 9 nine days ago.
        TestServer.await(() -> lv.getAdapter().getCount() == 10);
        assertEquals(days[0], rowText(lv, 0, R.id.tv_date));
        assertEquals(days[9], rowText(lv, 9, R.id.tv_date));

        // The older page holds the remaining two records; row 1 is eleven days ago, weight 60 + 11
        // = 71, shown as "71.0".
        curve.findViewById(R.id.btn_previous).performClick();
        TestServer.await(() -> lv.getAdapter().getCount() == 2);
        assertEquals(days[10], rowText(lv, 0, R.id.tv_date));
        assertEquals("71.0", rowText(lv, 1, R.id.tv_weight));

        // Waits past the one-second double-tap guard; without it the next click would be dropped
        // and no toast shown.
        MonitorSupport.pause();
        curve.findViewById(R.id.btn_previous).performClick();
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredLoginLeadsToSignIn() {
        // Expires the token on the server only; the app still sends it.
        s.server.store.expire(s.token);
        CurveWeightActivity home = start(CurveWeightActivity.class);
        TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("com.fennobex.login.LoginActivity", next.getComponent().getClassName());
        // The stored token has been reset to an empty string.
        assertEquals("", new CommonDataSharedPrefes(home).getUserToken());
    }

    /** a value a device uploads (the quiet-ECG heart rate, a meter's blood sugar) is kept by kind and listed */
    @Test
    public void deviceUploadsAreListedByKind() {
        // The upload body maps kind codes to item lists: "BS" with a reading from a day ago and
        // "HR" with today's heart rate, both for the signed-in user.
        Map<String, Object> bsItem = new LinkedHashMap<>();
        bsItem.put("userCode", s.user.userCode);
        bsItem.put("mdate", daysAgo(1));
        bsItem.put("envText", "早餐后");
        bsItem.put("bs", "7.7");
        Map<String, Object> hrItem = new LinkedHashMap<>();
        hrItem.put("userCode", s.user.userCode);
        hrItem.put("mdate", daysAgo(0));
        hrItem.put("heartRate", "66");
        Map<String, Object> mdata = new LinkedHashMap<>();
        mdata.put("BS", Collections.singletonList(bsItem));
        mdata.put("HR", Collections.singletonList(hrItem));
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("mdata", mdata);
        // Stays null until a callback runs; onError writes "error", so the wait below ends on
        // failure too.
        final String[] answer = new String[1];
        android.app.Activity a = start(android.app.Activity.class);
        // Calls the server method "well.app.userMonitor.upload" directly, as a device would, with
        // the plain activity as context.
        VolleyRequest.postString(a, UrlConstants.URL_MAIN, a,
                APIUtils.getParams(a, "well.app.userMonitor.upload", biz), new VolleyInterface(a) {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        answer[0] = "error";
                    }
                });
        TestServer.await(() -> answer[0] != null);
        // The "HR" item is stored under kind "heartRate" with field hRate, its string "66" read
        // back as the int 66.
        assertEquals(66, s.stored("heartRate").get(0).getIntValue("hRate"));

        ListBsActivity list = start(ListBsActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Waits until the list adapter reports two rows; row 0 carries the uploaded reading and
        // its condition text.
        TestServer.await(() -> lv.getAdapter().getCount() == 2);
        assertEquals("7.7", rowText(lv, 0, R.id.tv_bs));
        assertEquals("早餐后", rowText(lv, 0, R.id.tv_condition));
    }
}
