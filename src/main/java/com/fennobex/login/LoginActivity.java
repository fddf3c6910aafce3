/*
 * Login screen. It checks that the name and password are non-empty, posts the name and the hashed
 * password, and on success stores the returned profile in CommonDataSharedPrefes, wiping local
 * data first when a different user signs in. It then uploads the device token and opens
 * MainActivity. Other controls lead to activation, registration, password reset, instructions and
 * the dialer. Registration screens that return result code 100 hand back credentials that are
 * logged in at once. Any edit of the user name clears the password field.
 */
package com.fennobex.login;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.Constant;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.DbUtils;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.preference.SharedPrefesUtils;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.myedittext.ClearEditText;
import com.fennobex.loading.LoadingActivity;
import com.fennobex.main.mainActivity.MainActivity;
import com.fennobex.model.login.LoginResponse;
import com.fennobex.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends RootActivity implements TextWatcher, PageRuler {

    private ClearEditText etUserName;
    private EditText etUserPassword;
    private Button btnLogin;
    private TextView tvVersionCode;
    private TextView tvCall;
    private TextView register;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    private TextView forgetPwd;
    private TextView zhuCe;
    /**
     * Credentials handed back by a registration screen, used only to fill the two input fields.
     */
    private String userNameRegister;
    private String userPwdRegister;
    private TextView pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        // initBar runs from inside initView here, not from onCreate.
        initView();
    }

    /**
     * 标题栏初始化
     */
    @Override
    public void initBar() {
        nvSetTitle("登录");
        nvShowLeftButton(false);
    }

    @Override
    public void initView() {
        initBar();
        TextView tv_sub_title = findViewById(R.id.tv_sub_title);
        tv_sub_title.setText("安禾健康管理");
        etUserName = (ClearEditText) findViewById(R.id.et_userName);
        etUserPassword = (EditText) findViewById(R.id.et_userPassword);
        tvVersionCode = (TextView) findViewById(R.id.tv_versionCode);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(getFastClickListener());
        tvCall = (TextView) findViewById(R.id.tv_call);
        tvCall.setOnClickListener(getFastClickListener());
        tvCall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCall.getPaint().setAntiAlias(true);
        register = (TextView) findViewById(R.id.login_register);
        register.setOnClickListener(getFastClickListener());
        forgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
        forgetPwd.setOnClickListener(getFastClickListener());
        pay = (TextView) findViewById(R.id.pay);
        pay.setOnClickListener(getFastClickListener());
        zhuCe = (TextView) findViewById(R.id.zhuCe);
        // With Constant.IS_WANKANG set, the forgot-password and zhuCe entries are hidden. A GONE
        // view gets no clicks, so the listener attached below stays idle.
        if (Constant.IS_WANKANG) {
            forgetPwd.setVisibility(View.GONE);
            zhuCe.setVisibility(View.GONE);
        }
        zhuCe.setOnClickListener(getFastClickListener());
        // From here on, every change to the user name clears the password (see onTextChanged).
        etUserName.addTextChangedListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * 两秒内连按两次返回键，退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the first press since launch gives now − 0 > 2000, so it shows the hint and
            // records the time. A second press 1500 ms later finishes this screen and the static
            // LoadingActivity instance. Returning true consumes back-down events, so the default
            // back handling never runs for them.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                LoadingActivity.loadingActivity.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                sendRequest();
                break;
            case R.id.tv_call:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_call))));
                break;
            case R.id.login_register:
                // Both registration entries use request code 200, but onActivityResult only looks
                // at the result code.
                Intent intent1 = new Intent(this, CodeActiveActivity.class);
                startActivityForResult(intent1, 200);
                break;
            case R.id.zhuCe:
                Intent intent2 = new Intent(this, UserRegisterActivity.class);
                // The empty token marks a direct registration, unlike the launch with a response
                // token that happens when login returns "100002000".
                intent2.putExtra("token", "");
                startActivityForResult(intent2, 200);
                break;
            case R.id.login_forget_pwd:
                startActivity(new Intent(context, ForgotPasswordActivity.class));
                break;
            case R.id.pay:
                startActivity(new Intent(context, InstructionsActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result 100 carries "userName" and "userPwd". Order matters: setting the user name fires
        // onTextChanged, which clears the password, so the password has to be set second before
        // the login request goes out.
        if (resultCode == 100) {
            userNameRegister = intent.getStringExtra("userName");
            userPwdRegister = intent.getStringExtra("userPwd");
            etUserName.setText(userNameRegister);
            etUserPassword.setText(userPwdRegister);
            sendRequest();
        }
    }

    /**
     * Fields rather than locals, so the response callback can store the hash of the password that
     * was actually sent.
     */
    private String userName;
    private String userPassword;

    public void sendRequest() {
        // Both inputs are trimmed, so a value of only spaces counts as empty and surrounding
        // spaces are neither sent nor hashed.
        userName = etUserName.getText().toString().trim();
        userPassword = etUserPassword.getText().toString().trim();
        if ("".equals(userName)) {
            ToastUtils.showToast(context, "账号不能为空");
            etUserName.StartShakeAnimation();
        } else if ("".equals(userPassword)) {
            ToastUtils.showToast(context, "密码不能为空");
            etUserPassword.startAnimation(ClearEditText.shakeAnimation(5));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userName", userName); //登录帐号
            // getBytes() uses the platform default charset; the same hash is stored locally on
            // success.
            map.put("userPwd", APIUtils.getMD5(userPassword.getBytes())); //md5加密密码

            VolleyRequest.postStringRegister(context, UrlConstants.URL_SIGN_IN, null, this, map, new VolleyInterface(context) {
                // Network errors are ignored here and the user gets no message.
                @Override
                public void onError(VolleyError arg0) {
                }

                @Override
                public void onSuccess(String result) {
                    LoginResponse mLoginResponseMessage;
                    try {
                        mLoginResponseMessage = JSON.parseObject(result, LoginResponse.class);
                        Log.i("tag", "onSuccess");
                    } catch (Exception e) {
                        Logg.e(e.toString());
                        ToastUtils.showToast(context, context.getString(R.string.unknown_error));
                        // The early return is what makes mLoginResponseMessage definitely assigned
                        // for the code below.
                        return;
                    }

                    if (mLoginResponseMessage.isSuccess()) {
                        CommonDataSharedPrefes mSharedPrefes = new CommonDataSharedPrefes(context);
                        // Changing user clears upload state, all shared preferences and the
                        // database before the new profile is written; writing first would lose the
                        // new values. Logging in again as the same user keeps local data.
                        if (!mSharedPrefes.getUserName().equals(mLoginResponseMessage.getData().getUserName())) {
                            APIUtils.setUploadFinishedState(context);
                            SharedPrefesUtils.clearAll(context);
                            DbUtils.clearAlldb();
                        }
                        mSharedPrefes.setUserName(mLoginResponseMessage.getData().getUserName());//用户登录名
                        mSharedPrefes.setUserGender(mLoginResponseMessage.getData().getGender());//性别
                        mSharedPrefes.setUserToken(mLoginResponseMessage.getData().getToken());//用户令牌
                        mSharedPrefes.setUserAge(mLoginResponseMessage.getData().getAge()); //年龄
                        mSharedPrefes.setUserBirthDate(mLoginResponseMessage.getData().getBirthDate()); //生日
                        mSharedPrefes.setUserCode(mLoginResponseMessage.getData().getUserCode());//用户编码
                        mSharedPrefes.setUserRealName(mLoginResponseMessage.getData().getRealName()); //真实姓名
                        mSharedPrefes.setUserMobile(mLoginResponseMessage.getData().getMobile());   //手机号
                        // The stored password is the same getMD5 hash that was sent, never the
                        // typed text.
                        mSharedPrefes.setUserPwd(APIUtils.getMD5(userPassword.getBytes()));   //密码(md5)
                        mSharedPrefes.setRecommendcode(mLoginResponseMessage.getData().getRecommendCode());  //推荐码
                        mSharedPrefes.setRecommender(mLoginResponseMessage.getData().getRecommender());  //推荐人
                        mSharedPrefes.setCertno(mLoginResponseMessage.getData().getCertNo());  //身份证号码
                        mSharedPrefes.setAddress(mLoginResponseMessage.getData().getAddress());  //详细地址
                        mSharedPrefes.setUnit(mLoginResponseMessage.getData().getUnit());    //所属单位
                        mSharedPrefes.setStatus(mLoginResponseMessage.getData().getMaritalStatus());   //婚姻状况
                        mSharedPrefes.setDomicileplace(mLoginResponseMessage.getData().getDomicilePlace());   //户籍地
                        // The device token comes from SPUtils with "" as default and is sent with
                        // the user code just saved.
                        String deviceToken = (String) SPUtils.get(context, "deviceToken", "");
                        sendRequestDeviceToken(deviceToken, mSharedPrefes.getUserCode());

                        // Finishing removes the login screen, so back from MainActivity does not
                        // return to it.
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    } else {
                        // Codes are compared as strings. "100002000" opens UserRegisterActivity
                        // with the response token, and its result returns through
                        // onActivityResult. "100002" and "100003" show login_null or
                        // login_error_pwd and shake the user-name or password field. Any other
                        // code shows login_fail.
                        if ("100002000".equals(mLoginResponseMessage.getCode())) {
                            Intent intent1 = new Intent(LoginActivity.this, UserRegisterActivity.class);
                            intent1.putExtra("token", mLoginResponseMessage.getData().getToken());
                            startActivityForResult(intent1, 200);
                        } else if ("100002".equals(mLoginResponseMessage.getCode())) {
                            ToastUtils.showToast(context, getResources().getString(R.string.login_null));
                            etUserName.StartShakeAnimation();
                        } else if ("100003".equals(mLoginResponseMessage.getCode())) {
                            ToastUtils.showToast(context, getResources().getString(R.string.login_error_pwd));
                            etUserPassword.startAnimation(ClearEditText.shakeAnimation(5));
                        } else {
                            ToastUtils.showToast(context, getResources().getString(R.string.login_fail));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change to the user name, whether typed or set in code, empties the password field.
        etUserPassword.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Params go through APIUtils.getParams with the method "hrms.im.uploadInfo", and the same keys
     * are then put into the returned string map. There, userCode becomes the value argument,
     * replacing any entry getParams produced. deviceType and mechine are both "1". The response is
     * only logged and errors are ignored.
     */
    private void sendRequestDeviceToken(String deviceToken, String value) {
        CommonDataSharedPrefes mSharedPrefes = new CommonDataSharedPrefes(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", mSharedPrefes.getUserCode());
        // A null token is left out of both maps rather than sent.
        if (deviceToken != null) {
            params.put("deviceToken", deviceToken);
        }
        params.put("deviceType", "1");
        params.put("mechine", "1");

        Map<String, String> map = APIUtils.getParams(context, "hrms.im.uploadInfo", params);
        if (deviceToken != null) {
            map.put("deviceToken", deviceToken);
        }
        map.put("deviceType", "1");
        map.put("mechine", "1");
        map.put("userCode", value);

        // tagged with the application: finish() follows at once and would cancel a request tagged with this screen
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN,
                mSharedPrefes.getUserToken(),
                getApplicationContext(),
                map,
                new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError arg0) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logg.i(result);
                    }
                });
    }
}
