package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodListResponse;

import java.util.ArrayList;

/**
 * 饮食日记——一餐的食物列表：名称、克数、热量
 */
public class FoodDiaryDiaryLvAdapter extends BaseAdapter {
    private ArrayList<FoodListResponse.DataBean> mList;
    private LayoutInflater inflater;

    public FoodDiaryDiaryLvAdapter(ArrayList<FoodListResponse.DataBean> list, Context context) {
        this.mList = list;
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.food_diary_lv_item, parent, false);
        }
        FoodListResponse.DataBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.food_diary_item_name)).setText(bean.getFoodName());
        ((TextView) convertView.findViewById(R.id.food_diary_item_weight)).setText(bean.getFoodCount() + "g");
        // energyKcal 为每100克的热量
        ((TextView) convertView.findViewById(R.id.food_diary_item_kcal)).setText(bean.getFoodCount() * bean.getEnergyKcal() / 100 + "kcal");
        return convertView;
    }
}
