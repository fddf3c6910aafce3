/*
 * Feeds a list view with blood pressure readings: each row shows systolic and diastolic values,
 * heart rate, entry time and test condition from one DataBean. Callers hand in the list through
 * setEntityList, and getView binds each row, reusing recycled row views through a ViewHolder kept
 * in the view's tag.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodPressure.BPMonitorResponse;

import java.util.ArrayList;
import java.util.List;

public class ListBpAdapter extends BaseAdapter {


	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Starts as an empty list, so getCount returns 0 before any data is set.
	 */
	private List<BPMonitorResponse.Data.DataBean> entityList = new ArrayList<>();

	public ListBpAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	public List<BPMonitorResponse.Data.DataBean> getEntityList() {
		return entityList;
	}

	/**
	 * Keeps the given list as it is and does not refresh the view, so call notifyDataSetChanged
	 * afterwards; pass a non-null list, since getCount reads its size.
	 */
	public void setEntityList(List<BPMonitorResponse.Data.DataBean> entityList) {
		this.entityList = entityList;
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false for every position makes every row non-clickable and non-selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		BPMonitorResponse.Data.DataBean data = (BPMonitorResponse.Data.DataBean) getItem(position);

		ViewHolder holder = null;
		// Only a freshly inflated row looks up its TextViews; a recycled row gets the same holder
		// back from the tag set below.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_monitor_bp_list_item, null);
			holder = new ViewHolder();
			holder.sbpText = (TextView) view.findViewById(R.id.tv_sbp);
			holder.dbpText = (TextView) view.findViewById(R.id.tv_dbp);
			holder.heartRateText = (TextView) view.findViewById(R.id.tv_hr);
			holder.dateText = (TextView) view.findViewById(R.id.tv_date);
			holder.conditionText = (TextView) view.findViewById(R.id.tv_condition);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Concatenating with an empty string turns each numeric value into a String, so setText
		// always receives text.
		holder.sbpText.setText(data.getSbp()+"");
		holder.dbpText.setText(data.getDbp()+"");
		holder.heartRateText.setText(data.getHRate()+"");
		holder.dateText.setText(data.getEntryTime());
		holder.conditionText.setText(data.getTestHj());
		return view;
	}

	class ViewHolder {

		TextView sbpText;

		TextView dbpText;

		TextView heartRateText;

		TextView dateText;

		TextView conditionText;
	}
}
