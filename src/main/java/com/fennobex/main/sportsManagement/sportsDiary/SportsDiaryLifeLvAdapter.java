/*
 * A list adapter that shows one row per sport item, with a selected state and, for checked items,
 * the minutes and calories in green. Tapping a row opens SportInputDialogFragment with the row's
 * position and any earlier time. The dialog calls setData back, which updates the item, recomputes
 * calories as user weight × item kcal × minutes and mirrors the change into SportsDiaryDb: a
 * nonzero time replaces the row, zero deletes it. The constructor casts the context to
 * OnSelectListenter, so the adapter must be built with a context that implements it, and onChange
 * fires on every row draw.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.text.DecimalFormat;
import java.util.List;

public class SportsDiaryLifeLvAdapter extends BaseAdapter implements SportInputDialogFragment.OnDataInputListener {

    /**
     * Held by reference, not copied: setData and getView change these items in place, so the
     * caller's list sees the new times, checks and calories.
     */
    private List<SportsDiaryLifeResponse.Data.SortBean> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private OnSelectListenter listenter;
    /**
     * Written into the diary_type column of each row this adapter inserts.
     */
    private String diaryType;
    private final SportsDiaryDb sdDb;
    private final FragmentManager fragmentManager;


    public SportsDiaryLifeLvAdapter(List<SportsDiaryLifeResponse.Data.SortBean> mList, Context mContext, FragmentManager fragmentManager, String diaryType) {
        this.mList = mList;
        this.mContext = mContext;
        this.diaryType = diaryType;
        this.fragmentManager = fragmentManager;
        this.inflater = LayoutInflater.from(mContext);
        sdDb = SportsDiaryDb.getInstance();
        // Throws ClassCastException unless the context passed in implements OnSelectListenter.
        listenter = (OnSelectListenter)mContext;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sports_life_lv_item, parent, false);
            holder.imageView = (ImageView)convertView.findViewById(R.id.sports_life_lv_item_iv);
            holder.textView = (TextView)convertView.findViewById(R.id.sports_life_lv_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String sportName = mList.get(position).getSportName();

        // Called on every getView, so the listener hears about each row draw, including redraws
        // after notifyDataSetChanged, not just selection changes.
        listenter.onChange();

        if (mList.get(position).isChecked()) {
            holder.imageView.setSelected(true);
            // Calories are derived only when the item has none; e.g. weight 60 × kcal 0.05 × 30
            // min gives 90.0.
            if (mList.get(position).getSportKcal() == 0) {
                //获取当前用户体重
                //如果kcal传过来是0 ，需要计算sportkcal = 体重 * 百科卡列 * 使用时间
                double sport = UserData.userweight * mList.get(position).getKcal() * mList.get(position).getSportTime();

                // Stored back on the item so later redraws skip the calculation.
                mList.get(position).setSportKcal(sport);
            }
            //耗卡数


            DecimalFormat df = new DecimalFormat("#.00");

            // With the "#.00" format, 90.0 prints as "Run  30min  90.00Kcal", but values under 1
            // lose the leading zero (0.5 prints ".50").
            String noColor = sportName + "  " + mList.get(position).getSportTime() + "min  " + df.format(mList.get(position).getSportKcal()) + "Kcal";


            SpannableString ss = new SpannableString(noColor);

            // The span starts one past the name, at the second of the two spaces; for "Run" it
            // covers index 4 to the end, so only the name keeps the default colour.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#a9d95f")), sportName.length() + 1, noColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.textView.setText(ss);
        } else {

            holder.imageView.setSelected(false);
            holder.textView.setText(sportName);
        }



        // Set again on every getView because a recycled view may belong to another position; the
        // final position is captured for the dialog.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SportInputDialogFragment siFragment = new SportInputDialogFragment();

                Bundle b = new Bundle();
                // "sportTime" is passed only for an item that already has minutes; the dialog gets
                // no such key otherwise.
                if (mList.get(position).getSportTime() != 0)
                    b.putInt("sportTime", mList.get(position).getSportTime());
                b.putInt("position", position);
                siFragment.setArguments(b);

                // The adapter registers itself, so the dialog's result arrives in setData with the
                // same position.
                siFragment.setmListener(SportsDiaryLifeLvAdapter.this);
                siFragment.show(fragmentManager, "");


            }
        });

        return convertView;
    }

    /**
     * 实现SportInputDialogFragment回调方法
     *
     * @param data
     */
    @Override
    public void setData(String data, int position) {
        // data must parse as an integer, otherwise Integer.valueOf throws NumberFormatException
        // before anything is saved.
        mList.get(position).setSportTime(Integer.valueOf(data));
        if (Integer.valueOf(data) != 0) {

            mList.get(position).setChecked(true);
            //根据数据库写入
            // type:checked:sport_id:sport_name:kcal:diary_type:sport_time:sport_kcal
            double sport = UserData.userweight * mList.get(position).getKcal() * Integer.valueOf(data);
            mList.get(position).setSportKcal(sport);

            ContentValues values = new ContentValues();
            values.put("type", mList.get(position).getType());
            values.put("checked", mList.get(position).isChecked() ? 1 : 0);
            values.put("sport_id", mList.get(position).getSportId());
            values.put("sport_name", mList.get(position).getSportName());
            values.put("kcal", mList.get(position).getKcal());
            values.put("sport_time", mList.get(position).getSportTime());
            values.put("diary_type", diaryType);
            values.put("sport_kcal", sport);
            // An edited sport replaces its earlier row, so it is counted once.
            sdDb.delete("sport_id=?", new String[]{String.valueOf(mList.get(position).getSportId())});
            sdDb.insert(values);
        } else {
            mList.get(position).setChecked(false);
            // Zero minutes unchecks the item and removes its row, leaving no record of that sport.
            sdDb.delete("sport_id='" + mList.get(position).getSportId() + "'", null);

        }


        // Redraws the list, which also calls onChange once for each row drawn.
        notifyDataSetChanged();
    }

    /**
     * The adapter's context must implement this to be told whenever a row is drawn.
     */
    interface OnSelectListenter {
        void onChange();
    }

    class ViewHolder {
        private ImageView imageView;
        private TextView textView;
    }
}
