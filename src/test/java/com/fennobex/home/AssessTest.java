/*
 * Robolectric tests of the health-assessment list: each test makes its own user, stores that
 * user's token and code as the app would, and puts risk-questionnaire records straight into the
 * server's store. The list page must show one report group per record, and tapping a report must
 * open a web page for that report, which loads the same URL. The questionnaire button must open
 * the risk questionnaire, and once a record dated today exists it must be refused with a toast.
 */
package com.fennobex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.healthAssessment.AssessListActivity;
import com.fennobex.main.healthAssessment.HealthAssessH5Activity;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The health-assessment reports: made from the answered risk questionnaires, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class AssessTest {

    private Store.User user;

    @Before
    public void setUp() {
        HealthServer server = TestServer.get();
        // A nanoTime suffix gives each test a user name unused by earlier tests.
        user = server.store.addUser("risk" + System.nanoTime(), "123456");
        CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        // The page reads the token and user code from preferences, so both must be stored before
        // it is built.
        prefs.setUserToken(server.store.newToken(user));
        prefs.setUserCode(user.userCode);
    }

    private void answered(String date) {
        JSONObject r = new JSONObject();
        r.put("smoke", "no");
        r.put("date", date);
        // The record is added to the store directly, as if the questionnaire had been answered on
        // that date.
        user.records("riskQuestionnaire").add(r);
    }

    @Test
    public void reportsAreListedAndOpenTheirPage() {
        answered("2026-11-01");
        answered("2026-12-01");
        AssessListActivity list = Robolectric.buildActivity(AssessListActivity.class).setup().get();
        ExpandableListView elv = list.findViewById(R.id.elv);
        // Two answered questionnaires must produce two report groups once the server's answer
        // arrives.
        TestServer.await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);

        elv.expandGroup(0);
        // Building the child view through the adapter yields the grid of reports inside the first
        // group.
        View child = elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv);
        GridView grid = child.findViewById(R.id.my_grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_gridView).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthAssessH5Activity.class.getName(), page.getComponent().getClassName());
        // The report URL carries id=1 and this user's code.
        assertTrue(page.getStringExtra("url").contains("report.html?id=1&userCode=" + user.userCode));

        HealthAssessH5Activity h5 = Robolectric.buildActivity(HealthAssessH5Activity.class, page).setup().get();
        // The web page must load exactly the URL it was started with.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void questionnaireOncePerDay() {
        AssessListActivity list = Robolectric.buildActivity(AssessListActivity.class).setup().get();
        list.findViewById(R.id.navigation_right_button).performClick();
        // peek leaves the intent queued, so the next line can still take it.
        TestServer.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent q = shadowOf(list).getNextStartedActivity();
        assertEquals(AssessH5Activity.class.getName(), q.getComponent().getClassName());
        assertEquals("risk", q.getStringExtra("type"));

        // A record dated today, in the default zone, blocks a second questionnaire that day.
        answered(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        list.findViewById(R.id.navigation_right_button).performClick();
        TestServer.await(() -> "您暂时不能填写问卷！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
