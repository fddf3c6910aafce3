/*
 * Holds app-wide constants (action request codes, a verification timeout in seconds, page sizes,
 * an app name and a user id) and one helper that formats the current local time.
 */
package com.fennobex.model.app;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 类名： G 类功能：全局变量
 */
public class G {
	public static final int ACTION_CAMERA = 0x01;// 横向 相机
	public static final int ACTION_ALBUM = 0x02;// 横向 相册
	public static final int ACTION_BARCODE = 0x03;// 横向 条码
	public static final int ACTION_RECORDER = 0x04;// 录音
	public static final int ACTION_ADDRESSLIST = 0x05;// 通讯录
	public static final int ACTION_SELECT_DEPART = 0x07;// 选择科室 

	public static final int ADDREMINDSUCCESS = 0x06;// 添加服用药物成功
	public static final int VERIFICATION_TIME_OUT = 60;// 验证码超时时间 单位
														// s
	public static final String APPNAME = "CNPowerHealth";
	// 分页中一页的数据条目
	public static final int PAGE_SIZE_4 = 4;
	public static final int PAGE_SIZE_10 = 10;

	public static final Long USERID= 1000000000l;

	@SuppressLint("SimpleDateFormat")
	public static String getPhoneCurrentTime() {
		// The pattern gives a 14-digit stamp with no separators and a 24-hour clock, so 2:05:09 PM
		// ends in 140509; a new formatter is built on each call because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c = Calendar.getInstance();
		return sdf.format(c.getTime());
	}

}
