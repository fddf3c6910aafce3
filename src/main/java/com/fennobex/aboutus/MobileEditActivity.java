/*
 * Screen for changing the user's phone number: it takes the current name from the launching
 * Intent, checks the typed number against a phone pattern, and posts the user code, name and new
 * number to the user-info update endpoint with the stored token. onLimiteClick, the click handler
 * overridden from the base class, calls sendRequest. The reply is parsed as InfoUpdateResponse:
 * success returns result code 200 and closes the screen, code "000004" logs the user out, and any
 * other reply shows a system-error toast.
 */
package com.fennobex.aboutus;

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
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.aboutus.InfoUpdateResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本信息 详细信息：ID -> 修改手机号
 * 
 * 
 */
public class MobileEditActivity extends RootActivity implements PageRuler {

	
	/** 手机号输入框 */
	private EditText mobileEt;
	/** 提交按钮 */
	private Button confirm;
	/**
	 * Read from the Intent in initData and resent unchanged, since the update request carries the
	 * name together with the number.
	 */
	private String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_edit);
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		initData();
	}

	/**
	 * NavigationBar设置
	 */
	public void initBar() {
		nvSetTitle("修改手机号码");
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mobileEt = (EditText) findViewById(R.id.update_mobile_et);
		confirm = (Button) findViewById(R.id.mobile_edit_confirm);
		confirm.setOnClickListener(getFastClickListener());
	}

	/**
	 * 控件初赋值
	 */
	public void initData() {
		realName = getIntent().getStringExtra("updateRealName");
	}
	
	public void saveData(){

	}
	
	public void flushPage() {

	}

	/**
	 * 手机号码校验
	 * 
	 * @param phoneNum
	 * @return boolean
	 */
	private boolean isPhoneNumValid(String phoneNum) {
		// 手机格式
		String expression = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		// The pattern accepts 11 digits; or 7 or 8 digits, optionally with a hyphen and a 1 to 4
		// digit extension; or the same preceded by a 3 or 4 digit area code and a hyphen. For
		// example "13800000000" and "010-12345678-1" pass, while "12345" or "010 12345678" fail.
		CharSequence inputStr = phoneNum;
		// 创建Pattern对象
		Pattern pattern = Pattern.compile(expression);
		// 创建Matcher对象
		Matcher matcher = pattern.matcher(inputStr);
		// matches() must cover the whole input, so the first branch, which has no anchors, still
		// rejects a 12-digit string.
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 提交修改手机号的请求
	 */
	public void sendRequest() {
		CommonDataSharedPrefes pres = new CommonDataSharedPrefes(this);
		String token = pres.getUserToken();
		String userCode = pres.getUserCode();
		String mobile = mobileEt.getText().toString();

		// Any input failing the pattern, the empty string included, only shows a toast and sends
		// nothing.
		if (!isPhoneNumValid(mobile)) {
			ToastUtils.showToast(context, "请输入正确的手机号");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userCode", userCode);
			params.put("realName", realName);
			params.put("mobile", mobile);
			VolleyRequest.postStringRegister(MobileEditActivity.this, UrlConstants.URL_UPDATE_USER_INFO, token, this,
					params, new VolleyInterface(context) {

						@Override
						public void onSuccess(String response) {
							Log.i("tag", "onSuccess: " + response);
							InfoUpdateResponse infoUpdateResponse = JSON.parseObject(response, InfoUpdateResponse.class);
							if (infoUpdateResponse.isSuccess()) {
								ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
								// 200 is the result code handed back to the launching screen
								// before it closes.
								MobileEditActivity.this.setResult(200);
								finish();
							} else if ("000004".equals(infoUpdateResponse.getCode())) {
								UserUtils.logout(context);
							} else {
								ToastUtils.showToast(context, R.string.error_system);
							}
						}

						@Override
						public void onError(VolleyError error) {

						}
					});
		}

	}

	@Override
	public void onLimiteClick(View v) {
		// Every click routed here submits; no extra check is made.
		sendRequest();
	}

}
