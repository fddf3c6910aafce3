/*
 * Exercises the app's request layer against HealthServer. APIUtils builds signed gateway
 * parameters, VolleyRequest posts them with the user's token, and VolleyInterface or
 * VolleyInterfaceAbs receive the answer. Each test signs in a fresh store user by writing its code
 * and token into the preferences, then waits on the main looper for the callback. The tests cover
 * the sign check, the expired-token logout, the token check endpoint, and a RootActivity that
 * finishes at launch.
 */
package com.fennobex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.fennobex.TestServer;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyInterfaceAbs;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.base.BaseBean;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The rules every screen's server call rests on, through the app's own APIUtils, VolleyRequest and VolleyInterface. */
@RunWith(RobolectricTestRunner.class)
public class CoreProtocolTest {

    private HealthServer server;
    private Activity activity;
    private CommonDataSharedPrefes prefs;
    private Store.User user;
    private String token;

    @Before
    public void setUp() {
        // TestServer.get also writes an ANDROID_ID, so the put below must come after it to decide
        // the appKey used in signs.
        server = TestServer.get();
        // A plain Activity serves both as the context and as the activity the requests are tied
        // to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an ANDROID_ID (the gateway's appKey); Robolectric's settings start without one
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0de0d1ce01");
        prefs = new CommonDataSharedPrefes(activity);
        // A unique name per test, since the store is shared across the sandbox; the new token and
        // the user code go into the preferences as login leaves them.
        user = server.store.addUser("core" + System.nanoTime(), "123456");
        token = server.store.newToken(user);
        prefs.setUserToken(token);
        prefs.setUserCode(user.userCode);
    }

    /** the answer of one POST through VolleyRequest (as LoginActivity and the screens send it) */
    private String post(String url, String token, Map<String, String> params) {
        // One-element array, since the anonymous callback can only write through an effectively
        // final variable; it stays null until an answer arrives.
        final String[] answer = new String[1];
        VolleyRequest.postStringRegister(activity, url, token, activity, params, new VolleyInterface(activity) {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(VolleyError error) {
                // Errors are stored as text too, so the wait ends on a failed request and the
                // caller's JSON parse fails instead of timing out.
                answer[0] = "error " + error;
            }
        });
        TestServer.await(() -> answer[0] != null);
        return answer[0];
    }

    private Map<String, String> uploadInfo(String deviceToken) {
        Map<String, Object> biz = new HashMap<>();
        biz.put("userCode", user.userCode);
        biz.put("deviceToken", deviceToken);
        biz.put("deviceType", "1");
        biz.put("mechine", "1");
        // getParams turns the business fields into gateway parameters for the given method,
        // including the sign the server checks.
        return APIUtils.getParams(activity, "hrms.im.uploadInfo", biz);
    }

    @Test
    public void gatewayCallWithSignReachesServerAndForgedSignIsRefused() {
        Map<String, String> params = uploadInfo("device-token-1");
        assertEquals("hrms.im.uploadInfo", params.get("method"));
        RootResponse ok = JSON.parseObject(post(UrlConstants.URL_MAIN, token, params), RootResponse.class);
        assertTrue(ok.getMessage(), ok.isSuccess());
        // The accepted call stored the device token as the user's first pushDevice record.
        assertEquals("device-token-1", user.records("pushDevice").get(0).getString("deviceToken"));

        Map<String, String> forged = uploadInfo("device-token-2");
        // Replacing the sign with an MD5 of unrelated bytes keeps its form but not its value.
        forged.put("sign", APIUtils.getMD5("not the sign".getBytes()));
        RootResponse refused = JSON.parseObject(post(UrlConstants.URL_MAIN, token, forged), RootResponse.class);
        // The forged call is refused with code 000007, and the stored device token is unchanged,
        // so nothing was written.
        assertEquals("000007", refused.getCode());
        assertEquals("device-token-1", user.records("pushDevice").get(0).getString("deviceToken"));
    }

    @Test
    public void expiredTokenCode000004LogsOutThroughVolleyInterfaceAbs() {
        // Expired before the call, so the server answers with the code the test name gives,
        // 000004.
        server.store.expire(token);
        final boolean[] success = new boolean[1];
        VolleyRequest.postStringRegister(activity, UrlConstants.URL_MAIN, token, activity, uploadInfo("t"),
                new VolleyInterfaceAbs<Object>(activity) {
                    @Override
                    public void onSuccess(BaseBean<Object> response) {
                        success[0] = true;
                    }
                });
        // VolleyInterfaceAbs reacts to that code by clearing the stored token and starting
        // LoginActivity, without calling onSuccess.
        TestServer.await(() -> prefs.getUserToken().isEmpty());
        assertFalse(success[0]);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.fennobex.login.LoginActivity", next.getComponent().getClassName());
    }

    private BaseBean<Boolean> checkToken(String token) {
        final String[] answer = new String[1];
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userCode", user.userCode);
        VolleyRequest.postStringRegisterNoLoading5S(activity, UrlConstants.URL_CHECKTOKEN, token, activity, params,
                new VolleyInterface(activity) {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        answer[0] = "error " + error;
                    }
                });
        TestServer.await(() -> answer[0] != null);
        // The anonymous TypeReference keeps the generic type, so data is parsed as Boolean.
        return JSON.parseObject(answer[0], new TypeReference<BaseBean<Boolean>>() {
        });
    }

    @Test
    public void serverChecksTokenValidExpiredUnknown() {
        // A live token gives success with data true.
        BaseBean<Boolean> valid = checkToken(token);
        assertTrue(valid.isSuccess());
        assertTrue(valid.data);

        server.store.expire(token);
        // An expired but known token is still answered with success, but data is false.
        BaseBean<Boolean> expired = checkToken(token);
        assertTrue(expired.isSuccess());
        assertFalse(expired.data);

        // A token the store never issued is refused outright with code 000004 instead.
        assertEquals("000004", checkToken("no-such-token").getCode());
    }

    @Test
    public void rootActivityFinishedAtLaunchIsDestroyedCleanly() {
        Intent again = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        RootActivity a = Robolectric.buildActivity(RootActivity.class, again).create().get();
        assertTrue(a.isFinishing());
        // A second instance goes through create and destroy; the test passes as long as destroy
        // throws nothing after the early finish.
        Robolectric.buildActivity(RootActivity.class, again).create().destroy();
    }
}
