/*
 * Screen for setting a new password, with the right-hand text of the navigation bar acting as the
 * submit control. onLimiteClick runs the base handler and then sendRequest, which needs at least
 * six characters, hashes the password with APIUtils.getMD5 and posts it with the stored user code
 * and token to the password-change endpoint. The reply is parsed as LoginResponse; a parse failure
 * shows a data-format toast, while success and code "000004" both end in logout.
 */
package com.fennobex.aboutus;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.login.LoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改密码
 * 
 */
public class PwdChangeActivity extends RootActivity implements PageRuler {
	/** 密码 */
	private EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pwd_change);
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		initData();

	}

	public void initBar() {
		nvSetTitle("请输入新密码");
		// The right text view is shown and given the fast-click listener so it serves as submit;
		// the layout lookup in initView finds only the input field.
		nvShowRightTextView(true);
		nvGetRightTextView().setOnClickListener(getFastClickListener());

	}

	@Override
	public void onLimiteClick(View v) {
		// The base handler runs first, then the request.
		super.onLimiteClick(v);
		sendRequest();
	}

	public void initView() {
		pwd = (EditText) findViewById(R.id.pwd);

	}

	public void initData() {

	}

	public void saveData() {

	}

	public void flushPage() {

	}

	/**
	 * 提交修改密码的请求
	 */
	public void sendRequest() {
		// Input shorter than six characters, empty included, falls to the else branch and only
		// shows a toast; for example "abc12" (5) is refused and "abc123" is sent.
		if (!"".equals(pwd.getText().toString()) && pwd.getText().toString().length() >= 6) {
			CommonDataSharedPrefes pres = new CommonDataSharedPrefes(context);
			String userCode = pres.getUserCode();
			String token = pres.getUserToken();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userCode", userCode);
			// The digest of the password's bytes, in the default charset, is sent in place of the
			// typed text.
			params.put("userPwd", APIUtils.getMD5(pwd.getText().toString().getBytes()));
			VolleyRequest.postStringRegister(context, UrlConstants.URL_PWD_CHANGE, token, this, params,
					new VolleyInterface(context) {
						@Override
						public void onSuccess(String response) {
							Log.i("tag", "onSuccess: " + response);
							LoginResponse loginResponse = null;
							try {
								loginResponse = JSON.parseObject(response, LoginResponse.class);
							} catch (Exception e) {
								Logg.e(e.toString());
								ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
								// Returning here keeps loginResponse, still null, from being read
								// below.
								return;
							}
							if (loginResponse.isSuccess()) {
								ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
								// Success also logs out, the same action as for code "000004";
								// only the preceding toast differs.
								UserUtils.logout(context);
							} else if ("000004".equals(loginResponse.getCode())) {
								UserUtils.logout(context);
							} else {
								ToastUtils.showToast(context, R.string.error_system);
							}
						}

						@Override
						public void onError(VolleyError error) {

						}
					});
		} else {
			ToastUtils.showToast(context, "密码至少为六位");
		}

	}

}
