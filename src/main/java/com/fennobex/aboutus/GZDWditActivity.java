/*
 * Edits one free-text field of the user's profile and posts it to the user-update endpoint.
 * onCreate sets the layout, then titles the page, binds the input and button, and reads the real
 * name and mobile passed in the Intent. A click routed to onLimiteClick calls sendRequest.
 * sendRequest sends the user code, real name, mobile and the entered text under the key from
 * field(), with the token from shared preferences. layout(), title() and field() are the hooks a
 * subclass overrides to edit another field through the same flow.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 基本信息 详细信息：ID -> 修改工作单位
 */
public class GZDWditActivity extends RootActivity implements PageRuler {

	/** 输入框 */
	private EditText unitEt;
	/** 提交按钮 */
	private Button confirm;
	/**
	 * Read from the Intent extras updateRealName and updateMobile and sent back unchanged with
	 * every update; null when the extra is absent.
	 */
	private String realName;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; going through layout() lets a
		// subclass swap the screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout());
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		initData();
	}

	public void initBar() {
		nvSetTitle(title());
	}

	/** 本页的布局、标题和所改的字段；修改户籍所在地页覆写它们 */
	protected int layout() {
		return R.layout.activity_gzdw_edit;
	}

	protected String title() {
		return "修改工作单位";
	}

	protected String field() {
		return "unit";
	}

	public void initView() {
		// A subclass layout must reuse these two view ids, since they are looked up here whatever
		// layout() returned.
		unitEt = (EditText) findViewById(R.id.update_mobile_et);
		confirm = (Button) findViewById(R.id.mobile_edit_confirm);
		confirm.setOnClickListener(getFastClickListener());
	}

	public void initData() {
		realName = getIntent().getStringExtra("updateRealName");
		mobile = getIntent().getStringExtra("updateMobile");
	}

	public void saveData() {
	}

	public void flushPage() {
	}

	/**
	 * 提交修改的请求
	 */
	public void sendRequest() throws UnsupportedEncodingException {
		CommonDataSharedPrefes pres = new CommonDataSharedPrefes(this);
		String token = pres.getUserToken();
		String userCode = pres.getUserCode();
		String unit = unitEt.getText().toString();

		// Only the exact empty string is refused; text made only of spaces is still sent.
		if ("".equals(unit)) {
			ToastUtils.showToast(context, "输入不可为空");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userCode", userCode);
			params.put("realName", realName);
			params.put("mobile", mobile);
			// The key comes from field(), for example unit here and domicilePlace in the subclass;
			// the value is URL-encoded as UTF-8 before it goes into the form map.
			params.put(field(), URLEncoder.encode(unit, "utf-8"));
			VolleyRequest.postStringRegister(GZDWditActivity.this, UrlConstants.URL_UPDATE_USER_INFO, token, this,
					params, new VolleyInterface(context) {

						@Override
						public void onSuccess(String response) {
							Log.i("tag", "onSuccess: " + response);
							InfoUpdateResponse infoUpdateResponse = JSON.parseObject(response, InfoUpdateResponse.class);
							if (infoUpdateResponse.isSuccess()) {
								ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
								// Result code 200 tells the calling page the update went through;
								// the failure branches leave the page open and set no result.
								GZDWditActivity.this.setResult(200);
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
		try {
			sendRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
