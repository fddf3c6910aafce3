/*
 * Checks the refusals behind the account jobs. Each test provokes one wrong input or failing step
 * and asserts that the screen reports it, by field error or toast, and goes no further.
 * Device-side checks are asserted right after the click with no wait, while answers from
 * HealthServer are awaited on the main looper. The shared type, tap and field helpers come from
 * AccountJobsTest. The store is shared with those tests, so new user names get a time-based
 * suffix.
 */
package com.fennobex.account;

import static com.fennobex.account.AccountJobsTest.field;
import static com.fennobex.account.AccountJobsTest.tap;
import static com.fennobex.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.aboutus.JTZZEditActivity;
import com.fennobex.aboutus.PwdChangeActivity;
import com.fennobex.aboutus.SFZEditActivity;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.login.CodeActiveActivity;
import com.fennobex.login.ForgotPasswordActivity;
import com.fennobex.login.OrderActivity;
import com.fennobex.login.RegisterCardDialogFragment;
import com.fennobex.login.UserRegisterActivity;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: field rules, a wrong picture code, an unknown card, a payment not made. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private HealthServer server;

    @Before
    public void setUp() {
        // Starts or reuses the sandbox server before any screen is built, so the screens' calls
        // reach it.
        server = TestServer.get();
        // Utils.isFastClick keeps its last time across tests, while each test starts the clock anew
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fennobex.utils.Utils.class, "lastClickTime", 0L);
    }

    /** registration checks its fields before it calls the server */
    @Test
    public void registrationFieldRules() {
        // Started with no extras, and with the user name, verification code and other fields left
        // empty.
        UserRegisterActivity a = Robolectric.setupActivity(UserRegisterActivity.class);
        // Each of these lines breaks one rule: the confirmation differs by one character, the
        // referrer number is too short for its form, and the ID number has only five digits.
        type(a, R.id.et_password, "abc123");
        type(a, R.id.et_password_confirm, "abc124");
        type(a, R.id.et_number_tjr, "abc1234");
        type(a, R.id.et_shenfenzheng, "12345");
        // The click runs every field check at once, so all the errors below are set by one tap.
        tap(a, R.id.btn_sign_in);
        assertEquals(a.getString(R.string.user_name_error_null), error(a, R.id.et_user_name));
        assertEquals(a.getString(R.string.password_confirm_error), error(a, R.id.et_password_confirm));
        assertEquals(a.getString(R.string.tjr_error_num_geshi), error(a, R.id.et_number_tjr));
        assertEquals(a.getString(R.string.tjr_error_sfz_gs), error(a, R.id.et_shenfenzheng));
        assertEquals(a.getString(R.string.yzm_error_num), error(a, R.id.et_yzm_gm));
        // With errors on the form the screen stays open.
        assertFalse(a.isFinishing());
    }

    /** a wrong picture code keeps the recovery on its first screen */
    @Test
    public void wrongPictureCode() {
        Store.User u = server.store.addUser("pc" + System.nanoTime() % 100000, "123456");
        u.profile.put("mobile", "13900000011");
        ForgotPasswordActivity a = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // Waits until the picture-code key has been fetched, so the wrong code is checked by the
        // server against a real key.
        TestServer.await(() -> field(a, "ckKey") != null);
        type(a, R.id.account, "13900000011");
        // 0000 is typed instead of the code the view draws.
        type(a, R.id.employee_verification_code, "0000");
        a.findViewById(R.id.btn_login).performClick();
        // The server's refusal code is shown as the toast text itself.
        TestServer.await(() -> "300005".equals(ShadowToast.getTextOfLatestToast()));
        // No step two is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** an empty card field is refused on the device; the card dialog finds no card that was never bought */
    @Test
    public void cardRules() {
        CodeActiveActivity a = Robolectric.setupActivity(CodeActiveActivity.class);
        // Asserted without waiting: the empty card field is refused before any call is made.
        a.findViewById(R.id.btn_code_confirm).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());

        // The card dialog is shown on the activity's fragment manager; the transaction must be
        // executed before getDialog returns the dialog's views.
        RegisterCardDialogFragment d = new RegisterCardDialogFragment();
        d.show(a.getFragmentManager(), "card");
        a.getFragmentManager().executePendingTransactions();
        ((EditText) d.getDialog().findViewById(R.id.rcdf_cardName)).setText("HK20260002");
        ((EditText) d.getDialog().findViewById(R.id.rcdf_cardPwd)).setText("000000");
        // Confirms an unknown card; the refusal comes back as the same toast as on the card
        // screen.
        d.getDialog().findViewById(R.id.rcdf_yes).performClick();
        TestServer.await(() -> "注册卡不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Declining closes the dialog and finishes the activity behind it.
        d.getDialog().findViewById(R.id.rcdf_no).performClick();
        assertTrue(a.isFinishing());
    }

    /** WeChat Pay is not made either (no WeChat here): the order screen stays, no card is confirmed */
    @Test
    public void weChatPaymentNotMade() {
        OrderActivity a = Robolectric.setupActivity(OrderActivity.class);
        // The WeChat button is answered with this toast, since WeChat is absent here.
        a.findViewById(R.id.btn_wx).performClick();
        TestServer.await(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /** profile rules: an ID number's form, a password's length, an expired token sends the user to login */
    @Test
    public void profileRules() {
        // Signed in by hand with only the code and token in the preferences, which is enough for
        // the editors below.
        Store.User u = server.store.addUser("pr" + System.nanoTime() % 100000, "123456");
        String token = server.store.newToken(u);
        CommonDataSharedPrefes p = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        p.setUserCode(u.userCode);
        p.setUserToken(token);

        SFZEditActivity s = Robolectric.setupActivity(SFZEditActivity.class);
        // Four digits are not an ID number; the editor refuses before saving.
        type(s, R.id.update_mobile_et, "1234");
        s.findViewById(R.id.mobile_edit_confirm).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        PwdChangeActivity c = Robolectric.setupActivity(PwdChangeActivity.class);
        // Five characters, one short of the six the screen requires; the store's password must
        // stay the MD5 of 123456.
        type(c, R.id.pwd, "12345");
        c.findViewById(R.id.navigation_right_txt).performClick();
        assertEquals("密码至少为六位", ShadowToast.getTextOfLatestToast());
        assertEquals(HealthServer.md5("123456"), u.password);

        // From here on the server refuses this token, and the editor's save is expected to send
        // the user to login.
        server.store.expire(token);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), JTZZEditActivity.class)
                .putExtra("updateRealName", "").putExtra("updateMobile", "");
        JTZZEditActivity j = Robolectric.buildActivity(JTZZEditActivity.class, edit).setup().get();
        type(j, R.id.update_mobile_et, "某地");
        j.findViewById(R.id.mobile_edit_confirm).performClick();
        TestServer.await(() -> shadowOf(j).peekNextStartedActivity() != null);
        assertEquals("com.fennobex.login.LoginActivity", shadowOf(j).getNextStartedActivity().getComponent().getClassName());
        // The refused save leaves no address in the profile.
        assertFalse(u.profile.containsKey("address"));
    }

    /**
     * Returns the error set on the field, or null when the field has none.
     */
    private static String error(UserRegisterActivity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
