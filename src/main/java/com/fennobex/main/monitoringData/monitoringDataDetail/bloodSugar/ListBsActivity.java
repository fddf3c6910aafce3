/*
 * Lists blood-sugar readings page by page, with a footer that loads the next page when tapped.
 * sendRequest asks for page pageNum. On success it appends the rows to entityList, refreshes the
 * adapter through loadData, then advances pageNum. showHasMore controls the footer: it is shown
 * only while pages remain, or again after a failure so the user can retry the same page. The right
 * header button opens the curve view.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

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
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorEntity;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 血糖监测数据——————列表
 */
public class ListBsActivity extends RootActivity implements PageRuler {

	private ListView listView;
	private ListBsAdapter adapter;
	
	/**
	 * Only ever appended to, never replaced, so the instance given to the adapter in initView is
	 * the one that receives new pages.
	 */
	private List<MonitorEntity> entityList = new ArrayList<MonitorEntity>();
	/**
	 * Next page to request; it advances by one after each successful response, even an empty one.
	 */
	private int pageNum = 1;
	/**
	 * Starts at 1 and is replaced by the server's page total on each success.
	 */
	private int totalPage = 1;
	private static int pageSize = 10;

	/** 头部右侧图标 */
	private CustomImageView civCollet;
	/** 尾部区域显示的布局 */
	private View footerLayout;
	/** ListView脚部加载框 */
	private View loadProgressBar;
	/**  监测数据标记 */
	private String flag = "BS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_monitor_bs_list);
		super.onCreate(savedInstanceState);
		initView();
		sendRequest();
	}

	@Override
	public void initBar() {
		nvSetTitle("血糖监测列表");
	}

	@Override
	public void initView() {
		initBar();
		civCollet = (CustomImageView) nvGetRightButton();
		civCollet.setVisibility(View.VISIBLE);
		civCollet.setImageResource(R.drawable.bg_btn_curve);
		civCollet.setOnClickListener(getFastClickListener());
		listView = (ListView) findViewById(R.id.lv);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.common_list_footer, null);
		// The footer is added as non-selectable, so only its inner content view reacts to taps.
		listView.addFooterView(footer, null, false);
		footerLayout = footer.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(getFastClickListener());
		loadProgressBar = footer.findViewById(R.id.list_loading);

		adapter = new ListBsAdapter(this);
		adapter.setEntityList(entityList);
		listView.setAdapter(adapter);

	}

	/**
	 * requestIndex is the page just loaded. With totalPage 3, page 1 refreshes the list and keeps
	 * the footer, and page 3 refreshes it and hides the footer. With totalPage 0, page 1 shows the
	 * no-new-data toast.
	 */
	private void loadData(int requestIndex) {
		if (requestIndex <= totalPage) {
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "没有新数据", Toast.LENGTH_SHORT).show();
		}
		showHasMore(requestIndex < totalPage);
	}

	private void showHasMore(boolean isHasMore) {
		if (isHasMore) {
			footerLayout.setVisibility(View.VISIBLE);
			footerLayout.setEnabled(true);
		} else {
			// A hidden footer is not re-enabled, which ends paging.
			footerLayout.setVisibility(View.GONE);
		}
		// The progress bar is hidden in every case; only onLimiteClick shows it.
		loadProgressBar.setVisibility(View.GONE);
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
		case R.id.list_footer_content:
			loadProgressBar.setVisibility(View.VISIBLE);
			// Disabled until showHasMore re-enables it, so repeated taps cannot send overlapping
			// requests for the same page. If the request fails, it is re-enabled for a retry.
			footerLayout.setEnabled(false);
			sendRequest();
			break;
		case R.id.navigation_right_button:
			// Opens the curve screen, which loads its own data starting from page 1.
			Intent intent = new Intent(this, CurveBsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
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
		// pageNum is only advanced after a success, so a retry asks for the same page.
		params.put("pageNo", pageNum + "");

		Map<String, String> map = APIUtils.getParams(context, "well.app.userMonitor.get",
				params);
		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, map,
				new VolleyInterface(context) {

					@Override
					public void onSuccess(String jsonString) {
						Logg.i(jsonString);
						MonitorResponse response;
						try {
							response = JSON.parseObject(jsonString, MonitorResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context, getResources()
									.getString(R.string.data_format_error));
							// A parse failure brings the footer back without changing pageNum, so
							// the next tap retries the same page.
							showHasMore(true);
							return;
						}
						if (response != null && response.isSuccess()) {
							totalPage = response.getData().getPageTotal();
							// A null result adds nothing, but the page still counts as loaded and
							// pageNum still advances.
							if(response.getData().getResult() != null){
								if(response.getData().getResult().size() == 0){
									ToastUtils.showToast(context, "没有数据");
								}
								entityList.addAll(response.getData().getResult());
							}
							// loadData must see the page just loaded, so the increment comes after
							// it.
							loadData(pageNum);
							pageNum++;
						} else {
							// 发送失败
							ToastUtils.showToast(context, R.string.error_system);
							showHasMore(true);
						}
					}

					@Override
					public void onError(VolleyError volleyError) {
						// 发送失败
						ToastUtils.showToast(context, R.string.error_system);
						// Re-enables the footer for a retry; pageNum is unchanged.
						showHasMore(true);
					}
				});
	}

	@Override
	public void flushPage() {

	}
}
