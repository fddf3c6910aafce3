/*
 * Signs a test user in against the shared test server and keeps the server, the user and the token
 * that sign-in leaves in the app's preferences, so tests can use them. `next` turns the last
 * intent an activity started into a running activity, so a test can follow the app from one screen
 * to the next.
 */
package com.fennobex.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** A signed-in user of the server replacement, as the login screen leaves it in the app's preferences. */
final class Session {

    final HealthServer server;
    final Store.User user;
    final String token;

    Session() {
        server = TestServer.get();
        user = TestServer.signIn("dev");
        CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        // The token is read only after `signIn` returns, so it holds whatever that sign-in stored
        // in the preferences.
        token = prefs.getUserToken();
        prefs.setUserAge(30);
        prefs.setUserGender(1);
    }

    /** the screen an activity started last, created as Android would */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric's `getNextStartedActivity` hands back the newest started intent and removes
        // it from the shadow's queue, so a second call cannot return the same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The check fails with an `AssertionError` when no activity was started or when a
        // different class was started, and the message includes the intent that was found.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // `setup()` runs create, start and resume, so the returned screen has its views laid out
        // and ready for clicks.
        return c.setup().get();
    }
}
