/*
 * Collects a user's registration form, checks it on the device and posts it to the registration
 * endpoint, then returns the login details to the caller and closes. onCreate builds the views,
 * then initData wires every clickable widget to onLimiteClick, which routes each tap by view id.
 * Sex and marital status are picked from bottom popups that share one popupWindow field, and the
 * birthday comes from a date picker that remembers the last accepted date. A verification-code
 * button posts the phone number and then runs a 60-step countdown on mHandler. When
 * Constant.IS_WANKANG is true, the code and recommender rows are hidden and attemptLogin skips
 * their checks.
 */
package com.fennobex.login;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.Constant;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.LimitEditText;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.login.UserRegisterResponse;
import com.fennobex.network.OkHttp666;
import com.fennobex.network.RequestCallBack;
import com.fennobex.utils.CheckInputUtils;
import com.fennobex.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * Implements PageRuler, so the base class can drive initBar, initView, initData, saveData and
 * flushPage; the last two are empty here.
 */
public class UserRegisterActivity extends RootActivity implements PageRuler {

    private EditText et_birthday;
    private EditText et_yzm_gm;
    private EditText et_shenfenzheng;
    private EditText et_hujisuozaidi;
    private EditText et_jiatingzhuzhi;
    private EditText et_hunyinzhuangkuang;
    private EditText et_gongzuodanwei;
    private EditText et_sex;
    private LimitEditText et_realname;
    private EditText et_password;
    private EditText et_password_confirm;
    private EditText et_phone;
    private LimitEditText et_userName;
    private Button sign_in;
    private int year;
    private int month;
    private int day;
    private DatePickerDialog datePickerDialog;
    private TextView popMan;
    private TextView popWoman;
    private TextView pop_weihun;
    private TextView pop_sangou;
    private TextView pop_lihun;
    private TextView pop_yihun;
    private TextView pop_other;
    /**
     * Token taken from the launching intent and passed to the register request; an empty string is
     * turned into null in initData.
     */
    private String userToken;
    private LimitEditText et_name_tjr;
    private EditText et_number_tjr;

    /**
     * Shared by both popups, so the pop item clicks in onLimiteClick dismiss whichever popup was
     * shown last.
     */
    private PopupWindow popupWindow;
    /**
     * Code sent as maritalStatus; it stays empty until a marital-status popup item is tapped,
     * because the visible field text is never sent.
     */
    private String maritalStatus = "";

    /**
     * Pattern for the recommender number: three or four uppercase letters, then the digit 1, then
     * ten digits, so 14 or 15 characters in all, as in ABC1 followed by ten digits.
     */
    public static final String regex = "[A-Z]{3,4}[1](\\d){10}";

    /**
     * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by a digit, X or x; any
     * other length or character fails.
     */
    public static final String rgx = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_register);
        // The views exist once setContentView returns, so initView can look them up right after
        // the base onCreate.
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("注册");
    }

    @Override
    public void initView() {
        et_userName = (LimitEditText) findViewById(R.id.et_user_name);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        et_realname = (LimitEditText) findViewById(R.id.et_realname);
        et_phone = (EditText) findViewById(R.id.et_phone_num);
        et_sex = (EditText) findViewById(R.id.et_sex);
        sign_in = (Button) findViewById(R.id.btn_sign_in);
        verification_send = findViewById(R.id.verification_send);
        et_number_tjr = (EditText) findViewById(R.id.et_number_tjr);
        et_name_tjr = findViewById(R.id.et_name_tjr);
        et_yzm_gm = findViewById(R.id.et_yzm_gm);
        et_shenfenzheng = findViewById(R.id.et_shenfenzheng);
        et_hujisuozaidi = findViewById(R.id.et_hujisuozaidi);
        et_jiatingzhuzhi = findViewById(R.id.et_jiatingzhuzhi);
        et_hunyinzhuangkuang = findViewById(R.id.et_hunyinzhuangkuang);
        et_gongzuodanwei = findViewById(R.id.et_gongzuodanwei);

        // With this flag set, the verification and recommender rows are hidden, and attemptLogin
        // drops those checks under the same flag.
        if (Constant.IS_WANKANG) {
            verification_send.setVisibility(View.GONE);
            findViewById(R.id.rl_verification).setVisibility(View.GONE);

            findViewById(R.id.rl_recommend_name).setVisibility(View.GONE);
            findViewById(R.id.rl_recommend_id).setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {
        //初始化性别选择的窗口
        et_sex.setOnClickListener(getFastClickListener());
        //婚姻状况
        et_hunyinzhuangkuang.setOnClickListener(getFastClickListener());
        //接收userToken
        userToken = getIntent().getStringExtra("token");
        // An empty token is stored as null, so the request gets null rather than an empty string.
        if ("".equals(userToken)) {
            userToken = null;
        }

        //获取时间, 初始化时间
        Calendar calendar = Calendar.getInstance();
        // Starts the picker thirty years before today; after a date is accepted these fields hold
        // that date instead.
        year = calendar.get(Calendar.YEAR) - 30;
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        //点击生日和注册按钮
        et_birthday.setOnClickListener(getFastClickListener());
        sign_in.setOnClickListener(getFastClickListener());

        verification_send.setOnClickListener(getFastClickListener());
    }

    /**
     * 选择性别的男女的popupwindow
     */
    private void showPopWindon() {
        // Inflated anew on each tap of the sex field; popMan and popWoman are rebound to the new
        // view every time.
        View popView = LayoutInflater.from(context).inflate(R.layout.sex_selet_pop_window, null);
        popMan = (TextView) popView.findViewById(R.id.pop_man);
        popWoman = (TextView) popView.findViewById(R.id.pop_woman);
        popMan.setOnClickListener(getFastClickListener());
        popWoman.setOnClickListener(getFastClickListener());
        //设置popupWindow属性
        popupWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        //设置焦点
        popupWindow.setFocusable(true);
        //设置点击对话框外部任意区域关闭window
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        //设置popupWindow的布局
        popView.setFocusableInTouchMode(true);
        //设置背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity while the popup is open; the dismiss listener sets alpha back to
        // 1.0.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // This runs however the popup closes, whether by an item tap, the back key or an outside
        // touch, so the dimming is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        //设置对话框显示位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 选择婚姻状况的popwindow
     */
    private void showPoWindon() {
        // Same setup as the sex popup, but with five choices, each of which sets both the visible
        // text and the maritalStatus code.
        View popView = LayoutInflater.from(context).inflate(R.layout.po_selet_pop_window, null);
        pop_weihun = (TextView) popView.findViewById(R.id.pop_weihun);
        pop_sangou = (TextView) popView.findViewById(R.id.pop_sangou);
        pop_lihun = (TextView) popView.findViewById(R.id.pop_lihun);
        pop_yihun = (TextView) popView.findViewById(R.id.pop_yihun);
        pop_other = (TextView) popView.findViewById(R.id.pop_other);
        pop_weihun.setOnClickListener(getFastClickListener());
        pop_sangou.setOnClickListener(getFastClickListener());
        pop_lihun.setOnClickListener(getFastClickListener());
        pop_yihun.setOnClickListener(getFastClickListener());
        pop_other.setOnClickListener(getFastClickListener());
        //设置popupWindow属性
        popupWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        //设置焦点
        popupWindow.setFocusable(true);
        //设置点击对话框外部任意区域关闭window
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        //设置popupWindow的布局
        popView.setFocusableInTouchMode(true);
        //设置背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity until the dismiss listener restores full alpha.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        //设置对话框显示位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 提交注册信息
     */
    private void attemptLogin() {
        // Reset errors.
        et_userName.setError(null);
        // Earlier error markers are cleared first, so only failures from this attempt are shown.
        et_password_confirm.setError(null);
        et_password.setError(null);
        et_phone.setError(null);
        et_realname.setError(null);
        et_sex.setError(null);
        et_birthday.setError(null);

        et_yzm_gm.setError(null);
        et_name_tjr.setError(null);
        et_number_tjr.setError(null);
        et_shenfenzheng.setError(null);
        et_hujisuozaidi.setError(null);
        et_jiatingzhuzhi.setError(null);
        et_hunyinzhuangkuang.setError(null);
        et_gongzuodanwei.setError(null);

        // Store values at the time of the login attempt.
        String userName = et_userName.getText().toString();
        // Values are read once here, though several later checks and sendRequest read the widgets
        // again.
        String password = et_password.getText().toString();
        String password_confirm = et_password_confirm.getText().toString();
        String realName = et_realname.getText().toString();
        String phone = et_phone.getText().toString();
        String sex = et_sex.getText().toString();
        String birthDate = et_birthday.getText().toString();

        String yzmVt = et_yzm_gm.getText().toString();
        String tuijianrenxingming = et_name_tjr.getText().toString();
        String tuijianrenbingli = et_number_tjr.getText().toString();
        String mSfzxh = et_shenfenzheng.getText().toString();
        String mRjszd = et_hujisuozaidi.getText().toString();
        String mJtzz = et_jiatingzhuzhi.getText().toString();
        String mhunyin = et_hunyinzhuangkuang.getText().toString();
        String mGzdw = et_gongzuodanwei.getText().toString();

        // Each failing check overwrites focusView, so the last failing check in this sequence
        // wins; for example, if both the work-unit field and the user name are empty, focus goes
        // to the user name.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(mGzdw)) {
            et_gongzuodanwei.setError(getString(R.string.tjr_error_gzdw));
            focusView = et_gongzuodanwei;
            cancel = true;
        }
        if (TextUtils.isEmpty(mhunyin)) {
            et_hunyinzhuangkuang.setError("请选择您的婚姻状况");
            focusView = et_hunyinzhuangkuang;
            cancel = true;
        }
        if (TextUtils.isEmpty(mRjszd)) {
            et_hujisuozaidi.setError(getString(R.string.tjr_error_hjszd));
            focusView = et_hujisuozaidi;
            cancel = true;
        }
        if (TextUtils.isEmpty(mJtzz)) {
            et_jiatingzhuzhi.setError(getString(R.string.tjr_error_jtzz));
            focusView = et_jiatingzhuzhi;
            cancel = true;
        }
        // An empty ID number gets the 'null' error; a non-empty one must match rgx, so a 16-digit
        // value fails.
        if (TextUtils.isEmpty(mSfzxh)) {
            et_shenfenzheng.setError(getString(R.string.tjr_error_sfz_null));
            focusView = et_shenfenzheng;
            cancel = true;
        } else {
            if (!et_shenfenzheng.getText().toString().matches(rgx)) {
                et_shenfenzheng.setError(getString(R.string.tjr_error_sfz_gs));
                focusView = et_shenfenzheng;
                cancel = true;
            }
        }

        // Skipped entirely when IS_WANKANG is true, because those rows are hidden in initView.
        if (!Constant.IS_WANKANG) {
            if (TextUtils.isEmpty(yzmVt)) {
                et_yzm_gm.setError(getString(R.string.yzm_error_num));
                focusView = et_yzm_gm;
                cancel = true;
            }
            if (TextUtils.isEmpty(tuijianrenxingming)) {
                et_name_tjr.setError(getString(R.string.tjr_error_name));
                focusView = et_name_tjr;
                cancel = true;
            }
            if (TextUtils.isEmpty(tuijianrenbingli)) {
                et_number_tjr.setError(getString(R.string.tjr_error_num));
                focusView = et_number_tjr;
                cancel = true;
            } else {
                // An empty recommender number gets the null error; a non-empty one must match
                // regex.
                if (!et_number_tjr.getText().toString().matches(regex)) {
                    et_number_tjr.setError(getString(R.string.tjr_error_num_geshi));
                    focusView = et_number_tjr;
                    cancel = true;
                }
            }

        }

        // The phone number must be non-empty and pass isPhoneNumValid.
        if (TextUtils.isEmpty(phone)) {
            et_phone.setError(getString(R.string.phone_error_null));
            focusView = et_phone;
            cancel = true;
        } else {
            if (!isPhoneNumValid(phone)) {
                et_phone.setError(getString(R.string.phone_error_invalid));
                focusView = et_phone;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(sex)) {
            et_sex.setError("请选择您的性别");
            focusView = et_sex;
            cancel = true;
        }
        if (TextUtils.isEmpty(birthDate)) {
            et_birthday.setError("请选择您的出生日期");
            focusView = et_birthday;
            cancel = true;
        }
        if (TextUtils.isEmpty(realName)) {
            et_realname.setError(getString(R.string.realname_error_null));
            focusView = et_realname;
            cancel = true;
        } else {
            if (!isRealNameValid(realName)) {
                et_realname.setError(getString(R.string.realname_error_invalid));
                focusView = et_realname;
                cancel = true;
            }
        }
        // Password checks are nested: if the confirmation is empty, the password itself is not
        // checked. Otherwise the password must be non-empty and 6 to 19 characters long, and only
        // then is it compared with the confirmation.
        if (TextUtils.isEmpty(password_confirm)) {
            et_password_confirm.setError(getString(R.string.password_error_null), null);
            focusView = et_password_confirm;
            cancel = true;
        } else {
            if (TextUtils.isEmpty(password)) {
                et_password.setError(getString(R.string.password_error_null), null);
                focusView = et_password;
                cancel = true;
            } else {
                if (!isPasswordValid(password)) {
                    et_password.setError(getString(R.string.password_error_invalid), null);
                    focusView = et_password;
                    cancel = true;
                } else {//确认密码是否与密码一致
                    // Reads both fields again instead of using password and password_confirm; the
                    // strings are the same, so the result does not change.
                    if (!et_password.getText().toString().equals(et_password_confirm.getText().toString())) {
                        et_password_confirm.setError(getString(R.string.password_confirm_error), null);
                        focusView = et_password_confirm;
                        cancel = true;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(userName)) {
            et_userName.setError(getString(R.string.user_name_error_null));
            focusView = et_userName;
            cancel = true;
        } else {
            if (!isUserNameValid(userName)) {
                et_userName.setError(getString(R.string.user_name_error_invalid));
                focusView = et_userName;
                cancel = true;
            }
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // sendRequest throws this only from URLEncoder; in that case the stack trace is
            // printed and no request is sent.
            try {
                sendRequest();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Length must be from 6 to 19; for example, "abcde" (5) fails and "abcdef" (6) passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5 && password.length() < 20;
    }

    /**
     * Any non-empty name under ten characters passes, whatever the characters are.
     */
    private boolean isUserNameValid(String userName) {
        return userName.length() < 10;
    }


    /**
     * Accepts 11 digits; 7 or 8 digits; a 3- or 4-digit prefix, a dash and 7 or 8 digits,
     * optionally followed by a dash and a 1 to 4 digit suffix; or 7 or 8 digits with such a
     * suffix. matches() requires the whole string to fit, so "0101234567" (10 digits, no dash)
     * fails.
     */
    private boolean isPhoneNumValid(String phonenum) {
        return Pattern.compile("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)").matcher(phonenum).matches();
    }

    /**
     * Only the length is checked; any non-empty name of one to nine characters passes.
     */
    private boolean isRealNameValid(String realName) {
        return realName.length() < 10;
    }



    /**
     * 提交注册请求
     */
    private void sendRequest() throws UnsupportedEncodingException {
        // User name, real name, recommender, address, work unit and domicile place are URL-encoded
        // as UTF-8. Phone, birth date, SMS code, recommender number and ID number are sent as
        // typed.
        HashMap<String, String> params = new HashMap<String,
                String>();

        params.put("userName", URLEncoder.encode(et_userName.getText().toString(), "utf-8"));
        // The raw password is not sent; it is replaced by the result of APIUtils.getMD5 over the
        // string's bytes in the platform default charset.
        params.put("userPwd", APIUtils.getMD5(et_password.getText().toString().getBytes()));
        params.put("birthDate", et_birthday.getText().toString());
        params.put("realName", URLEncoder.encode(et_realname.getText().toString(), "utf-8"));
        params.put("mobile", et_phone.getText().toString());
        // Only the exact text "男" maps to "1"; any other value, including "女", maps to "2".
        params.put("gender", et_sex.getText().toString().equals("男") ? "1" : "2");

        //验证码 推荐人 推荐人id 身份证 家庭住址 婚姻状况 工作单位入参
        params.put("smsCode", et_yzm_gm.getText().toString());
        params.put("recommender", URLEncoder.encode(et_name_tjr.getText().toString(), "utf-8"));
        params.put("recommendCode", et_number_tjr.getText().toString());
        params.put("certNo", et_shenfenzheng.getText().toString());
        params.put("address", URLEncoder.encode(et_jiatingzhuzhi.getText().toString(), "utf-8"));
        params.put("unit", URLEncoder.encode(et_gongzuodanwei.getText().toString(), "utf-8"));
        // Comes from the popup choice, not from the marital-status field text.
        params.put("maritalStatus", maritalStatus);
        params.put("domicilePlace", URLEncoder.encode(et_hujisuozaidi.getText().toString(), "utf-8"));

        // userToken may be null here when the launching intent carried no token or an empty one.
        VolleyRequest.postStringRegister(this, UrlConstants.URL_REGISTER,
                userToken, this, params, new VolleyInterface(this) {
                    @Override
                    public void onError(VolleyError error) {
                        Log.i("tag", "error: " + error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("tag", "onSuccess: " + result);
                        // The body is parsed with fastjson into UserRegisterResponse; isSuccess
                        // decides between finishing and showing the server message.
                        UserRegisterResponse userRegisterResponse = JSON.parseObject(result,
                                UserRegisterResponse.class);
                        if (userRegisterResponse.isSuccess()) {
                            ToastUtils.showToast(UserRegisterActivity.this,
                                    "注册成功！自动为您登录");
                            //注册成功 自动登录
                            Intent intent = new Intent();
                            // The result intent carries the plaintext password for the caller,
                            // while preferences below store only the getMD5 value.
                            intent.putExtra("userName", et_userName.getText().toString());
                            intent.putExtra("userPwd", et_password.getText().toString());
                            //保存登录信息
                            CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(context);
                            commonDataSharedPrefes.setUserName(et_userName.getText().toString());
                            commonDataSharedPrefes.setUserPwd(APIUtils.getMD5(et_password.getText().toString().getBytes()));
                            // Result code 100 with the intent above, then finish, returns control
                            // to the launching screen; the failure path leaves the activity open
                            // with a toast.
                            setResult(100, intent);
                            finish();
                        } else {
                            ToastUtils.showToast(UserRegisterActivity.this, userRegisterResponse.getMessage());
                        }
                    }
                });
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Decrements before displaying, so a start value of 60 first shows 59 and then counts
            // down one step per second.
            verification_send.setText(--verificationTime + "秒后再次发送");
            // Reposts itself every 1000 ms until the count reaches 0, then restores the button
            // text.
            if (verificationTime > 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                verification_send.setText("发送验证码");
                // When the countdown ends, the button is re-enabled only if CheckInputUtils
                // accepts the current phone text; otherwise it stays disabled.
                if(CheckInputUtils.isPhoneNumberValid(et_phone.getText().toString())){
                    verificationBtnEnable();
                } else {
                    verificationBtnDisable();
                }
            }
        }

    };


    /**
     * Number of one-second steps in the resend countdown.
     */
    private static final int VERIFICATION_TIME_OUT = 60;

    /**
     * Remaining countdown steps; written by onSendVerificationCodeSuccess and decremented by
     * mHandler.
     */
    private int verificationTime;
    /**
     * 短信发送点击
     */
    private void verificationBtnEnable(){
        // Restores the clickable look; the disable method below sets the grey look.
        verification_send.setEnabled(true);
        verification_send.setBackgroundResource(R.drawable.verification_code_btn);
        verification_send.setTextColor(getResources().getColor(R.color.green));
    }
    /**
     * 短信发送不可点击
     */
    private void verificationBtnDisable(){
        // Disabling blocks further send taps until mHandler re-enables the button at the end of
        // the countdown.
        verification_send.setEnabled(false);
        verification_send.setBackgroundResource(R.color.space_dcdcdc);
        verification_send.setTextColor(getResources().getColor(R.color.text_color_666666));
    }

    /**
     * 发送验证码请求
     * */
    private TextView verification_send;
    /**
     * Phone number captured when the code is requested; later edits to the field do not change it.
     */
    private String mobile;
    private void sendVerificationCodeRequest() {
        mobile = et_phone.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobile);
        // Posts only the phone number; the callback parses the body with Gson into RootResponse.
        OkHttp666.post(context, params, UrlConstants.MOBILE_SMS_ZC, new RequestCallBack<RootResponse>(context, true) {

            @Override
            public RootResponse parseNetworkResponse(Response response, int id) throws IOException {
                Gson gson = new Gson();
                RootResponse rootResponse = gson.fromJson(response.body().string(), RootResponse.class);
                return rootResponse;
            }

            @Override
            public void onSuccess(RootResponse result, int id) {
                // Starts the countdown without inspecting the fields of the parsed RootResponse.
                onSendVerificationCodeSuccess();
            }

        });
    }

    private void onSendVerificationCodeSuccess() {
        Toast.makeText(UserRegisterActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
        // Resets the counter to 60 even if a countdown is already running.
        verificationTime = VERIFICATION_TIME_OUT;
        // sendEmptyMessage queues the first tick, so the disable call below runs before the first
        // countdown update.
        mHandler.sendEmptyMessage(0);
        verificationBtnDisable();
    }


    @Override
    public void onLimiteClick(View v) {
        // Every clickable widget registered in initData and in the popups arrives here and is
        // routed by view id.
        switch (v.getId()) {
            case R.id.btn_sign_in:
                // attemptLogin runs only when Utils.isFastClick() returns true.
                if (Utils.isFastClick()) {
                    attemptLogin();
                }
                break;
            case R.id.et_birthday:
                hideSoftInput();
                // The dialog is built once; later opens only move it to the last accepted date.
                if (datePickerDialog != null) {
                    //如果datePickerDialog不为空，更新Dialog中的时间
                    datePickerDialog.updateDate(year, month, day);
                } else {
                    datePickerDialog = new DatePickerDialog(UserRegisterActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                    // The deprecated Date constructor takes the year as an offset
                                    // from 1900 and a zero-based month, which matches what
                                    // DatePicker returns.
                                    Date editDate = new Date(year - 1900, month, day);
                                    Date curDate = new Date();
                                    // A future date is rejected with a toast, and the field and
                                    // stored date stay unchanged.
                                    if (editDate.getTime() > curDate.getTime()) {
                                        ToastUtils.showToast(UserRegisterActivity.this.context, "请您选择正确的日期");
                                    } else {
                                        //点击日期选择确定按钮时的逻辑处理
                                        DecimalFormat df = new DecimalFormat("00");
                                        // The month is zero-based, so 1 is added; DecimalFormat
                                        // pads to two digits, so 1990, month 2, day 5 becomes
                                        // "1990-03-05".
                                        et_birthday.setText(year + "-" + df.format(month + 1) + "-" + df.format(day));
                                        // The listener parameters shadow the fields, so the outer
                                        // instance is named explicitly to save the accepted date.
                                        UserRegisterActivity.this.year = year;
                                        UserRegisterActivity.this.month = month;
                                        UserRegisterActivity.this.day = day;
                                    }
                                }
                            },
                            year, month, day);
                }
                datePickerDialog.show();
                break;
            // The soft keyboard is hidden before the popup is shown.
            case R.id.et_sex:
                hideSoftInput();
                showPopWindon();
                break;
            // Sets the visible sex text that attemptLogin checks and sendRequest maps to a gender
            // code.
            case R.id.pop_man:
                et_sex.setText("男");
                popupWindow.dismiss();
                break;
            case R.id.pop_woman:
                et_sex.setText("女");
                popupWindow.dismiss();
                break;
            // The marital-status field opens its own popup and reuses the shared popupWindow
            // field.
            case R.id.et_hunyinzhuangkuang:
                hideSoftInput();
                showPoWindon();
                break;
            // Each marital-status choice writes both the display text and the code sent as
            // maritalStatus.
            case R.id.pop_weihun:
                et_hunyinzhuangkuang.setText("未婚");
                maritalStatus = "1";
                popupWindow.dismiss();
                break;
            case R.id.pop_sangou:
                et_hunyinzhuangkuang.setText("丧偶");
                maritalStatus = "3";
                popupWindow.dismiss();
                break;
            case R.id.pop_lihun:
                et_hunyinzhuangkuang.setText("离婚");
                maritalStatus = "4";
                popupWindow.dismiss();
                break;
            case R.id.pop_yihun:
                et_hunyinzhuangkuang.setText("已婚");
                maritalStatus = "6";
                popupWindow.dismiss();
                break;
            case R.id.pop_other:
                et_hunyinzhuangkuang.setText("其他");
                maritalStatus = "7";
                popupWindow.dismiss();
                break;
            // This is only a length check: an empty field gets one prompt, 1 to 10 characters get
            // another, and 11 or more characters send the request.
            case R.id.verification_send:
                if (et_phone.getText().toString().length() < 1) {
                    com.fennobex.network.ToastUtils.showToast(UserRegisterActivity.this, "请输入手机号码");
                } else if (et_phone.getText().toString().length() < 11) {
                    com.fennobex.network.ToastUtils.showToast(UserRegisterActivity.this, "请核对手机号码");
                } else {
                    sendVerificationCodeRequest();
                }
                break;
        }

    }

}
