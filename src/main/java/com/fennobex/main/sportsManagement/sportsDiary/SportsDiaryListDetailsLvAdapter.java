/*
 * Binds each entry of the held list to a row view, reusing a recycled view when the list view
 * offers one and inflating the item layout otherwise. getCount, getItem and getView all read the
 * caller's list at the time they are called, so each redraw shows that list as it then stands.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryListDetailsResponse;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of one day's diary: intensity icon (type 1 low, 2 middle, 3 high), activity, minutes and
 * the kilocalories the server reckoned. Holds the caller's list.
 */
public class SportsDiaryListDetailsLvAdapter extends BaseAdapter {

    private List<SportsDiaryListDetailsResponse.Data.SortBean> mList;
    private LayoutInflater inflater;

    public SportsDiaryListDetailsLvAdapter(List<SportsDiaryListDetailsResponse.Data.SortBean> mList, Context mContext) {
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
        // The position doubles as the id, so an id names a place in the list, not an entry, and it
        // changes when entries are added or removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when no view is offered keeps scrolling cheap; attachToRoot is false
        // because the list view adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sports_diary_list_details_item, parent, false);
        }
        SportsDiaryListDetailsResponse.Data.SortBean bean = mList.get(position);
        // Every view is set on each call, so a reused row keeps nothing from its former entry;
        // minutes are cast to int (30.9 shows as 30min) and kilocalories get two decimals (79.2
        // shows as 79.20Kcal).
        ImageView iv = (ImageView) convertView.findViewById(R.id.sports_diary_list_details_item_iv);
        int type = bean.getType();
        // Any type other than 1 or 2, including 0 or an unknown value, gets the gao icon.
        iv.setImageResource(type == 1 ? R.drawable.di : type == 2 ? R.drawable.zh : R.drawable.gao);
        ((TextView) convertView.findViewById(R.id.sports_diary_list_details_item_name)).setText(bean.getSportName());
        ((TextView) convertView.findViewById(R.id.sports_diary_list_details_item_time)).setText((int) bean.getSportTime() + "min");
        ((TextView) convertView.findViewById(R.id.sports_diary_list_details_item_kcal))
                .setText(new DecimalFormat("0.00").format(bean.getSportTKcal()) + "Kcal");
        return convertView;
    }
}
