/*
 * Sets the user's marital status with one tap: each of five option views sends its code straight
 * to the user-update endpoint, with no confirm step. onCreate binds the options and reads the real
 * name and mobile from the Intent. onLimiteClick maps the tapped view id to a code and calls
 * sendRequest. sendRequest posts that code with the token and user code from preferences. On
 * success the page returns result 200 and closes.
 */
package com.fennobex.aboutus;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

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

/**
 * 基本信息 详细信息：ID -> 修改婚姻状况（未婚：1 丧偶：3 离婚：4 已婚：6 其他：7）
 */
public class HYZKEditActivity extends RootActivity implements PageRuler {

	/**
	 * Intent extras updateRealName and updateMobile, echoed in every request; null when the extra
	 * is absent.
	 */
	private String realName;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hyzk_edit);
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		initData();
	}

	public void initBar() {
		nvSetTitle("修改婚姻状况");
	}

	public void initView() {
		// All five options share one listener, so onLimiteClick has to tell them apart by view id.
		findViewById(R.id.pop_weihun).setOnClickListener(getFastClickListener());
		findViewById(R.id.pop_sangou).setOnClickListener(getFastClickListener());
		findViewById(R.id.pop_lihun).setOnClickListener(getFastClickListener());
		findViewById(R.id.pop_yihun).setOnClickListener(getFastClickListener());
		findViewById(R.id.pop_other).setOnClickListener(getFastClickListener());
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
	 * 提交修改婚姻状况的请求
	 */
	public void sendRequest(String maritalStatus) {
		CommonDataSharedPrefes pres = new CommonDataSharedPrefes(this);
		String token = pres.getUserToken();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userCode", pres.getUserCode());
		params.put("realName", realName);
		params.put("mobile", mobile);
		// The code string chosen in onLimiteClick is sent as it is, without the URL encoding the
		// free-text page applies.
		params.put("maritalStatus", maritalStatus);
		VolleyRequest.postStringRegister(HYZKEditActivity.this, UrlConstants.URL_UPDATE_USER_INFO, token, this,
				params, new VolleyInterface(context) {

					@Override
					public void onSuccess(String response) {
						Log.i("tag", "onSuccess: " + response);
						InfoUpdateResponse infoUpdateResponse = JSON.parseObject(response, InfoUpdateResponse.class);
						if (infoUpdateResponse.isSuccess()) {
							ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
							HYZKEditActivity.this.setResult(200);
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

	@Override
	public void onLimiteClick(View v) {
		// The codes are not consecutive: pop_lihun sends "4" and pop_yihun sends "6". A view id
		// not listed here sends nothing.
		switch (v.getId()) {
			case R.id.pop_weihun:
				sendRequest("1");
				break;
			case R.id.pop_sangou:
				sendRequest("3");
				break;
			case R.id.pop_lihun:
				sendRequest("4");
				break;
			case R.id.pop_yihun:
				sendRequest("6");
				break;
			case R.id.pop_other:
				sendRequest("7");
				break;
		}
	}
}
