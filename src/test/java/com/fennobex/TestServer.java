package com.fennobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.fennobex.server.HealthServer;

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
