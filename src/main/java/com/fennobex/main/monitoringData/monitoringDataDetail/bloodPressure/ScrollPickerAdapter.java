package com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 横向选择器（CoverFlow）的文字项：每项一个 TextView，选中项的文字即所选的值
 */
public class ScrollPickerAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public ScrollPickerAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView tv;
        if (view == null) {
            tv = new TextView(context);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(20, 10, 20, 10);
        } else {
            tv = (TextView) view;
        }
        tv.setText(list.get(position));
        return tv;
    }
}
