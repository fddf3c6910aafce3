package com.fennobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the server replacement once per Robolectric sandbox and points UrlConstants at it. */
public final class TestServer {

    private static HealthServer server;

    private TestServer() {
    }

    public static synchronized HealthServer get() {
        if (server == null) {
            try {
                server = new HealthServer().start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fennobex.server", server.url());
        }
        // the gateway's sign takes the device's ANDROID_ID as appKey; a device has one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        return server;
    }

    /** a new user of the server replacement, signed in as the login screen leaves it: code and token in the app's preferences */
    public static Store.User signIn(String name) {
        Store store = get().store;
        Store.User user = store.addUser(name + System.nanoTime(), "123456");
        CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        prefs.setUserCode(user.userCode);
        prefs.setUserToken(store.newToken(user));
        return user;
    }

    /** Runs the main looper until the condition holds (answers of Volley and OkHttp arrive through it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
