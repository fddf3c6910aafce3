/*
 * Shows one page of blood-sugar readings as a curve, with paging buttons that step through older
 * and newer pages. sendRequest posts the user code, type "BS", page size and page number. On
 * success it reverses the returned page so the earliest reading comes first. getData then builds
 * one spline series and a padded date-label list, and configChart updates the buttons, the
 * date-range text and the chart labels. The previous and next buttons change pageNo before calling
 * sendRequest, and loadedPageNo remembers the page on screen so a failed request can roll pageNo
 * back.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.Constants;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorEntity;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;
import org.xclcharts.renderer.XEnum;

/**
 * 血糖监测数据——————曲线
 */
@SuppressLint("NewApi") public class CurveBsActivity extends RootActivity
		implements PageRuler  {

	/**  头部右侧图标 */
	private CustomImageView civCollet;
	/**  监测数据标记 */
	private String flag = "BS";
	
	/**
	 * Page to request next; the buttons change it first, then onSuccess overwrites it with the
	 * page number the server reports.
	 */
	private int pageNo = 1;
	/** Page number of the data currently on screen */
	private int loadedPageNo = 1;
	/**
	 * Also fixes how many label slots getData builds, so it must stay within the 0 to 11 category
	 * axis that both chart views use.
	 */
	private int pageSize = 10;
	/**
	 * Total page count from the last successful response; configButton compares pageNo against it
	 * to disable the previous button.
	 */
	private int pageTotal;
	private TextView tvDate;
	/**
	 * Chart labels: tempLabelList with the first two characters of each date dropped and a blank
	 * slot added at each end.
	 */
	private List<String> labelList;
	private String startDate;
	private String endDate;
	/** 返回列表实体类 */
	private List<MonitorEntity> entityList;
	private List<MonitorEntity> entityRealList;
	/** 折线图对象数据集合 */
	private List<SplineData> dataList;
	/** 前一页按钮 */
	private ImageButton btnPrevious;
	/** 后一页按钮 */
	private ImageButton btnNext;
	/**
	 * Always holds exactly pageSize entries, with blanks after the last reading.
	 */
	private List<String> tempLabelList;
	private CurveBsLeft curveLeft;
	private CurveBsRight curveRight;
	private HorizontalScrollView hsv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_monitor_curve_bs);
		super.onCreate(savedInstanceState);
		initView();
		// initView must run first because the response callback writes to tvDate, the buttons and
		// curveRight.
		sendRequest();
		
	}

	/**
	 * 请求网络数据
	 */
	public void sendRequest() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
		params.put("userCode", prefes.getUserCode());
		params.put("ptype", flag);
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");

		// The method name and parameters go to APIUtils.getParams, which builds the fields that
		// are posted.
		Map<String, String> map = APIUtils.getParams(context, "well.app.userMonitor.get",
				params);
		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, map,
				new VolleyInterface(context) {

					@Override
					public void onSuccess(String jsonString) {
						Logg.i(jsonString);
						MonitorResponse response;
						try {
							// On a parse failure the callback returns before touching the lists,
							// so the previous page stays drawn.
							response = JSON.parseObject(jsonString, MonitorResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context, getResources()
									.getString(R.string.data_format_error));
							return;
						}
						if (response != null && response.isSuccess()) {
							// New lists for every response, so the chart shows only the page just
							// loaded.
							entityList = new ArrayList<MonitorEntity>();
							entityRealList = new ArrayList<MonitorEntity>();
							pageTotal = response.getData().getPageTotal();
							// The server's page number takes precedence and is recorded as the
							// page on screen, for onError to restore.
							pageNo = response.getData().getPageNo();
							loadedPageNo = pageNo;
							List<MonitorEntity> subResult = response.getData().getResult();
							// 倒序存放，最早的数据在前
							for(int i = 0;i < subResult.size(); i ++){
								// Inserting each item at index 0 reverses the order: a response of
								// [A, B, C] is stored as [C, B, A].
								entityList.add(0,subResult.get(i));
								entityRealList.add(0,subResult.get(i));
							}
							// An empty page still goes through getData and configChart, which
							// draws an empty series and disables both buttons.
							if(entityList == null || entityList.size() == 0){
								ToastUtils.showToast(context, "没有数据");
							}
							// getData must run before configChart, because it fills dataList and
							// tempLabelList, which configChart and setData read.
							getData();
							curveRight.setData(dataList);
							
							configChart();
							curveRight.invalidate();
						} else {
							// 发送失败
							ToastUtils.showToast(context, R.string.error_system);
						}
					}

					@Override
					public void onError(VolleyError volleyError) {
						// Undoes the button's change. For example, on page 3, tapping previous
						// sets pageNo to 4; if that request fails, pageNo goes back to 3.
						pageNo = loadedPageNo;
						ToastUtils.showToast(context, R.string.error_system);
					}
				});
	}

	@Override
	public void initBar() {
		nvSetTitle("血糖监测");
	}

	@Override
	public void initView() {
		// 重新绘画Bar
		initBar();
		civCollet = (CustomImageView) nvGetRightButton();
		// The list button is hidden on this screen, although onLimiteClick still handles its id.
		civCollet.setVisibility(View.INVISIBLE);
		civCollet.setImageResource(R.drawable.bg_btn_list);
		civCollet.setOnClickListener(getFastClickListener());
		tvDate = (TextView) findViewById(R.id.tv_date);
		btnPrevious = (ImageButton) findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(getFastClickListener());
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(getFastClickListener());
		hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		hsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		hsv.setPadding(70, 0, 0, 0);
		curveLeft = (CurveBsLeft) findViewById(R.id.curve_left);
		curveRight = (CurveBsRight) findViewById(R.id.curve_right);
	}

	@Override
	public void initData() {

	}

	@Override
	public void saveData() {

	}

	@Override
	public void onLimiteClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Next moves to a lower page number; configButton disables it at page 1, so the button
			// cannot go below 1.
			pageNo-- ;
			sendRequest();
			
			break;
		case R.id.btn_previous:
			// Previous moves to a higher page number; it is disabled once pageNo equals pageTotal.
			pageNo ++ ;
			sendRequest();
			break;
		case R.id.navigation_right_button:
			Intent intent = new Intent(this, ListBsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void flushPage() {

	}
	
	public void configButton() {
		// With pageTotal 1, both this branch and the next one disable their buttons.
		if (pageNo == 1) {
			btnNext.setBackground(getResources().getDrawable(R.drawable.ico_next_disabled));
			btnNext.setEnabled(false);
		} else {
			btnNext.setBackground(getResources().getDrawable(R.drawable.ico_next));
			btnNext.setEnabled(true);
		}
		if (pageNo == pageTotal) {
			btnPrevious.setBackground(getResources().getDrawable(R.drawable.ico_prev_disabled));
			btnPrevious.setEnabled(false);
		} else {
			btnPrevious.setBackground(getResources().getDrawable(R.drawable.ico_prev));
			btnPrevious.setEnabled(true);
		}
		// An empty page disables both buttons, overriding the two checks above.
		if(entityList == null || entityList.size() == 0){
			btnPrevious.setBackground(getResources().getDrawable(R.drawable.ico_prev_disabled));
			btnPrevious.setEnabled(false);
			btnNext.setBackground(getResources().getDrawable(R.drawable.ico_next_disabled));
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Builds the series from entityList, with x positions 1 to n and y taken by parsing each getBs
	 * string with Double.valueOf; a non-numeric value throws NumberFormatException out of the
	 * callback.
	 */
	public void getData() {
		dataList = new ArrayList<SplineData>();
		// 纵坐标
		List<PointD> bsList = new ArrayList<PointD>();
		for (int i = 0; i < entityList.size(); i++) {
			String bs = entityList.get(i).getBs();
			// x starts at 1 so that category 0 stays blank: ten readings sit at x 1 to 10 on an
			// axis that runs from 0 to 11.
			bsList.add(new PointD(i + 1, Double.valueOf(bs)));
		}
		SplineData dataSeries = new SplineData("血糖", bsList, Constants.CURVE_BS_COLOR);
		conifgCurve(dataSeries);
		dataList.add(dataSeries);
		
		tempLabelList = new ArrayList<String>();
		// Pads to pageSize: seven readings give seven dates followed by three empty strings.
		for (int i = 0; i < pageSize; i++) {
			if (i < entityList.size()) {
				tempLabelList.add(entityList.get(i).getMDate());
			} else {
				tempLabelList.add("");
			}
		}
	}

	/**
	 * Sets the line width, dot size and dot style, and turns dot labels on; CurveBsRight's
	 * dot-label formatter still returns empty text.
	 */
	public void conifgCurve(SplineData dataSeries) {
		dataSeries.getLinePaint().setStrokeWidth(3.0F);
		dataSeries.setDotRadius(5);
		dataSeries.setDotStyle(XEnum.DotStyle.DOT);
		dataSeries.setLabelVisible(true);
		dataSeries.getDotLabelPaint().setTextAlign(Constants.CURVE_DATA_ALIGN);
	}
	

	/**
	 * Example: 10 input labels give 12 entries, a blank at index 0 and another at index 11 to
	 * match the category axis. A non-blank label shorter than two characters would make substring
	 * throw.
	 */
	public void dealLabelList(List<String> label) {
		labelList = new ArrayList<String>();
		
		labelList.add("");
		
		for (int i = 0; i < label.size(); i++) {
			if(label.get(i) == null || label.get(i).equals("")){
				labelList.add(label.get(i));
			} else {
				labelList.add(label.get(i).substring(2));
			}
		}
		labelList.add("");
	}

	public void configChart() {
		configButton();
		// After the reversal, the first entry is the earliest reading and the last entry is the
		// latest.
		if (entityList.size() > 0) {
			startDate = entityList.get(0).getMDate();
			endDate = entityList.get(entityList.size() - 1).getMDate();
			tvDate.setText(startDate + " 至 " + endDate);
		} else {
			tvDate.setText("");
		}
		
		// Resets the category axis range before the new labels are applied.
		curveRight.setConfigChart();
		dealLabelList(tempLabelList);
		curveRight.setLabel(labelList);
	}

}
