/*
 * Screen for changing the user's name: it shows the current name from the launching Intent and
 * posts the typed new name, with the phone number from the Intent, to the user-info update
 * endpoint using the token and user code from shared preferences. onClickAlter is the method here
 * that calls sendRequest. The reply is parsed as InfoUpdateResponse; success returns result code
 * 200 and closes the screen, code "000004" logs the user out, and any other reply shows a
 * system-error toast.
 */
package com.fennobex.aboutus;

import android.os.Bundle;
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
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.LimitEditText;
import com.fennobex.model.aboutus.InfoUpdateResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本信息 详细信息：ID -> 修改姓名
 * 
 * 
 */
public class RealNameEditActivity extends RootActivity implements PageRuler {

	
	/** 当前姓名 */
	private TextView realNameCurrent;
	/** 新姓名输入框 */
	private LimitEditText realNameUpdate;
	/** 修改姓名按钮 */
	private Button btnAlter;
	/**
	 * Both come from the Intent; realName fills the current-name label and mobile is resent
	 * unchanged with the new name.
	 */
	private String realName;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_real_name_edit);
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		// initData must follow initView, because it writes into realNameCurrent, which initView
		// looks up.
		initData();
	}

	/**
	 * NavigationBar设置
	 */
	public void initBar() {
		nvSetTitle("修改姓名");
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		realNameCurrent = (TextView) findViewById(R.id.real_name_current_tv);
		realNameUpdate = (LimitEditText) findViewById(R.id.real_name_update);
		btnAlter = (Button) findViewById(R.id.btn_alter);
	}

	/**
	 * 控件初赋值
	 */
	public void initData() {
		realName = getIntent().getStringExtra("updateRealName");
		mobile = getIntent().getStringExtra("updateMobile");
		// Without an "updateRealName" extra, realName is null and Java string concatenation makes
		// the label read "姓名：null".
		realNameCurrent.setText("姓名：" + realName);
	}
	
	public void saveData(){

	}
	
	public void flushPage() {

	}

	/** 修改姓名按钮监听 */
	public void onClickAlter(View v) {
		sendRequest();
	}

	/**
	 * 提交修改姓名的请求
	 */
	public void sendRequest() {
		CommonDataSharedPrefes pres = new CommonDataSharedPrefes(this);
		String token = pres.getUserToken();
		String userCode = pres.getUserCode();
		// The local shadows the field of the same name, so the input view is reached through this.
		String realNameUpdate = this.realNameUpdate.getText().toString();

		// Only the exact empty string is refused; whitespace-only input is sent as typed.
		if ("".equals(realNameUpdate)) {
			ToastUtils.showToast(context, "输入不可为空");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userCode", userCode);
			params.put("realName", realNameUpdate);
			// The phone number from the Intent is resent unchanged with the new name.
			params.put("mobile",this.mobile);
			VolleyRequest.postStringRegister(RealNameEditActivity.this, UrlConstants.URL_UPDATE_USER_INFO, token, this,
					params, new VolleyInterface(context) {

						@Override
						public void onSuccess(String response) {
							Log.i("tag", "onSuccess: " + response);
							InfoUpdateResponse infoUpdateResponse = JSON.parseObject(response, InfoUpdateResponse.class);
							if (infoUpdateResponse.isSuccess()) {
								ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
								// 200 is the result code handed back to the launching screen
								// before it closes.
								RealNameEditActivity.this.setResult(200);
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

}
