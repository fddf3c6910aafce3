/*
 * Turns each diary day of the held list into a row of date and total kilocalories, inflating the
 * item layout only when no recycled view is passed in. The list is read at each call, so the rows
 * follow the caller's list.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryListResponse;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the diary statistics: one diary day with its total kilocalories. Holds the caller's list.
 */
public class SportsDiaryListlvAdapter extends BaseAdapter {

    private List<SportsDiaryListResponse.Data.DataBean> mList;
    private LayoutInflater inflater;

    public SportsDiaryListlvAdapter(Context mContext, List<SportsDiaryListResponse.Data.DataBean> mList) {
        this.mList = mList;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sports_diary_list_item, parent, false);
        }
        // The date is shown exactly as the server sent it; the total gets two decimals, so 259.2
        // shows as 259.20Kcal.
        SportsDiaryListResponse.Data.DataBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.sports_diary_list_item_date)).setText(bean.getDiaryTime());
        ((TextView) convertView.findViewById(R.id.sports_diary_list_item_kcal))
                .setText(new DecimalFormat("0.00").format(bean.getTenergy()) + "Kcal");
        return convertView;
    }
}
