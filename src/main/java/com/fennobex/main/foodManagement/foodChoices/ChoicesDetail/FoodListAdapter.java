/*
 * Renders food entities as rows showing the name and a heart icon, filled when isChecked is "1".
 * It shows the very list passed to setEntityList, so the owner changes rows by editing that list
 * and calling notifyDataSetChanged.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodEntity;

import java.util.ArrayList;
import java.util.List;

public class FoodListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before setEntityList is called.
     */
    private List<FoodEntity> entityList = new ArrayList<>();
    /**
     * Holds a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    class ViewHolder {
        TextView nameText;
        ImageView iconView;
    }

    public FoodListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public List<FoodEntity> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<FoodEntity> entityList) {
        // Keeps the caller's list reference rather than a copy, so later edits by the caller show
        // after notifyDataSetChanged.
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
        // The id is the position; FoodChooseActivity's click handlers use it to index their lists.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodEntity entity = (FoodEntity) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_food_choose_list_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(entity.getFoodName());
        // Both branches set the icon because a recycled row still carries the previous item's
        // icon.
        if(entity.getIsChecked().equals("1")){//食物选中加心
            holder.iconView.setBackgroundResource(R.drawable.icons_food_xin_press);
        }else{
            holder.iconView.setBackgroundResource(R.drawable.icons_food_xin_normal);
        }
        return convertView;
    }

}
