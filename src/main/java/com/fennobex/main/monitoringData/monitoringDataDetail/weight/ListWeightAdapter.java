package com.fennobex.main.monitoringData.monitoringDataDetail.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.weight.WeightMonitorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 体重列表：只读，每行显示体重和时间
 */
public class ListWeightAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<WeightMonitorResponse.Data.DataBean> entityList = new ArrayList<>();

    public ListWeightAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setEntityList(List<WeightMonitorResponse.Data.DataBean> entityList) {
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
        WeightMonitorResponse.Data.DataBean data = (WeightMonitorResponse.Data.DataBean) getItem(position);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_monitor_weight_list_item, null);
            holder = new ViewHolder();
            holder.weightText = (TextView) view.findViewById(R.id.tv_weight);
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.weightText.setText(data.getWeight() + "");
        holder.dateText.setText(data.getEntryTime());
        return view;
    }

    class ViewHolder {
        TextView weightText;
        TextView dateText;
    }
}
