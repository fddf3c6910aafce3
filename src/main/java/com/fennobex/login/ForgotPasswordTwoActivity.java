/*
 * Middle step of a password reset. It shows the mobile number from the intent, runs a one-second
 * countdown that keeps the resend control disabled, asks the server to resend the SMS code, and
 * posts the typed code. On success it starts ForgotPasswordThreeActivity with the login name and
 * user name from the response plus the mobile number. verificationTime and mHandler are shared by
 * initView, the resend callback and the handler itself. The static instance field lets the next
 * step finish this screen.
 */
package com.fennobex.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.login.VerificationCodePictureResponse;
import com.fennobex.network.OkHttp666;
import com.fennobex.network.ToastUtils;
import com.fennobex.widget.CustomEditText;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordTwoActivity extends RootActivity implements PageRuler {
    private TextView verification_send;
    private TextView phoneNum;
    private Button btn_login;
    private CustomEditText employee_verification_code;
    private String mobile;
    /**
     * Countdown counter; each handler message decrements it before displaying it.
     */
    private int verificationTime;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * ForgotPasswordThreeActivity can finish it after a successful reset.
     */
    public static ForgotPasswordTwoActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password_two);
        super.onCreate(savedInstanceState);
        instance = this;
        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("安禾健康管理");
    }

    @Override
    public void initView() {
        phoneNum = findViewById(R.id.phoneNum);
        employee_verification_code = findViewById(R.id.employee_verification_code);
        verification_send = findViewById(R.id.verification_send);
        verification_send.setOnClickListener(getFastClickListener());
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(getFastClickListener());
        mobile = getIntent().getStringExtra("mobile");
        phoneNum.setText(mobile);
        // Entering the screen starts the countdown as if a code had just been sent. The message is
        // only queued and is handled on the main thread after initView returns, so the control is
        // disabled before the first tick.
        verificationTime = 60;
        mHandler.sendEmptyMessage(0);
        verificationBtnDisable();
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
    protected void onDestroy() {
        // Dropping pending ticks stops the once-per-second chain from touching views of a
        // destroyed screen. The identity check keeps an older screen's teardown from clearing a
        // newer screen's reference.
        mHandler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.verification_send:
                sendAgeainMessgae();
                break;
            case R.id.btn_login:
                // Only emptiness is checked; the code is sent exactly as typed, without trimming.
                if ("".equals(employee_verification_code.getText().toString())) {
                    ToastUtils.showToast(context,"请填写验证码");
                } else {
                    sendMessage();
                }
                break;
        }
    }

    private void sendAgeainMessgae() {
        Map<String, String> map = new HashMap<String, String>();
        // Only the encrypted mobile number is sent. A new countdown starts only after the server
        // answers "000000", so a failed resend leaves the control enabled for another try.
        map.put("mobile", OkHttp666.encryptAES(mobile));
        VolleyRequest.postStringRegister(context, UrlConstants.URL_SENDYZM, null, this, map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                try {
                    VerificationCodePictureResponse mVerificationCodePictureResponse = JSON.parseObject(result, VerificationCodePictureResponse.class);
                    if ("000000".equals(mVerificationCodePictureResponse.getCode())) {
                        ToastUtils.showToast(context,"短信已发出!");
                        verificationTime = 60;
                        mHandler.sendEmptyMessage(0);
                        verificationBtnDisable();
                    } else {
                        ToastUtils.showToast(context, mVerificationCodePictureResponse.getCode());
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });
    }

    private void sendMessage() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", OkHttp666.encryptAES(mobile));
        // The mobile number goes through OkHttp666.encryptAES, as in the other requests, while the
        // SMS code is sent as plain text.
        map.put("smsCode", employee_verification_code.getText().toString());
        VolleyRequest.postStringRegister(context, UrlConstants.URL_YZDXYZM, null, this, map, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                Log.i("tag", "onSuccess: " + arg0.toString());
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                try {
                    VerificationCodePictureResponse mVerificationCodePictureResponse = JSON.parseObject(result, VerificationCodePictureResponse.class);
                    if ("000000".equals(mVerificationCodePictureResponse.getCode())) {
                        // The response data has to carry the login name and user name. If
                        // getData() returns null, the exception is caught below and only logged,
                        // and the user stays on this screen. The mobile number forwarded is the
                        // unencrypted one from the intent.
                        Intent intent = new Intent(ForgotPasswordTwoActivity.this, ForgotPasswordThreeActivity.class);
                        intent.putExtra("loginName", mVerificationCodePictureResponse.getData().getLoginName());
                        intent.putExtra("userName", mVerificationCodePictureResponse.getData().getUserName());
                        intent.putExtra("mobile", mobile);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, mVerificationCodePictureResponse.getCode());
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });

    }

    private void verificationBtnEnable() {
        verification_send.setEnabled(true);
        verification_send.setBackgroundResource(R.color.bg_btn_press);
        verification_send.setTextColor(getResources().getColor(R.color.white));
    }

    private void verificationBtnDisable() {
        verification_send.setEnabled(false);
        verification_send.setBackgroundResource(R.color.space_dcdcdc);
        verification_send.setTextColor(getResources().getColor(R.color.text_color_666666));
    }

    /**
     * Overrides dispatchMessage, so every message is treated as a tick whatever its content.
     * Worked example from 60: the first message shows 59 at once, and each later one arrives 1000
     * ms after the previous. The sixtieth message, about 59 s after the first, brings the counter
     * to 0, replaces the label and enables the control. The handler binds to the looper of the
     * thread that creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Pre-decrement: the number shown is the already-reduced count.
            verification_send.setText(--verificationTime + "秒后再次发送");
            if (verificationTime > 0) {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                verification_send.setText("发送验证码");
                verificationBtnEnable();
            }
        }

    };

}
