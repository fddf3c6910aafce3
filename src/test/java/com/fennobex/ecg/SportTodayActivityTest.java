/*
 * Checks today's exercise screen against the test server: the prescription it shows and its start
 * leading to the device screen, the refusal without a prescription, and the move to sign-in when
 * the server no longer accepts the login. Each test signs in with or without a questionnaire,
 * builds the screen with open, and waits for the server's answer to reach its views.
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.todayTaskHome.SportTodayActivity;
import com.fennobex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.bluetooth.BluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SportTodayActivityTest {

    @Before
    public void setUp() {
        TestServer.get();
        SPUtils.put(RuntimeEnvironment.getApplication(), "show_disclaimer", true);
        // The adapter is enabled before the screen starts, so the start is not held up by a
        // Bluetooth prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private SportTodayActivity open() {
        // setup() runs the screen through create, start and resume, so its first server request is
        // already under way.
        ActivityController<SportTodayActivity> c = Robolectric.buildActivity(SportTodayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SportTodayActivity.class)).setup();
        return c.get();
    }

    @Test
    public void prescriptionShownAndStartOpensDeviceScreen() {
        EcgTestSupport.signIn(true);
        SportTodayActivity a = open();
        TextView hr = a.findViewById(R.id.tv_target_hr);
        // The range shows only once the server answers; the bounds work out as 70 + 0.4·110 = 114
        // and 70 + 0.6·110 = 136.
        TestServer.await(() -> hr.getText().length() > 0);
        // rest 70, age 40: reserve 110, 40 % .. 60 %
        assertEquals("114~136", hr.getText().toString());
        assertEquals("100~130", ((TextView) a.findViewById(R.id.tv_target_step)).getText().toString());
        assertEquals("40", ((TextView) a.findViewById(R.id.tv_cxsj)).getText().toString());
        a.findViewById(R.id.btn_heart).performClick();
        assertEquals(DeviceConnectActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPrescriptionStartIsRefused() {
        // No questionnaire, so no prescription: the start button gets its disabled background once
        // the answer is in.
        EcgTestSupport.signIn(false);
        SportTodayActivity a = open();
        View start = a.findViewById(R.id.btn_heart);
        // The background's resource id is the sign that the answer arrived, since the button
        // exists from the start.
        TestServer.await(() -> start.getBackground() != null
                && shadowOf(start.getBackground()).getCreatedFromResId() == R.drawable.bg_btn_login_diable);
        start.performClick();
        assertEquals("没有处方，无法开始运动", ShadowToast.getTextOfLatestToast());
        // A refused start opens no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expiredLoginLeadsToSignIn() {
        EcgTestSupport.signIn(true);
        CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        // The server drops this token, so the screen's first request gets an expired-login answer;
        // the app then opens sign-in and clears the stored token.
        TestServer.get().store.expire(prefs.getUserToken());
        SportTodayActivity a = open();
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("com.fennobex.login.LoginActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getUserToken());
    }
}
