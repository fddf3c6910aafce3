/*
 * Registration-card activation: the user enters a card name and password, which are checked for
 * emptiness and then posted to URL_CHECKCARD. The reply code picks the outcome; on "000000" the
 * returned token is saved and UserRegisterActivity is opened for a result. When that screen ends
 * with result code 100, this screen passes the same result and data to its own caller and
 * finishes.
 */
package com.fennobex.login;

import android.content.Intent;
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
import com.fennobex.comm.preference.MyPreference;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.login.RegisterCardResponse;

import java.util.HashMap;

/**
 * 邀请码激活
 */
public class CodeActiveActivity extends RootActivity implements PageRuler {

    private EditText cardName;
    private EditText cardPwd;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_code_active);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
    }

    @Override
    public void initBar() {
        nvSetTitle("邀请码");
    }

    @Override
    public void initView() {
        cardName = (EditText) findViewById(R.id.rcdf_cardName);
        cardPwd = (EditText) findViewById(R.id.rcdf_cardPwd);
        confirm = (Button) findViewById(R.id.btn_code_confirm);
        confirm.setOnClickListener(getFastClickListener());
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
            case R.id.btn_code_confirm:
                sendRequest();
                break;
        }
    }

    private void sendRequest() {
        // Only an exactly empty string is rejected; text of spaces passes and is sent as is. The
        // card name is checked first, so at most one toast appears.
        if ("".equals(cardName.getText().toString())) {
            ToastUtils.showToast(this, "卡号不能为空");
            return;
        } else if ("".equals(cardPwd.getText().toString())) {
            ToastUtils.showToast(this, "卡密不能为空");
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("cardName", cardName.getText().toString());
        param.put("cardPwd", cardPwd.getText().toString());
        VolleyRequest.postStringRegister(this, UrlConstants.URL_CHECKCARD, null, this, param,
                new VolleyInterface(this) {

                    // Network errors are ignored: no toast, and the form stays as it is.
                    @Override
                    public void onError(VolleyError arg0) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // 结果跳转
                        Log.i("tag", "onSuccess");
                        RegisterCardResponse reResponse = JSON.parseObject(result, RegisterCardResponse.class);
                        // "300002" means unknown card, "300004" wrong password, "000000" success;
                        // any other code shows a generic check-failed toast.
                        switch (reResponse.getCode()) {
                            case "300002":
                                ToastUtils.showToast(CodeActiveActivity.this, "注册卡不存在");
                                break;
                            case "300004":
                                ToastUtils.showToast(CodeActiveActivity.this, "注册卡密码错误");
                                break;
                            case "000000":
                                String token = reResponse.getData().getToken();
                                MyPreference myPreference = new MyPreference();
                                // The token is stored through MyPreference under the "USERTOKEN"
                                // and "token" names and also passed as the "token" extra.
                                myPreference.saveData("USERTOKEN", "token", token);
                                // Request code 10 is sent, but onActivityResult below checks only
                                // the result code.
                                startActivityForResult(new Intent(CodeActiveActivity.this, UserRegisterActivity.class).putExtra("token", token), 10);
                                break;
                            default:
                                ToastUtils.showToast(CodeActiveActivity.this, "校验失败");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of 100 is forwarded with its data and this screen closes; other result
        // codes leave it open.
        if (resultCode == 100) {
            setResult(100, data);
            finish();
        }
    }


}
