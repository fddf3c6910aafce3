package com.fennobex.sport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennobex.TestServer;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** A signed-in user of the server replacement, and the view lookups the sport tests share. */
final class SportTestSupport {

    final HealthServer server = TestServer.get();
    final Store.User user;
    final String token;

    SportTestSupport(double weightKg) {
        // the app's singletons outlive a test: the diary table's helper and the event bus start anew
        ReflectionHelpers.setStaticField(SportsDiaryDb.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        user = TestServer.signIn("sport");
        if (weightKg > 0) {
            user.profile.put("weight", weightKg);
            user.profile.put("height", 170);
        }
        user.profile.put("age", 40);
        token = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication()).getUserToken();
    }

    /** the activity the given one started last, created and resumed */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the started-for-result intent of the given activity, answered with a result */
    static void answer(Activity from, int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, resultCode, null);
    }

    /** the first view under root whose text starts with the given text, else null */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** lays the window out at a phone's size, so list rows exist as they do on screen */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }
}
