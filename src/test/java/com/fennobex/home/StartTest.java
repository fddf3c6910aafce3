/*
 * Walks the launch flow under Robolectric. LoadingActivity asks for privacy consent, then checks a
 * stored token and routes either to login or straight to MainActivity, and LoginActivity signs in
 * against the test server. Each test gets a newly created account and the preference wrapper that
 * holds the token, user code and password hash. nextFrom waits for an activity to start something
 * and consumes that intent, so a later call sees only a later start. launchAfterConsent stores the
 * consent flag before building LoadingActivity, so the dialog is skipped and only the token check
 * runs.
 */
package com.fennobex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.loading.LoadingActivity;
import com.fennobex.login.LoginActivity;
import com.fennobex.main.mainActivity.MainActivity;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;
import com.fennobex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** The launch screen's consent and token check, and the login, as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private HealthServer server;
    private Store.User user;
    private CommonDataSharedPrefes prefs;

    @Before
    public void setUp() {
        server = TestServer.get();
        // A random eight-character suffix keeps each test's account name from matching an account
        // another test created.
        user = server.store.addUser("u" + UUID.randomUUID().toString().substring(0, 8), "pass123");
        prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
    }

    private Intent nextFrom(Activity a) {
        // peekNextStartedActivity leaves the intent in place while polling; only the final get
        // removes it.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private LoadingActivity launchAfterConsent() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "show_privacy", true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // One second of looper time lets delayed work on the main looper, such as the launch
        // screen's routing, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return loading;
    }

    @Test
    public void firstStartAsksConsentThenLoginOpensHome() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Accepting must store show_privacy as true; the check reads it back with false as the
        // default.
        privacy.findViewById(R.id.my_dialog_ok).performClick();
        assertEquals(true, SPUtils.get(loading, "show_privacy", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent toLogin = nextFrom(loading);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText(user.userName);
        ((EditText) login.findViewById(R.id.et_userPassword)).setText("pass123");
        login.findViewById(R.id.btn_login).performClick();

        Intent toHome = nextFrom(login);
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // The login must leave a live token, the account's user code and the password hashed with
        // HealthServer.md5 in preferences.
        assertTrue(server.store.tokenLive(prefs.getUserToken()));
        assertEquals(user.userCode, prefs.getUserCode());
        assertEquals(HealthServer.md5("pass123"), prefs.getUserPwd());
        // the push token reaches the server with the login
        TestServer.await(() -> !user.records("pushDevice").isEmpty());
        // The device token kept in SPUtils must equal the one the server recorded; it defaults to
        // an empty string if none was stored.
        assertEquals(SPUtils.get(login, "deviceToken", ""), user.records("pushDevice").get(0).getString("deviceToken"));
    }

    @Test
    public void declinedConsentEndsTheApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Declining must finish the launch screen and leave show_privacy unset, so it reads back
        // as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_cancel).performClick();
        assertTrue(loading.isFinishing());
        assertEquals(false, SPUtils.get(loading, "show_privacy", false));
    }

    @Test
    public void storedTokenGoesStraightHome() {
        // A live token together with the user code skips login entirely.
        prefs.setUserToken(server.store.newToken(user));
        prefs.setUserCode(user.userCode);
        Intent next = nextFrom(launchAfterConsent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredOrUnknownTokenGoesBackToLogin() {
        String token = server.store.newToken(user);
        // An issued token that the server has expired must send the user to login with the
        // out-of-time toast.
        server.store.expire(token);
        prefs.setUserToken(token);
        prefs.setUserCode(user.userCode);
        Intent next = nextFrom(launchAfterConsent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_outoftime), ShadowToast.getTextOfLatestToast());

        // A token the server never issued also leads back to login. The user code is left as it
        // was, so only the token differs.
        prefs.setUserToken("never-issued");
        next = nextFrom(launchAfterConsent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndUnknownUserStayOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_userName);
        EditText pwd = login.findViewById(R.id.et_userPassword);
        name.setText(user.userName);
        pwd.setText("wrong");
        // Login answers asynchronously, so after each click the expected toast is polled for
        // rather than checked at once.
        login.onLimiteClick(login.findViewById(R.id.btn_login));
        String wrongPwd = login.getString(R.string.login_error_pwd);
        TestServer.await(() -> wrongPwd.equals(ShadowToast.getTextOfLatestToast()));

        name.setText("nobody-" + UUID.randomUUID());
        pwd.setText("pass123");
        login.onLimiteClick(login.findViewById(R.id.btn_login));
        String noUser = login.getString(R.string.login_null);
        TestServer.await(() -> noUser.equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed attempt may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
