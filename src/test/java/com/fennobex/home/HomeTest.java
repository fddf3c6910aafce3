/*
 * Drives the home screen under Robolectric against the shared test server. It checks that articles
 * follow a header row and open their page, and that each header tile and each tapped push message
 * starts the expected screen. It also checks that a newer version produces an update offer whose
 * download goes through the system download manager, and that a locally stored interrupted sport
 * session is uploaded or dropped depending on the crash flags. setUp signs in a user, stores the
 * name the header shows and hands the application context to App before any screen is built. Row
 * lookups go through home(), which waits for the articles and forces a layout so positions resolve
 * to views.
 */
package com.fennobex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.aboutus.SettingActivity;
import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.update.UpdateService;
import com.fennobex.comm.utils.App;
import com.fennobex.main.DryMeasure.DryMeasureActivity;
import com.fennobex.main.bpMeasure.MeasureSpActivity;
import com.fennobex.main.bsMeasure.BloodTestBleFirstActivity;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.foodManagement.foodHome.FoodIndexActivity;
import com.fennobex.main.healthAssessment.AssessListActivity;
import com.fennobex.main.mainActivity.ArticleDetailActivity;
import com.fennobex.main.mainActivity.MainActivity;
import com.fennobex.main.monitoringData.monitoringDataHome.MonitorMainActivity;
import com.fennobex.main.sportsManagement.sportsHome.SportIndexActivity;
import com.fennobex.model.main.mainActivity.OverseasInfo;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home: its articles, its tiles, the arrears and version checks with the update's download, and the upload of an interrupted session. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HealthServer server;
    /**
     * The signed-in account; the upload tests read what the server recorded for it through
     * records(name).
     */
    private Store.User user;

    /**
     * Runs before each test, so each test starts with its own sign-in and a stored real name. The
     * header row asserted in the first test reads that name, so the preference must be written
     * before MainActivity is built.
     */
    @Before
    public void setUp() {
        server = TestServer.get();
        user = TestServer.signIn("home");
        new CommonDataSharedPrefes(RuntimeEnvironment.getApplication()).setUserRealName("林平");
        App.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and resumes MainActivity, then blocks until the adapter holds more than the header
     * alone. A count above 1 means the server's articles have arrived.
     */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        // RecyclerView creates no child views until it is measured and laid out, so without these
        // calls findViewByPosition returns null. The tall 720 by 4000 box lets rows further down
        // be laid out as well.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return home;
    }

    /**
     * Returns the laid-out view at an adapter position, where 0 is the header and articles start
     * at 1. It relies on home() having run the layout, since an unlaid position yields null.
     */
    private static View row(MainActivity home, int position) {
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void articlesFollowTheHeaderAndOpenTheirPage() {
        MainActivity home = home();
        // One header row plus the four articles served to this user.
        assertEquals(1 + 4, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("林平", ((TextView) row(home, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("控制血糖的饮食原则", ((TextView) row(home, 1).findViewById(R.id.tv_title)).getText().toString());
        // the arrears check: nothing owed, and the pay button shows for a user without a paid card
        TestServer.await(() -> home.findViewById(R.id.navigation_right_pay).getVisibility() == View.VISIBLE);

        // Position 2 is the second article, and the next lines expect its gdcode to be A2.
        row(home, 2).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("A2", ((OverseasInfo) detail.getSerializableExtra("data")).gdcode);
        // Replays the started intent into a real ArticleDetailActivity, to check that the
        // serialized article reaches the web page's URL as the gdcode parameter.
        ArticleDetailActivity page = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("gdcode=A2"));
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity home = home();
        View header = row(home, 0);
        // Each pair maps a header view id to the activity its click must start. ll_sjx and ll_zytz
        // both lead to AssessH5Activity, so the zytz tile's extra is checked separately after the
        // loop.
        Object[][] tiles = {
                {R.id.ll_assess, AssessListActivity.class}, {R.id.ll_survey, MonitorMainActivity.class},
                {R.id.ll_food, FoodIndexActivity.class}, {R.id.ll_sport, SportIndexActivity.class},
                {R.id.ll_xlcs, DryMeasureActivity.class}, {R.id.ll_bp, MeasureSpActivity.class},
                {R.id.ll_sb, BloodTestBleFirstActivity.class}, {R.id.ll_sjx, AssessH5Activity.class},
                {R.id.ll_zytz, AssessH5Activity.class}, {R.id.main_rl, SettingActivity.class}};
        for (Object[] tile : tiles) {
            // Calls the activity's onLimiteClick handler with the header's view.
            // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
            // start its own click caused.
            home.onLimiteClick(header.findViewById((Integer) tile[0]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
        }
        // The zytz tile is clicked a second time, only to read its type extra, which must be "1".
        home.onLimiteClick(header.findViewById(R.id.ll_zytz));
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void aTappedPushOpensMonitoringForType10ElseHome() {
        // A push whose extras carry mtype 10 must open monitoring; any other mtype, here 2, falls
        // back to the home screen.
        java.util.Map<String, String> extra = new java.util.HashMap<>();
        extra.put("mtype", "10");
        // click simulates the user tapping the notification. With no activity open, the start is
        // recorded on the application, which is why the application's shadow is queried.
        com.umeng.message.PushAgent push = com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication());
        push.click(new com.umeng.message.entity.UMessage("血压偏高", "请查看监测数据", extra));
        assertEquals(MonitorMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        extra.put("mtype", "2");
        push.click(new com.umeng.message.entity.UMessage("新文章", "", extra));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedPushWithoutExtrasOpensHome() {
        // Null extras must not stop the handler; the tap still lands on home.
        com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication())
                .click(new com.umeng.message.entity.UMessage("新文章", "", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        MainActivity home = home();
        // Advances the main looper by 300 ms, so that work posted with a short delay runs before
        // the test waits for the update dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("更新提示", shadowOf(offer).getTitle().toString());

        // The service is built by hand and registered as the target for binding to UpdateService.
        // A bind from the home screen therefore receives this instance's binder.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(home, UpdateService.class), service.onBind(null));
        // Accepting the offer must start UpdateService. Robolectric only records started services,
        // so the start intent is fed to onStartCommand by hand below.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 1);
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Finds the enqueued request through a query over all downloads, taking the first row as
        // the one the service queued.
        android.database.Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        // The request must fetch the apk path on the server and save it under a name ending in
        // build2.apk.
        assertTrue(shadowOf(request).getUri().toString().endsWith("/app/download/zwjk.apk"));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/zwjk/apk/zwjk_build2.apk"));

        // the download manager reports its end; a file not signed like the app is not installed
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the id found above, so the receiver can match it to its
        // own request. Idling the looper lets the receiver run before the service's stop and the
        // toast are checked.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateWithoutAddressFailsAndStops() {
        // Starts a fresh service with an empty updateUrl, which must toast the failure text
        // instead of queuing a download. destroy then ends the service's lifecycle.
        org.robolectric.android.controller.ServiceController<UpdateService> controller =
                Robolectric.buildService(UpdateService.class).create();
        controller.get().onStartCommand(new Intent().putExtra("updateUrl", "").putExtra("nVersion_code", "2"), 0, 1);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void interruptedSessionIsUploadedFromHome() {
        // The session row and both minute rows carry this same start_time value, which ties the
        // minutes to the session.
        String start = "20260107090000";
        ContentValues session = new ContentValues();
        session.put("start_time", start);
        session.put("sport_starttime", "20260107091000");
        session.put("sport_stoptime", "20260107091200");
        session.put("measure_stoptime", "20260107091500");
        // Two minutes of sport between the sport start and stop times, matching the two minute
        // rows inserted below.
        session.put("sport_continueminutes", 2);
        session.put("tired_choice", "轻松");
        SportRecordDb.getInstance().insert(session);
        for (int i = 0; i < 2; i++) {
            ContentValues minute = new ContentValues();
            minute.put("start_time", start);
            // For i of 0 and 1, the record times end in 1000 and 1100, one minute apart inside the
            // sport window. avghr is 120 and 121.
            minute.put("record_time", "2026010709" + (10 + i) + "00");
            minute.put("avghr", 120 + i);
            minute.put("stepfreq", 110);
            minute.put("sporttype", 2);
            EcgMinuteRecordDb.getInstance().insert(minute);
        }
        // Writes crash false with uploadStatus false before home() runs. commit writes
        // synchronously, so the flags are in place when the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppCrash", Context.MODE_PRIVATE).edit()
                .putBoolean("crash", false).putBoolean("uploadStatus", false).commit();

        home();
        // Two seconds of looper time let delayed startup work run before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> !user.records("sportReport").isEmpty());
        // The single report must carry both minute rows.
        assertEquals(2, user.records("sportReport").get(0).getJSONArray("sportDataUploads").size());
        // After the upload, uploadStatus becomes true and crash stays false; the default of true
        // in the read below would fail the check if the key were missing.
        TestServer.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("AppCrash", Context.MODE_PRIVATE)
                .getBoolean("uploadStatus", false));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AppCrash", Context.MODE_PRIVATE)
                .getBoolean("crash", true));
    }

    @Test
    public void moreTileUploadsNoHeartRate() {
        MainActivity home = home();
        // The more tile shows an in-development toast.
        home.onLimiteClick(row(home, 0).findViewById(R.id.ll_more));
        assertEquals("正在开发中...", ShadowToast.getTextOfLatestToast());
        // Uses await as a two-second wall-clock wait, then checks that no resting heart rate
        // record reached the server in that time.
        long until = System.currentTimeMillis() + 2000;
        TestServer.await(() -> System.currentTimeMillis() > until);
        assertTrue(user.records("restingHeartRate").isEmpty());
    }

    @Test
    public void sessionEndedBeforeItsFirstMinuteIsNotUploaded() {
        // Sets only crash to true before home() runs. The home screen must answer with the
        // too-short-session toast and upload nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppCrash", Context.MODE_PRIVATE).edit()
                .putBoolean("crash", true).commit();

        home();
        // The looper is advanced inside the polled condition, because the toast comes from
        // main-thread work and each poll must move looper time forward for it to run.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ShadowToast.showedToast("由于您上次运动的时间太短，且没有及时继续运动，数据无法上传，请您重新开始运动");
        });
        assertTrue(user.records("sportReport").isEmpty());
    }
}
