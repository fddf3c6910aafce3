/*
 * First step of password recovery by phone. On opening, and on each tap of the VerifyCode view, an
 * image captcha is fetched: the reply gives ckKey and an AES-encrypted ckCode, which is decrypted
 * with OkHttp666 and handed to the view through refresh. The confirm button validates the phone
 * number and typed captcha, then posts them with ckKey to URL_YZYZM; on "000000" sendVerification
 * asks URL_SENDYZM to send a code to the phone, and a second "000000" opens
 * ForgotPasswordTwoActivity. Each validation failure also fetches a fresh captcha.
 */
package com.fennobex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.login.ForgotPasswordResponse;
import com.fennobex.model.login.VerificationCodePictureResponse;
import com.fennobex.network.OkHttp666;
import com.fennobex.network.ToastUtils;
import com.fennobex.widget.CustomEditText;
import com.fennobex.widget.VerifyCode;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码页面（手机号验证码）
 */

public class ForgotPasswordActivity extends RootActivity implements PageRuler {
    private CustomEditText account;
    private CustomEditText employee_verification_code;
    private Button btn_login;
    /**
     * onDestroy clears this only while it still points at the object being destroyed, so an older
     * instance ending after a newer one was created does not wipe the newer reference.
     */
    public static ForgotPasswordActivity instance = null;
    /**
     * ckCode holds the decrypted captcha value and ckKey identifies that captcha; ckKey stays null
     * until a fetch succeeds.
     */
    private String ckCode;
    private String ckKey;
    private VerifyCode mVerificationSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);
        super.onCreate(savedInstanceState);
        instance = this;
        initBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initBar() {
        nvSetTitle("安泰健康管理");
    }

    @Override
    public void initView() {
        account = (CustomEditText) findViewById(R.id.account);
        employee_verification_code = (CustomEditText) findViewById(R.id.employee_verification_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(getFastClickListener());


        mVerificationSend = (VerifyCode) findViewById(R.id.verification_send);
        mVerificationSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCodeRequest();
            }
        });
        // Fetches a captcha at once so one is on screen when the page opens.
        sendVerificationCodeRequest();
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
        switch (v.getId()) {
            case R.id.btn_login://确定
                sendValidationVerificationCodePicture();
                break;

        }
    }


    /**
     * 获取图片验证码
     */
    private void sendVerificationCodeRequest() {
        HashMap<String, String> param = new HashMap<String, String>();

        // Posts an empty parameter map and reads the reply as ForgotPasswordResponse.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_TXYZM, null, this, param, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                ForgotPasswordResponse response = null;
                try {
                    response = JSON.parseObject(result, ForgotPasswordResponse.class);
                    Log.i("tag", "onSuccess: " + result);
                    ckKey = response.getData().getCkKey();
                    // Any exception in parsing or decryption is only logged; fields assigned
                    // before the failing step keep their new values.
                    ckCode = OkHttp666.decryptAES(response.getData().getCkCode());
                    mVerificationSend.refresh(ckCode);
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });
    }


    /**
     * 验证图片验证码
     */
    private void sendValidationVerificationCodePicture() {

        // Checks run in order: empty phone, phone format, then empty captcha input or no ckKey
        // yet; each failure shows a toast and requests a new captcha before returning.
        if (TextUtils.isEmpty(account.getText().toString())) {
            ToastUtils.showToast(context, "手机号不能为空");
            sendVerificationCodeRequest();
            return;
        }
        if (!isPhoneNumValid(account.getText().toString())) {
            ToastUtils.showToast(context, "手机号格式不正确");
            sendVerificationCodeRequest();
            return;
        }
        if (TextUtils.isEmpty(employee_verification_code.getText().toString()) || TextUtils.isEmpty(ckKey)) {
            ToastUtils.showToast(context, "验证码不能为空");
            sendVerificationCodeRequest();
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        // The number is AES-encrypted before sending, while the typed captcha goes as plain text
        // with the ckKey from the last fetch.
        param.put("mobile", OkHttp666.encryptAES(account.getText().toString()));
        param.put("ckCode", employee_verification_code.getText().toString());
        param.put("ckKey", ckKey);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_YZYZM, null, this, param, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    VerificationCodePictureResponse response = JSON.parseObject(result, VerificationCodePictureResponse.class);
                    Log.i("tag", "onSuccess: " + result);
                    if ("000000".equals(response.getCode())) {
                        sendVerification();
                    } else {
                        // Server codes other than "000000" are shown raw in the toast.
                        ToastUtils.showToast(ForgotPasswordActivity.this.context, response.getCode());
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerification() {
        // Called only after the captcha check passed; posts the encrypted number so a code is sent
        // to that phone.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("mobile", OkHttp666.encryptAES(account.getText().toString()));

        VolleyRequest.postStringRegister(context, UrlConstants.URL_SENDYZM, null, this, param, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);

                try {
                    VerificationCodePictureResponse response = JSON.parseObject(result, VerificationCodePictureResponse.class);
                    if ("000000".equals(response.getCode())) {
                        Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordTwoActivity.class);
                        // The next screen gets the number unencrypted under the "mobile" extra.
                        intent.putExtra("mobile", account.getText().toString());
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(ForgotPasswordActivity.this.context, response.getCode());
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });

    }

    /**
     * matches() tests the whole string: it accepts 11 digits (e.g. 12345678901), or a 7–8 digit
     * number with an optional 3–4 digit area code and hyphen, and an optional hyphen plus 1–4
     * digit extension, e.g. 010-12345678-123.
     */
    private boolean isPhoneNumValid(String phoneNum) {
        // 判断电话号码是否合法
        String expression = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        CharSequence inputStr = phoneNum;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

}
