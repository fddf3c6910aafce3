/*
 * Settings menu screen: five rows (user info, change password, about, protocol and privacy) each
 * get the base class's fast-click listener, and onLimiteClick maps the clicked view's id to a
 * target Activity that rout starts. No data is loaded or saved, and each target is started with
 * startActivity, so no result comes back.
 */
package com.fennobex.aboutus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.main.mainActivity.PrivacyActivity;
import com.fennobex.main.mainActivity.ProtocolActivity;

/**
 * 设置
 * 
 *
 */
public class SettingActivity extends RootActivity implements PageRuler {

	/** 点击跳转到个人资料界面 */
	private RelativeLayout user_info;
	/** 点击跳转到修改密码界面 */
	private RelativeLayout change_pwd;
	/** 点击跳转到关于我们界面 */
	private RelativeLayout about_us;
	/** 协议说明*/
	private RelativeLayout rl_protocol;
	/** 隐私权政策*/
	private RelativeLayout rl_privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		initBar();
		initView();
		initData();
	}

	/**
	 * NavigationBar设置
	 */
	public void initBar() {
		nvSetTitle("设置");
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		user_info = (RelativeLayout) findViewById(R.id.rout_user_info);
		change_pwd = (RelativeLayout) findViewById(R.id.rout_change_pwd);
		rl_protocol = (RelativeLayout) findViewById(R.id.rl_protocol);
		rl_privacy = (RelativeLayout) findViewById(R.id.rl_privacy);
		about_us = (RelativeLayout) findViewById(R.id.rout_about_us);
		user_info.setOnClickListener(getFastClickListener());
		change_pwd.setOnClickListener(getFastClickListener());
		rl_protocol.setOnClickListener(getFastClickListener());
		rl_privacy.setOnClickListener(getFastClickListener());
		// All five rows share the same kind of listener, so onLimiteClick tells them apart by view
		// id.
		about_us.setOnClickListener(getFastClickListener());
	}

	/**
	 * 控件初赋值
	 */
	public void initData() {
		
	}
	
	public void saveData(){

	}
	
	public void flushPage() {

	}

	/**
	 * 页面跳转处理逻辑
	 * 
	 * @param fromClass
	 *            起始类
	 * @param toClass
	 *            目标类
	 */
	private void rout(final Context fromClass, final Class<?> toClass) {
		// An explicit Intent built from the given Context and target class, started from this
		// Activity.
		Intent intent = new Intent();
		intent.setClass(fromClass, toClass);
		startActivity(intent);
	}

	@Override
	public void onLimiteClick(View v) {
		// The base handler runs before the switch on the view id.
		super.onLimiteClick(v);
		switch (v.getId()) {
		// 点击跳转到个人资料界面
		case R.id.rout_user_info:
			rout(SettingActivity.this, UserInfoActivity.class);
			break;
		// 点击跳转到修改密码界面
		case R.id.rout_change_pwd:
			rout(SettingActivity.this, PwdChangeActivity.class);
			break;
		//点击跳转到关于我们界面
		case R.id.rout_about_us:
			rout(SettingActivity.this, AboutusActivity.class);
			break;
		//点击跳转到协议说明
		case R.id.rl_protocol:
			rout(SettingActivity.this, ProtocolActivity.class);
			break;
		//点击跳转到隐私权政策
		case R.id.rl_privacy:
			rout(SettingActivity.this, PrivacyActivity.class);
			break;
		// Ids other than the five rows do nothing.
		default:
			break;
		}
	}

}
