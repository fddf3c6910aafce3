/*
 * Robolectric tests of the weekly prescription screens against the test server: the paged list,
 * the questionnaire check, the prescription web page and the one-week plan. Each test signs in a
 * 60 kg user through SportTestSupport and adds sport questionnaire records straight into that
 * user's store, stamped a chosen number of days back; in these tests the list shows one row per
 * stored questionnaire. Server answers are awaited with TestServer.await, and layout() is run
 * before rows are searched so that the ListView has child views. Some handlers are reached by
 * reflection because Robolectric neither scrolls nor runs page script.
 */
package com.fennobex.sport;

import static com.fennobex.sport.SportTestSupport.layout;
import static com.fennobex.sport.SportTestSupport.next;
import static com.fennobex.sport.SportTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.sportsManagement.weekPrescriptions.PrescriptionH5Activity;
import com.fennobex.main.sportsManagement.weekPrescriptions.SportZYDCFActivity;
import com.fennobex.main.sportsManagement.weekPrescriptions.WeekPrescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The weekly prescriptions: the paged list, the questionnaire check and the prescription page. */
@RunWith(RobolectricTestRunner.class)
public class WeekPrescriptionTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the long literal keeps daysAgo * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private SportTestSupport s;

    /**
     * Minute-precision time a given number of days before now, e.g. time(8) is eight days back.
     */
    private static String time(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /** a sport questionnaire (as the questionnaire page keeps it) the user filled in the given days ago */
    private void questionnaire(long daysAgo) {
        // Numeric answers are stored as doubles, as the questionnaire page keeps them.
        JSONObject r = new JSONObject();
        r.put("age", 40.0);
        r.put("restHeartRate", 70.0);
        r.put("daysPerWeek", 4.0);
        r.put("level", "low");
        r.put("time", time(daysAgo));
        s.user.records("sportQuestionnaire").add(r);
    }

    /** as the sports home's 运动处方 tile opens it (SportIndexActivity stays out of the build until today's task lands) */
    private WeekPrescriptionActivity openPrescriptions() {
        // Built directly with no intent extras.
        return Robolectric.buildActivity(WeekPrescriptionActivity.class).setup().get();
    }

    @Test
    public void pagesThroughPrescriptions() {
        s = new SportTestSupport(60);
        // n runs from 12 down to 1, giving dates 81, 74, … 4 days ago, a week apart and added
        // oldest first.
        for (int n = 12; n >= 1; n--) {
            questionnaire(n * 7L - 3);
        }
        WeekPrescriptionActivity week = openPrescriptions();
        ListView list = week.findViewById(R.id.week_prescription_lv);
        // The first page holds ten rows.
        TestServer.await(() -> list.getCount() == 10);
        layout(week);
        assertNotNull(withText(list, "第12阶段"));

        // scrolled to the last row: the next page is added to the first
        list.setSelection(9);
        layout(week);
        // The list's private scroll listener, fetched by reflection and called directly, since no
        // real scroll happens here.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page's two rows are appended, giving 12.
        TestServer.await(() -> list.getCount() == 12);
        list.setSelection(11);
        layout(week);
        // Stage 1 only appears at row 11, so the stages run from 12 down to 1.
        assertNotNull(withText(list, "第1阶段"));
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A further idle at the end finds nothing more and shows the toast.
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The questionnaire: refused while a prescription week runs; else AssessH5Activity for the sport
     * questionnaire, whose RESULT_OK reloads the list. No prescription yet: the prompt leads there too.
     */
    @Test
    public void questionnaireCheckAndEmptyList() {
        // No questionnaire stored, so the list is empty.
        s = new SportTestSupport(60);
        WeekPrescriptionActivity week = openPrescriptions();
        ViewGroup content = week.findViewById(android.R.id.content);
        // The empty list adds a prompt view as a second child of the content frame.
        TestServer.await(() -> content.getChildCount() == 2);
        View prompt = content.getChildAt(1);
        // Tapping the prompt starts AssessH5Activity with type "sport" and removes the prompt,
        // leaving one child.
        prompt.performClick();
        Intent assess = shadowOf(week).getNextStartedActivity();
        assertEquals(AssessH5Activity.class.getName(), assess.getComponent().getClassName());
        assertEquals("sport", assess.getStringExtra("type"));
        assertEquals(1, content.getChildCount());

        // A questionnaire two days old is stored before RESULT_OK arrives, so the reload finds one
        // row.
        questionnaire(2);
        shadowOf(week).receiveResult(assess, Activity.RESULT_OK, null);
        ListView list = week.findViewById(R.id.week_prescription_lv);
        TestServer.await(() -> list.getCount() == 1);

        // With that questionnaire two days old, the right button refuses and starts nothing.
        week.findViewById(R.id.navigation_right_button).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您暂时不能填写问卷！", ShadowToast.getTextOfLatestToast());

        // Moving its time eight days back lets the same button start the questionnaire again.
        s.user.records("sportQuestionnaire").get(0).put("time", time(8));
        week.findViewById(R.id.navigation_right_button).performClick();
        TestServer.await(() -> shadowOf(week).peekNextStartedActivity() != null);
        Intent again = shadowOf(week).getNextStartedActivity();
        // The intent's text is the failure message.
        assertEquals(again.toString(), "sport", again.getStringExtra("type"));
    }

    /** the row's details button opens the server's prescription page; its button hands back through the JS bridge */
    @Test
    public void prescriptionPageAndItsBridge() throws Exception {
        s = new SportTestSupport(60);
        questionnaire(1);
        WeekPrescriptionActivity week = openPrescriptions();
        ListView list = week.findViewById(R.id.week_prescription_lv);
        TestServer.await(() -> list.getCount() == 1);
        layout(week);
        // layout(week) above is what makes child 0 exist.
        list.getChildAt(0).findViewById(R.id.week_details_btn).performClick();
        PrescriptionH5Activity page = next(week, PrescriptionH5Activity.class);

        WebView web = page.findViewById(R.id.webview);
        // The loaded page URL carries the user's token as a query parameter.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("token=" + s.token));
        String html;
        // Fetches the page from the test server; 0.075 × 60 kg × 20 min × 5 days = 450 kcal per
        // week.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // stage 1: 20 min a day, five days, brisk walking 0.075 kcal/kg/min at 60 kg
        assertTrue(html, html.contains("第1阶段运动处方") && html.contains("每天20分钟") && html.contains("450Kcal/周"));

        // The page's object registered under "MyJSObject"; invoking toReportList by reflection
        // stands in for the page's script, and setAccessible lets the call through even if the
        // bridge's class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("MyJSObject");
        java.lang.reflect.Method toReportList = bridge.getClass().getMethod("toReportList");
        toReportList.setAccessible(true);
        toReportList.invoke(bridge);
        // The bridge call finishes the page with RESULT_OK.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** the one-week plan (started by the Android host): the user's prescription shown, the days ticked kept */
    @Test
    public void oneWeekPlanShownAndSaved() {
        s = new SportTestSupport(60);
        questionnaire(1);
        // Built directly with no intent.
        SportZYDCFActivity plan = Robolectric.buildActivity(SportZYDCFActivity.class).setup().get();
        TextView mode = plan.findViewById(R.id.tv_ydfs);
        // The mode text fills in once the server's prescription arrives.
        TestServer.await(() -> mode.getText().length() > 0);
        // Day 2 is ticked from the prescription.
        assertTrue(((CheckBox) plan.findViewById(R.id.cb_2)).isChecked());
        ((CheckBox) plan.findViewById(R.id.cb_2)).setChecked(false);
        ((CheckBox) plan.findViewById(R.id.cb_4)).setChecked(false);
        // After days 2 and 4 are unticked, the ticked days remain 1, 3 and 5, stored as "1,3,5".
        plan.findViewById(R.id.btn_sure).performClick();
        TestServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1,3,5", s.user.records("sportPlan").get(0).getString("weeks"));
        // Saving leaves the stored token unchanged.
        assertEquals(s.token, new CommonDataSharedPrefes(plan).getUserToken());
    }
}
