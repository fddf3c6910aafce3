/*
 * Binds a list of SortBean items into rows that show the sport name, an editable time and a
 * calorie figure. Calories are the product of UserData.userweight, the item's kcal and the time,
 * shown with one decimal. Every bind, and every time the time field loses focus, sends a local
 * broadcast with action sportDiaryData carrying the sport id, time, calories and kcal. The diary
 * fragment's receiver collects these broadcasts for saving.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.util.List;

/**
 * <br/> 功能概述：运动日记子选项适配器</br>
 *
 */
@Deprecated
public class SportsDiaryTimeLvAdapter extends BaseAdapter {
    /**
     * Held by reference; the count and the items come straight from this list.
     */
    private List<SportsDiaryLifeResponse.Data.SortBean> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public SportsDiaryTimeLvAdapter(List<SportsDiaryLifeResponse.Data.SortBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Weight snapshot taken for this bind. The focus listener reads UserData again when it
        // fires, so a weight that arrives after binding is still used there.
        double userweight = UserData.userweight;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sports_diary_time_item, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.sports_diary_time_lv_item_tv);
            viewHolder.textViewKcal = (TextView) convertView.findViewById(R.id.sports_diary_time_lv_item_kcal_tv);
            viewHolder.editTextTime = (EditText) convertView.findViewById(R.id.sports_diary_time_lv_item_time_et);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(mList.get(position).getSportName());
        // Tapping the row outside the field makes the field unfocusable. That drops its focus and
        // so triggers the focus listener below.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.editTextTime.setFocusable(false);
            }
        });
        // Focusability is restored on tap because an earlier row tap may have switched it off, and
        // focus is then requested explicitly.
        viewHolder.editTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.editTextTime.setFocusable(true);
                viewHolder.editTextTime.setFocusableInTouchMode(true);
                viewHolder.editTextTime.requestFocus();
                viewHolder.editTextTime.findFocus();
            }
        });
        // A time of 0 is not written into the field; the field is cleared instead, since holders
        // are reused.
        if (mList.get(position).getSportTime() != 0) {
            viewHolder.editTextTime.setText(""+mList.get(position).getSportTime());
        } else {
            viewHolder.editTextTime.setText("");
        }
        //卡路里
        String caloriesStr = String.format("%.1f",(userweight
                * mList.get(position).getKcal()
                * mList.get(position).getSportTime()));
        // Example: weight 60, kcal 0.05 and time 30 give 60 × 0.05 × 30 = 90, shown as "90.0". A
        // time of 0 gives "0.0".
        viewHolder.textViewKcal.setText(caloriesStr);

        //分发广播
        String time = "" + mList.get(position).getSportTime();
        // Sent on every bind, including rows whose time is 0, so every drawn row gets an entry in
        // the receiver's list.
        Intent intent = new Intent();
        intent.setAction("sportDiaryData");
        intent.putExtra("sportsTime", time);
        intent.putExtra("tenergy", caloriesStr);
        intent.putExtra("sportKcal", mList.get(position).getKcal());
        intent.putExtra("sportId", mList.get(position).getSportId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


        // The listener is replaced on each bind because holders are reused. It uses the position
        // captured for this bind.
        viewHolder.editTextTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    double userweight = UserData.userweight;
                    // When no weight is known, the field keeps its text but the calorie update and
                    // the broadcast are skipped.
                    if (userweight != 0) {
                        String str = viewHolder.editTextTime.getText().toString();
                        // An empty field counts as a time of 0.
                        Double d = Double.valueOf("".equals(str) ? "0" : str);
                        //卡路里
                        String calStr = String.format("%.1f",(userweight * mList.get(position).getKcal() * d));
                        viewHolder.textViewKcal.setText(calStr);

                        //分发广播
                        Intent intent = new Intent();
                        intent.setAction("sportDiaryData");
                        // The raw text is sent as the time, so an empty field arrives as an empty
                        // string, which the receiver turns into "0".
                        intent.putExtra("sportsTime", str);
                        intent.putExtra("tenergy", calStr);
                        intent.putExtra("sportId", mList.get(position).getSportId());
                        intent.putExtra("sportKcal", mList.get(position).getKcal());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            }
        });

        return convertView;
    }


    /**
     * Caches a row's three views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        private TextView textView;
        private TextView textViewKcal;
        private EditText editTextTime;
    }
}
