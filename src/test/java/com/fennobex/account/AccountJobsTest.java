/*
 * Drives the account screens end to end under Robolectric. Each test builds a screen, fills its
 * fields and clicks as a user would. It then waits on the main looper until the HealthServer
 * answer shows up as a toast, a finished screen, a started activity or a changed Store record.
 * Users are put straight into the shared Store, and for signed-in jobs their code and token are
 * written into the app's preferences first. Screens that follow one another are chained by
 * building the next activity from the intent the previous one started. The static helpers here are
 * also used by AccountRulesTest.
 */
package com.fennobex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.aboutus.HJSZDEditActivity;
import com.fennobex.aboutus.HYZKEditActivity;
import com.fennobex.aboutus.PwdChangeActivity;
import com.fennobex.aboutus.RealNameEditActivity;
import com.fennobex.aboutus.SettingActivity;
import com.fennobex.aboutus.UserInfoActivity;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.login.ActivationActivity;
import com.fennobex.login.CodeActiveActivity;
import com.fennobex.login.ForgotPasswordActivity;
import com.fennobex.login.ForgotPasswordThreeActivity;
import com.fennobex.login.ForgotPasswordTwoActivity;
import com.fennobex.login.InstructionsActivity;
import com.fennobex.login.OrderActivity;
import com.fennobex.login.UserRegisterActivity;
import com.fennobex.main.mainActivity.PrivacyActivity;
import com.fennobex.server.HealthServer;
import com.fennobex.server.Store;
import com.fennobex.widget.VerifyCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** One test a job of the account screens, each started as the app starts it, with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Shared by every test in this sandbox. Its store holds the users the screens read and change,
     * so assertions can read a User directly after a screen saves.
     */
    private HealthServer server;

    @Before
    public void setUp() {
        // Must run before any screen is built. TestServer.get sets the fennobex.server property
        // that points the app at this server, and also writes the ANDROID_ID the gateway sign
        // needs.
        server = TestServer.get();
        // Utils.isFastClick keeps its last time across tests, while each test starts the clock anew
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fennobex.utils.Utils.class, "lastClickTime", 0L);
        // Registers the log handler that captures SMS codes; it must be in place before any screen
        // asks for a code, and repeated calls add no second handler.
        Sms.listen();
    }

    /** LoginActivity's "register" opens the card check; no card was ever bought, so the card is unknown */
    @Test
    public void cardCheckFindsNoBoughtCard() {
        // Built with no user signed in and no card in the store, so any card number the server is
        // asked about is unknown.
        CodeActiveActivity a = Robolectric.setupActivity(CodeActiveActivity.class);
        type(a, R.id.rcdf_cardName, "HK20260001");
        type(a, R.id.rcdf_cardPwd, "123456");
        a.findViewById(R.id.btn_code_confirm).performClick();
        // The server's refusal reaches the user only as this toast; waiting on it also proves the
        // request went out and came back.
        TestServer.await(() -> "注册卡不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // No next activity: a refused card leaves the user on this screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** Registration with the SMS code the server logged; the new account returns to login with result 100 */
    @Test
    public void registrationCreatesTheUser() {
        // The store outlives a single test, so the name gets a time-based suffix to avoid clashing
        // with a user added earlier in the sandbox.
        String name = "reg" + (System.nanoTime() % 100000);
        // The screen is given a token extra, here empty, since no one is signed in.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class).putExtra("token", "");
        UserRegisterActivity a = Robolectric.buildActivity(UserRegisterActivity.class, start).setup().get();
        type(a, R.id.et_user_name, name);
        type(a, R.id.et_password, "abc123");
        type(a, R.id.et_password_confirm, "abc123");
        type(a, R.id.et_realname, "张三");
        type(a, R.id.et_phone_num, "13900000001");
        a.findViewById(R.id.et_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May: 1980, 4, 6 is saved as 1980-05-06,
        // as checked below.
        date.updateDate(1980, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sex and marital status open popups; the option is looked up in the latest popup window
        // and its click is routed to the activity's handler.
        tap(a, R.id.et_sex);
        tap(popup(), R.id.pop_man, a);
        tap(a, R.id.et_hunyinzhuangkuang);
        tap(popup(), R.id.pop_yihun, a);
        type(a, R.id.et_name_tjr, "李四");
        type(a, R.id.et_number_tjr, "ABC11234567890");
        type(a, R.id.et_shenfenzheng, "11010519800506123X");
        type(a, R.id.et_hujisuozaidi, "北京市海淀区");
        type(a, R.id.et_jiatingzhuzhi, "北京市朝阳区1号");
        type(a, R.id.et_gongzuodanwei, "健康公司");
        // Asks the server to send a code to the phone typed above; the server logs it and Sms
        // picks it up, keyed by that number.
        tap(a, R.id.verification_send);
        TestServer.await(() -> Sms.codeFor("13900000001") != null);
        type(a, R.id.et_yzm_gm, Sms.codeFor("13900000001"));
        // Sign-in submits the whole form; the screen finishes only after the server has created
        // the account.
        tap(a, R.id.btn_sign_in);

        TestServer.await(a::isFinishing);
        // On success the screen returns result code 100 carrying the plain name and password,
        // while the server and the preferences keep only the MD5 of the password.
        assertEquals(100, shadowOf(a).getResultCode());
        assertEquals(name, shadowOf(a).getResultIntent().getStringExtra("userName"));
        assertEquals("abc123", shadowOf(a).getResultIntent().getStringExtra("userPwd"));
        Store.User u = server.store.user(name);
        assertEquals(HealthServer.md5("abc123"), u.password);
        assertEquals(HealthServer.md5("abc123"), new CommonDataSharedPrefes(a).getUserPwd());
        assertEquals("1980-05-06", u.profile.getString("birthDate"));
        assertEquals("北京市海淀区", u.profile.getString("domicilePlace"));
        // Choosing pop_yihun is stored as marital status 6, and pop_man as gender 1.
        assertEquals(6, u.profile.getIntValue("maritalStatus"));
        assertEquals(1, u.profile.getIntValue("gender"));
    }

    /** Picture code, SMS code and a new password, which the server keeps for the next login */
    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        // The user exists only in the store, with the mobile the recovery looks up; nobody is
        // signed in.
        Store.User u = user("13900000002");
        ForgotPasswordActivity one = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // The picture-code view draws a code fetched when the screen opens. ckKey is set once that
        // fetch answers, so typing before then would check against no key.
        VerifyCode captcha = one.findViewById(R.id.verification_send);
        TestServer.await(() -> field(one, "ckKey") != null);
        type(one, R.id.account, "13900000002");
        // Reading the drawn text from the view's private field types the right picture code
        // without anyone reading the image.
        type(one, R.id.employee_verification_code, field(captcha, "mCodeText"));
        one.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can take it with
        // getNextStartedActivity and start the second step from it.
        TestServer.await(() -> shadowOf(one).peekNextStartedActivity() != null);

        ForgotPasswordTwoActivity two = Robolectric.buildActivity(ForgotPasswordTwoActivity.class,
                shadowOf(one).getNextStartedActivity()).setup().get();
        // The mobile typed on step one is carried in the intent and shown here.
        assertEquals("13900000002", ((TextView) two.findViewById(R.id.phoneNum)).getText().toString());
        // Step one's success made the server send an SMS code to this mobile; Sms holds the last
        // one.
        type(two, R.id.employee_verification_code, Sms.codeFor("13900000002"));
        two.findViewById(R.id.btn_login).performClick();
        TestServer.await(() -> shadowOf(two).peekNextStartedActivity() != null);

        ForgotPasswordThreeActivity three = Robolectric.buildActivity(ForgotPasswordThreeActivity.class,
                shadowOf(two).getNextStartedActivity()).setup().get();
        // Step three shows the user name the server matched to the mobile, here u13900000002.
        assertEquals(u.userName, ((TextView) three.findViewById(R.id.logname)).getText().toString());
        type(three, R.id.password1, "newpass1");
        type(three, R.id.password_again, "newpass1");
        three.findViewById(R.id.btn_login).performClick();
        TestServer.await(three::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Finishing step three also finishes the first two steps, so the whole recovery chain
        // closes.
        assertTrue(one.isFinishing() && two.isFinishing());
        // The stored password is the MD5 of the new text, so the old password 123456 no longer
        // matches.
        assertEquals(HealthServer.md5("newpass1"), u.password);
    }

    /** The instructions lead to the order; the server makes an order, Alipay answers unpaid (cancelled) */
    @Test
    public void yearCardOrderIsNotPaid() {
        // The order is made for a signed-in user, so the token and code must be in the preferences
        // first.
        signIn("13900000003");
        InstructionsActivity info = Robolectric.setupActivity(InstructionsActivity.class);
        info.findViewById(R.id.imageview).performClick();
        // The order screen is built from the intent that the click on the instructions picture
        // started.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("安泰精准健康管理年卡", ((TextView) order.findViewById(R.id.tv_year_card)).getText().toString());
        // Pays by Alipay; the payment ends unpaid, shown as the toast 支付取消, and the screen stays
        // open.
        order.findViewById(R.id.btn_zfb).performClick();
        TestServer.await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());
    }

    /** The activation screen shows the card it is given */
    @Test
    public void activationShowsTheCard() {
        // Card number and password are passed only as intent extras and must appear unchanged in
        // the two text views.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class)
                .putExtra("makeCard", "HK0001").putExtra("cardPass", "654321");
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class, i).setup().get();
        assertEquals("HK0001", ((TextView) a.findViewById(R.id.num)).getText().toString());
        assertEquals("654321", ((TextView) a.findViewById(R.id.password)).getText().toString());
    }

    /** The settings rows open their pages; the privacy page shows its text */
    @Test
    public void settingsOpenTheirPages() {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.rl_privacy).performClick();
        // Each getNextStartedActivity call takes one started intent off the queue, so the later
        // checks see only the intents of the later taps.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        // PrivacyActivity is built from the same intent and must show the privacy_content string
        // verbatim.
        assertEquals(s.getString(R.string.privacy_content),
                ((TextView) p.findViewById(R.id.text_page_content)).getText().toString());
        // These rows are clicked through tap, which calls the activity's onLimiteClick with the
        // row's view.
        tap(s, R.id.rout_user_info);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        tap(s, R.id.rout_change_pwd);
        assertEquals(PwdChangeActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** The profile is refreshed from the server; logout drops the token and returns to login */
    @Test
    public void profileRefreshAndLogout() {
        Store.User u = signIn("13900000004");
        // The change is made in the store after sign-in and before the screen opens, so it can
        // appear only if the screen loads the profile from the server.
        u.profile.put("unit", "新单位");
        UserInfoActivity a = Robolectric.setupActivity(UserInfoActivity.class);
        TestServer.await(() -> "新单位".equals(text(a, R.id.user_info_gzdw_tv)));
        // 王五 and marital status 6 come from user(); the screen shows 6 as 已婚.
        assertEquals("王五", text(a, R.id.user_infor_real_name_tv));
        assertEquals("已婚", text(a, R.id.user_info_hyzk_tv));
        // Kept before logout so the server can be asked afterwards whether it still accepts it.
        String used = new CommonDataSharedPrefes(a).getUserToken();
        tap(a, R.id.btn_login_out);
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("com.fennobex.login.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout must also end the token on the server, not only on the device.
        assertFalse(server.store.tokenLive(used));
    }

    /** A field editor opened from the profile saves through the server, which keeps the change */
    @Test
    public void profileEditorsSave() {
        Store.User u = signIn("13900000005");
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        info.findViewById(R.id.user_info_hjszd).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // The profile passes the current values to its editors as extras; the same intent is
        // reused below to open two other editors.
        assertEquals("王五", next.getStringExtra("updateRealName"));
        HJSZDEditActivity h = Robolectric.buildActivity(HJSZDEditActivity.class, next).setup().get();
        type(h, R.id.update_mobile_et, "上海市徐汇区");
        h.findViewById(R.id.mobile_edit_confirm).performClick();
        TestServer.await(h::isFinishing);
        // Editors return 200 once the server has saved; the store then holds the new domicile
        // place.
        assertEquals(200, shadowOf(h).getResultCode());
        assertEquals("上海市徐汇区", u.profile.getString("domicilePlace"));

        HYZKEditActivity m = Robolectric.buildActivity(HYZKEditActivity.class, next).setup().get();
        // pop_lihun saves marital status 4; picking an option both saves and closes the editor.
        m.findViewById(R.id.pop_lihun).performClick();
        TestServer.await(m::isFinishing);
        assertEquals(4, u.profile.getIntValue("maritalStatus"));

        RealNameEditActivity r = Robolectric.buildActivity(RealNameEditActivity.class, next).setup().get();
        type(r, R.id.real_name_update, "王六");
        r.findViewById(R.id.btn_alter).performClick();
        TestServer.await(r::isFinishing);
        assertEquals("王六", u.profile.getString("realName"));
    }

    /** The new password is kept by the server and the user is sent to login */
    @Test
    public void passwordChange() {
        Store.User u = signIn("13900000006");
        PwdChangeActivity a = Robolectric.setupActivity(PwdChangeActivity.class);
        type(a, R.id.pwd, "changed1");
        // The navigation bar's right text is the save action.
        a.findViewById(R.id.navigation_right_txt).performClick();
        // Success sends the user on to another screen; by then the server holds the new password's
        // MD5 and the screen has shown operation_success.
        TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HealthServer.md5("changed1"), u.password);
        assertEquals(a.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
    }

    // --- helpers

    /** a registered user with a mobile, as the server keeps one */
    private Store.User user(String mobile) {
        // The user name is derived from the mobile, so each test's distinct mobile gives a
        // distinct user; the password is 123456.
        Store.User u = server.store.addUser("u" + mobile, "123456");
        u.profile.put("mobile", mobile);
        // 王五 and marital status 6 are what the profile screens are expected to show for this user.
        u.profile.put("realName", "王五");
        u.profile.put("maritalStatus", 6);
        return u;
    }

    /** a user signed in as LoginActivity leaves it: token, code, name and the password's MD5 in common_data */
    private Store.User signIn(String mobile) {
        Store.User u = user(mobile);
        CommonDataSharedPrefes p = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        p.setUserName(u.userName);
        // The preference holds the MD5 of the same 123456 the store was given, matching how
        // registration leaves it.
        p.setUserPwd(HealthServer.md5("123456"));
        p.setUserCode(u.userCode);
        p.setUserMobile(mobile);
        // A live token from the store lets the screens' calls pass the server's token check.
        p.setUserToken(server.store.newToken(u));
        return u;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** a tap handed to the screen's click handler (RootActivity drops a second click within 1 s of the last) */
    static void tap(RootActivity a, int id) {
        a.onLimiteClick(a.findViewById(id));
    }

    /**
     * Popup views belong to a PopupWindow, not to the activity's layout, so the view is found in
     * the popup while the click still goes to the activity's handler.
     */
    static void tap(View popup, int id, RootActivity a) {
        a.onLimiteClick(popup.findViewById(id));
    }

    static View popup() {
        // Takes the most recently shown popup window, so it must be called right after the tap
        // that opens the wanted popup and before any other popup appears.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView();
    }

    /** a private field of a screen (the picture code's key, the text the picture-code view draws) */
    static String field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's runtime class, not its superclasses, so
            // the field must be declared there; its value is cast to String.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(o);
        } catch (Exception e) {
            // A missing field or a non-String value fails the test at once as
            // IllegalStateException rather than returning null.
            throw new IllegalStateException(e);
        }
    }
}
