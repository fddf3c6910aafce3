package com.fennobex.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A signed-in user of the server replacement, the records it keeps for them, and what the screens show. */
final class MonitorSupport {

    final HealthServer server = TestServer.get();
    final Store.User user;
    final String token;

    MonitorSupport() {
        user = TestServer.signIn("monitor");
        token = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication()).getUserToken();
    }

    /** "yyyy-MM-dd HH:mm:ss" of the given number of days ago */
    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** a record as a device or an earlier entry left it on the server: kind, entry time, then field/value pairs */
    JSONObject seed(String kind, String entryTime, Object... fieldsAndValues) {
        JSONObject r = new JSONObject();
        r.put("entryTime", entryTime);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            r.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        user.records(kind).add(r);
        return r;
    }

    List<JSONObject> stored(String kind) {
        return user.records(kind);
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** the activity the given one started last (for a result or not), created and resumed */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** hands what the finished entry screen set back to the screen that started it for a result */
    static void returnResult(Activity from, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), null);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the texts of one list row's view by id */
    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** the y values of each series the screen handed its chart (field "dataList" of the curve screens) */
    static List<List<Double>> curve(Activity a) {
        List<SplineData> series = ReflectionHelpers.getField(a, "dataList");
        List<List<Double>> out = new ArrayList<>();
        for (SplineData s : series) {
            List<Double> ys = new ArrayList<>();
            for (PointD p : ReflectionHelpers.<List<PointD>>getField(s, "points")) {
                ys.add(p.y);
            }
            out.add(ys);
        }
        return out;
    }

    /** waits out the screens' one-second guard against double taps */
    static void pause() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
