/*
 * Final step of a password reset: it shows the login name and user name handed over by the
 * previous step, checks that the two new password entries match, and posts the mobile number
 * (through OkHttp666.encryptAES) with the password (through OkHttp666.getMD5). On the success code
 * it closes itself and the earlier reset screens through their static instance fields.
 * Initialisation runs once in onCreate, and the only user action is the button handled in
 * onLimiteClick.
 */
package com.fennobex.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.LimitEditText;
import com.fennobex.model.login.VerificationCodePictureResponse;
import com.fennobex.network.OkHttp666;
import com.fennobex.network.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordThreeActivity extends RootActivity implements PageRuler {
    /**
     * Filled from the launching intent's extras in initView; mobile is never shown on screen and
     * is only sent back with the new password.
     */
    private String loginName;
    private String mobile;
    private String userName;
    private LimitEditText logname;
    private LimitEditText et_user_name;
    private EditText password;
    private EditText password_again;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password_three);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("安禾健康管理");
    }

    @Override
    public void initView() {
        et_user_name = findViewById(R.id.et_user_name);
        logname = findViewById(R.id.logname);
        password = findViewById(R.id.password1);
        password_again = findViewById(R.id.password_again);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(getFastClickListener());
        // These are the extras ForgotPasswordTwoActivity puts before starting this screen; only
        // the two names are displayed.
        loginName = getIntent().getStringExtra("loginName");
        userName = getIntent().getStringExtra("userName");
        mobile = getIntent().getStringExtra("mobile");
        et_user_name.setText(userName);
        logname.setText(loginName);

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

    @Override
    public void onLimiteClick(View v) {
        // Dispatches by view id; btn_login, which initView registers with getFastClickListener, is
        // the only id handled.
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks stop at the first failure: an empty first entry, then an empty second
                // entry (which gets the mismatch message), then differing entries. Text is not
                // trimmed, so "abc " and "abc" count as different.
                if ("".equals(password.getText().toString())) {
                    ToastUtils.showToast(context,"请填写密码");
                } else if ("".equals(password_again.getText().toString())) {
                    ToastUtils.showToast(context,"两次密码不一致");
                } else if (!password.getText().toString().equals(password_again.getText().toString())) {
                    ToastUtils.showToast(context,"两次密码不一致");
                } else {
                    sendMessage();
                }
                break;
        }
    }

    private void sendMessage() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", OkHttp666.encryptAES(mobile));
        // Only the first entry is sent; the second one serves only the match check above.
        map.put("pass", OkHttp666.getMD5(password.getText().toString()));
        VolleyRequest.postStringRegister(context, UrlConstants.URL_PASSWORD, null, this, map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                try {
                    VerificationCodePictureResponse mVerificationCodePictureResponse = JSON.parseObject(result, VerificationCodePictureResponse.class);
                    // "000000" is the only code treated as success; any other code is shown to the
                    // user as it came back.
                    if ("000000".equals(mVerificationCodePictureResponse.getCode())) {
                        ToastUtils.showToast(context,"修改密码成功");
                        // Success closes the whole reset flow. The null checks skip steps that are
                        // already gone, since ForgotPasswordTwoActivity clears its field in
                        // onDestroy.
                        finish();
                        if (ForgotPasswordActivity.instance != null) {
                            ForgotPasswordActivity.instance.finish();
                        }
                        if (ForgotPasswordTwoActivity.instance != null) {
                            ForgotPasswordTwoActivity.instance.finish();
                        }
                    } else {
                        ToastUtils.showToast(context, mVerificationCodePictureResponse.getCode());
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });
    }

}
