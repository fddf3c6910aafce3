/*
 * Walks through the app's first screens in order: it registers the user with the HealthServer from
 * TestServer.get(), launches the launcher activity, accepts the privacy dialog, submits the login
 * form, waits for the home list, then clicks each listed home tile. Each step uses the intent
 * started by the step before. open drives a new activity through setup and drains the main looper.
 * save renders a view at 720x1280 into a numbered PNG.
 */
package com.fennobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennobex.loading.LoadingActivity;
import com.fennobex.server.HealthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric from its launcher (through RootApplication) with the server replacement running,
 * and saves a PNG of each screen it shows to target/screens. It logs in as the user given with
 * -Dusers=name:password, which the server replacement is given first. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        // Only the first comma-separated entry is used, so "a:b,c:d" gives name a and password b.
        // A missing property, or a password containing ':', does not split into two parts and is
        // rejected below.
        String[] user = System.getProperty("users", "").split(",")[0].split(":");
        if (user.length != 2) {
            throw new IllegalArgumentException("give the user to log in as: -Dusers=name:password");
        }
        HealthServer server = TestServer.get();
        // The user is added before launch, so the later login finds the account.
        server.store.addUser(user[0], user[1]);
        dir.mkdirs();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Read right after setup, so this is the first dialog the loading screen showed. It is
        // null when no dialog appeared, and the next line then throws.
        Dialog privacy = ShadowDialog.getLatestDialog();
        save(privacy.getWindow().getDecorView(), "privacy");
        privacy.findViewById(R.id.my_dialog_ok).performClick();
        // Moves the paused main looper one second ahead, so delayed posts made after accepting get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity login = open(next(loading));
        ((EditText) login.findViewById(R.id.et_userName)).setText(user[0]);
        ((EditText) login.findViewById(R.id.et_userPassword)).setText(user[1]);
        save(login, "login");
        login.findViewById(R.id.btn_login).performClick();

        Activity home = open(next(login));
        // Waits until the home list holds more than position 0, so the screenshot shows loaded
        // entries.
        TestServer.await(() -> ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recyclerView))
                .getAdapter().getItemCount() > 1);
        save(home, "home");

        android.support.v7.widget.RecyclerView list = home.findViewById(R.id.recyclerView);
        // Position 0 holds the tile views; it must already be laid out, or this returns null.
        View header = list.getLayoutManager().findViewByPosition(0);
        int[] tiles = {R.id.ll_assess, R.id.ll_survey, R.id.ll_food, R.id.ll_sport, R.id.ll_xlcs, R.id.ll_sb,
                R.id.ll_bp, R.id.ll_performance, R.id.ll_sjx, R.id.ll_zytz, R.id.main_rl};
        for (int tile : tiles) {
            // Moves the looper clock two seconds ahead before each click, so the previous screen's
            // queued work has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ((com.fennobex.app.RootActivity) home).onLimiteClick(header.findViewById(tile));
            Intent intent = shadowOf(home).getNextStartedActivity();
            // A tile that starts no activity, or starts one without an explicit component, gets no
            // screenshot.
            if (intent != null && intent.getComponent() != null) {
                Activity screen = open(intent);
                save(screen, screen.getClass().getSimpleName());
                screen.finish();
            }
        }
    }

    private Intent next(Activity from) {
        // peek only checks for an intent; get then removes it, so the next call waits for a new
        // one.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent has to name it explicitly.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // 25 rounds of draining the looper with 20 ms sleeps, about half a second in all, let
        // replies posted from other threads be handled before capture.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    private void save(Activity a, String name) throws Exception {
        save(a.getWindow().getDecorView(), name);
    }

    private void save(View v, String name) throws Exception {
        // 720x1280 px is 360x640 dp at xhdpi density 2, the size set in the qualifiers.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // Files sort in capture order: 01-privacy.png comes first, then 02-login.png.
        File f = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f);
    }
}
