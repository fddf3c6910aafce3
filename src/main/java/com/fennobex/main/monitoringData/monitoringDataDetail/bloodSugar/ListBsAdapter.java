package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorEntity;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodSugar.BSMonitorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖列表：只读，每行显示血糖值、时间和测量时段。行是 BSMonitorResponse 的记录（CurveBloodSugarActivity）
 * 或旧接口的 MonitorEntity（ListBsActivity）。
 */
public class ListBsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<?> entityList = new ArrayList<>();

	public ListBsAdapter(Context mContext) {
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setEntityList(List<?> entityList) {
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

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_monitor_bs_list_item, null);
			holder = new ViewHolder();
			holder.bsText = (TextView) view.findViewById(R.id.tv_bs);
			holder.dateText = (TextView) view.findViewById(R.id.tv_date);
			holder.conditionText = (TextView) view.findViewById(R.id.tv_condition);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Object item = getItem(position);
		if (item instanceof MonitorEntity) {
			MonitorEntity entity = (MonitorEntity) item;
			holder.bsText.setText(entity.getBs());
			holder.dateText.setText(entity.getMDate());
			holder.conditionText.setText(entity.getEnvText());
		} else {
			BSMonitorResponse.Data.DataBean data = (BSMonitorResponse.Data.DataBean) item;
			holder.bsText.setText(data.getBSug() + "");
			holder.dateText.setText(data.getEntryTime());
			holder.conditionText.setText(data.getTestHj());
		}
		return view;
	}

	class ViewHolder {
		TextView bsText;
		TextView dateText;
		TextView conditionText;
	}
}
