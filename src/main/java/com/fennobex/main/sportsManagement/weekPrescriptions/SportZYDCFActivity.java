/*
 * Shows a user's weekly exercise prescription, with aerobic and strength figures in two panels
 * switched by two tab buttons, and lets the user choose the days of the week for the plan and save
 * them. onCreate sets up the views and then calls sendRequest. Its success callback fills the text
 * fields, stores the prescription id in cfId and the server's day list in plan, and ticks the
 * matching day boxes through initDay. The confirm button joins the ticked days into weeks and,
 * once cfId is known, sendRequestPlan posts them back. The activity is also the two-digit
 * formatter for the hour and minute pickers.
 */
package com.fennobex.main.sportsManagement.weekPrescriptions;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.sportsManagement.weekPrescriptions.SportZYDCFPlanResponse;
import com.fennobex.model.main.sportsManagement.weekPrescriptions.SportZYDCFResponse;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SportZYDCFActivity extends RootActivity implements OnClickListener,
       Formatter, PageRuler {

	private Button btnllydcf;
	private Button btnyyydcf;
	private LinearLayout llllydcf;
	private LinearLayout llyyydcf;
	private LinearLayout llydpc;
	private TextView tvydfs;
	private TextView tvydqd;
	private TextView tvzbhdsj;
	private TextView tvdbcxsj;
	private TextView tvjszlsj;
	private TextView tvydpc;
	private ImageView ivyyydcf;
	private ImageView ivllydcf;
	private LinearLayout llydpcll;
	private TextView tvydfsll;
	private TextView tvydqdll;
	private TextView tvydpcll;
	
	/**
	 * Prescription id from the info response. It stays null until sendRequest succeeds, and
	 * sendRequestPlan sends it as preId.
	 */
	private String cfId;
	
	/**
	 * Day boxes: cbN stands for day number N, both when reading plan in initDay and when building
	 * weeks in onClick.
	 */
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	private CheckBox cb6;
	private CheckBox cb7;
	
	/**
	 * Day list from the info response's aerobic plan. initDay ticks a box for each digit 1 to 7
	 * found in it.
	 */
	private String plan;
	/**
	 * Comma-separated ticked day numbers built in onClick, for example "1,3,5", and posted by
	 * sendRequestPlan.
	 */
	private String weeks;
	
	private Button btnSure;
	
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	
	/**
	 * initView must come before sendRequest because the response callback writes into the text
	 * views and day boxes that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 没有标题栏
		setContentView(R.layout.activity_sport_zydcf);
		super.onCreate(savedInstanceState);
		initData(); 
		initView();
		sendRequest();
	}
	
	@Override
	public void initBar() {
		
		nvSetTitle("一周运动处方");
		
	}
	
	@Override
	public void initView() {
		
		initBar();
		
		llyyydcf = (LinearLayout) findViewById(R.id.ll_yyydcf);
		llllydcf = (LinearLayout) findViewById(R.id.ll_llydcf);
		llydpc = (LinearLayout) findViewById(R.id.ll_ydpc);
		llydpcll = (LinearLayout) findViewById(R.id.ll_ydpc_ll);
		
		tvydfs = (TextView) findViewById(R.id.tv_ydfs);
		tvydqd = (TextView) findViewById(R.id.tv_ydqd);
		tvzbhdsj = (TextView) findViewById(R.id.tv_zbhdsj);
		tvdbcxsj = (TextView) findViewById(R.id.tv_dbcxsj);
		tvjszlsj = (TextView) findViewById(R.id.tv_jszlsj);
		tvydpc = (TextView) findViewById(R.id.tv_ydpc);
		
		tvydfsll = (TextView) findViewById(R.id.tv_ydfs_ll);
		tvydqdll = (TextView) findViewById(R.id.tv_ydqd_ll);
		tvydpcll = (TextView) findViewById(R.id.tv_ydpc_ll);
		
		btnllydcf = (Button) findViewById(R.id.btn_llydcf);
		btnllydcf.setOnClickListener(this);
		btnyyydcf = (Button) findViewById(R.id.btn_yyydcf);
		btnyyydcf.setOnClickListener(this);
		
		ivyyydcf = (ImageView) findViewById(R.id.iv_yyydcf);
		ivllydcf = (ImageView) findViewById(R.id.iv_llydcf);
		
		cb1 = (CheckBox) findViewById(R.id.cb_1);
		cb2 = (CheckBox) findViewById(R.id.cb_2);
		cb3 = (CheckBox) findViewById(R.id.cb_3);
		cb4 = (CheckBox) findViewById(R.id.cb_4);
		cb5 = (CheckBox) findViewById(R.id.cb_5);
		cb6 = (CheckBox) findViewById(R.id.cb_6);
		cb7 = (CheckBox) findViewById(R.id.cb_7);
		
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		
		hourPicker = (NumberPicker) findViewById(R.id.hourpicker);
		// The activity itself implements Formatter, so every value the picker displays goes
		// through format() below.
		hourPicker.setFormatter(this);
		// The hour range is 0 to 23 and the minute range is 0 to 59.
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		// Both pickers start at 09:00.
		hourPicker.setValue(9);
		
		minutePicker = (NumberPicker) findViewById(R.id.minuteicker);
		minutePicker.setFormatter(this);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setValue(0);
		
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
	public void onClick(View v) {
		// The two tab buttons swap panels. The chosen tab turns green and its indicator and panel
		// are shown. The other tab turns black, its indicator becomes INVISIBLE (still taking
		// space) and its panel GONE.
		switch(v.getId()){
		case R.id.btn_yyydcf:
			
			btnyyydcf.setTextColor(getResources().getColor(R.color.green));
			ivyyydcf.setVisibility(View.VISIBLE);
			llyyydcf.setVisibility(View.VISIBLE);
			
			btnllydcf.setTextColor(getResources().getColor(R.color.black));
			ivllydcf.setVisibility(View.INVISIBLE);
			llllydcf.setVisibility(View.GONE);
			
			break;
			
		case R.id.btn_llydcf:
			
			btnyyydcf.setTextColor(getResources().getColor(R.color.black));
			ivyyydcf.setVisibility(View.INVISIBLE);
			llyyydcf.setVisibility(View.GONE);
			
			btnllydcf.setTextColor(getResources().getColor(R.color.green));
			ivllydcf.setVisibility(View.VISIBLE);
			llllydcf.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.btn_sure:
			
			// weeks is rebuilt from scratch on each press. With boxes 1 and 3 ticked it becomes
			// "1,3,", and the trailing comma is cut below to give "1,3".
			weeks="";
			if(cb1.isChecked()){
				weeks += "1,";
			}
			if(cb2.isChecked()){
				weeks += "2,";
			}
			if(cb3.isChecked()){
				weeks += "3,";
			}
			if(cb4.isChecked()){
				weeks += "4,";
			}
			if(cb5.isChecked()){
				weeks += "5,";
			}
			if(cb6.isChecked()){
				weeks += "6,";
			}
			if(cb7.isChecked()){
				weeks += "7,";
			}
			// With no box ticked, the press ends here with a prompt and nothing is sent.
			if(weeks.equals("")){
				ToastUtils.showToast(context, "请选择天数");
				break;
			}else{
				weeks=weeks.substring(0,weeks.length()-1);
				// The plan request reads cfId, which sendRequest fills on success. Until that
				// response arrives, the plan is not sent.
				if(cfId == null){
					ToastUtils.showToast(context, R.string.error_system);
					break;
				}
				// From this screen the plan is always saved with preType "1".
				sendRequestPlan("1");
			}
			String hours = hourPicker.getValue() + "";
			String minutes = minutePicker.getValue() + "";
			
			break;
			
		}
	}
	
	/**
	 * Posts today's date as yyyy-MM-dd and the stored user code under the method name
	 * well.app.userSport.prescription.info. APIUtils.getParams turns that bean into the string
	 * parameters that are posted to URL_MAIN.
	 */
	public void sendRequest() {
		
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, Object> paramsBean = new LinkedHashMap<String, Object>();
		paramsBean.put("dDate", DateUtils.convertDate2String(new Date(),"yyyy-MM-dd"));
		paramsBean.put("userCode", new CommonDataSharedPrefes(context).getUserCode());

		Map<String, String> params = APIUtils.getParams(context,
				"well.app.userSport.prescription.info", paramsBean);

		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this,
				params, new VolleyInterface(context) {

					@Override
					public void onError(VolleyError error) {
						ToastUtils.showToast(context, R.string.error_system);
					}

					@Override
					public void onSuccess(String result) {
						Logg.i(result);

						SportZYDCFResponse sportZYDCFResponse;
						try {
							// A body that fastjson cannot parse shows the data-format toast and
							// returns before any field or view is touched.
							sportZYDCFResponse = JSON.parseObject(
									result, SportZYDCFResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context, getResources()
									.getString(R.string.data_format_error));
							return;
						}
						if (sportZYDCFResponse.isSuccess()) {
							SportZYDCFResponse.Data data = sportZYDCFResponse.getData();
							// Setting cfId here is what lets the confirm button in onClick go on
							// to save.
							cfId = data.getPresId();
							
							tvydfs.setText(data.getAerobicModeName());
							// Intensity is shown as a step-rate range: a min of 100 and a max of
							// 120 give "100-120步/分钟".
							tvydqd.setText(data.getAerobicIntensityMin()+"-"+data.getAerobicIntensityMax()+"步/分钟");
							tvzbhdsj.setText(data.getAerobicBeginTime()+"分钟");
							tvdbcxsj.setText(data.getAerobicContinuedTime()+"分钟");
							tvjszlsj.setText(data.getAerobicEndTime()+"分钟");
							tvydpc.setText("一周" + data.getAerobicFreq() + "天");
							
							tvydfsll.setText(data.getStrengthModeName());
							// A value of 8 with 3 groups of 12 gives "8RM   3组   12次/组".
							tvydqdll.setText(data.getStrengthRm()+"RM   " + data.getStrengthModeGroups() + "组   " + data.getStrengthModeNumbers() + "次/组");
							tvydpcll.setText("一周" + data.getStrengthFreq() + "天");
							
							plan = data.getAerobicPlan();
							
							initDay();
							
						} else {
							// Failure code "000004" sends the user to log in again, "300101" shows
							// the server's own message, and any other code shows a generic error.
							if ("000004".equals(sportZYDCFResponse.getCode())) {
								UserUtils.reLogin(context);
							} else if ("300101".equals(sportZYDCFResponse.getCode())) {
								ToastUtils.showToast(context, sportZYDCFResponse.getMessage());
							} else {
								ToastUtils.showToast(context, R.string.error_system);
							}
						}
					}
				});
	}
	
	/**
	 * A null or empty plan leaves every box as it is. Otherwise each digit is found by substring
	 * search anywhere in the string, so "1,3,5" ticks boxes 1, 3 and 5. Boxes are only ever ticked
	 * here, never cleared.
	 */
	public void initDay(){
		if (plan != null && !"".equals(plan)) {
			
			if(plan.indexOf("1") != -1){
				cb1.setChecked(true);
			}
			if(plan.indexOf("2") != -1){
				cb2.setChecked(true);
			}
			if(plan.indexOf("3") != -1){
				cb3.setChecked(true);
			}
			if(plan.indexOf("4") != -1){
				cb4.setChecked(true);
			}
			if(plan.indexOf("5") != -1){
				cb5.setChecked(true);
			}
			if(plan.indexOf("6") != -1){
				cb6.setChecked(true);
			}
			if(plan.indexOf("7") != -1){
				cb7.setChecked(true);
			}
		}
	}
	
	
	/**
	 * Posts cfId as preId, the given preType, the weeks string and the user code under
	 * well.app.userSport.prescription.plan. cfId and weeks must already be set, which onClick
	 * checks before calling.
	 */
	public void sendRequestPlan(String preType) {
		
		Map<String, Object> paramsBean = new LinkedHashMap<String, Object>();
		paramsBean.put("preId", cfId);
		paramsBean.put("preType", preType);
		paramsBean.put("weeks", weeks);
		paramsBean.put("userCode", new CommonDataSharedPrefes(context).getUserCode());
		

		Map<String, String> params = APIUtils.getParams(context,
				"well.app.userSport.prescription.plan", paramsBean);

		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this,
				params, new VolleyInterface(context) {

					@Override
					public void onError(VolleyError error) {
						ToastUtils.showToast(context, R.string.error_system);
					}

					@Override
					public void onSuccess(String result) {
						Logg.i(result);

						SportZYDCFPlanResponse sportZYDCFPlanResponse;
						try {
							sportZYDCFPlanResponse = JSON.parseObject(
									result, SportZYDCFPlanResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context, getResources()
									.getString(R.string.data_format_error));
							return;
						}
						// Success shows 保存成功. Failure codes are handled the same way as in
						// sendRequest.
						if (sportZYDCFPlanResponse.isSuccess()) {
							ToastUtils.showToast(context, "保存成功");
						} else {
							if ("000004".equals(sportZYDCFPlanResponse.getCode())) {
								UserUtils.reLogin(context);
							} else if ("300101".equals(sportZYDCFPlanResponse.getCode())) {
								ToastUtils.showToast(context, sportZYDCFPlanResponse.getMessage());
							} else {
								ToastUtils.showToast(context, R.string.error_system);
							}
						}
					}
				});
	}
	
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
	

}
