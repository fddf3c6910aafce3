/*
 * List adapter for choosing foods, where rows whose food code is in saveIdList show their saved
 * grams and a suggested amount. notifyDataSetChanged first moves selected rows to the top, records
 * their count as selectedIndex and reports it through onDataNotifyListener. Tapping a row opens
 * FoodInputDialogFragment with a starting quantity computed from recomKcal, and the result goes to
 * the hosting AddFoodActivity.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodListResponse;

import java.util.List;

/**
 * 饮食日记——添加食物
 */
public class FoodListLvAdapter extends BaseAdapter {
    private List<FoodListResponse.DataBean> mList;
    /**
     * Shared buffer holding a calorie target as text. It is parsed as a float on each use, and a
     * value of 0 turns suggestions off.
     */
    private final StringBuffer recomKcal;
    private Context mContext;

    private onDataNotifyListener onDataNotifyListener;

    public void setOnDataNotifyListener(FoodListLvAdapter.onDataNotifyListener onDataNotifyListener) {
        this.onDataNotifyListener = onDataNotifyListener;
    }

    private List<FoodListResponse.DataBean> saveList;
    /**
     * Parallel to saveList: the index of a food code here is the index of its saved item in
     * saveList.
     */
    private List<String> saveIdList;
    private final LayoutInflater inflater;
    private final FragmentManager supportFragmentManager;
    /**
     * Number of selected rows at the top of mList, set by notifyDataSetChanged.
     */
    private int selectedIndex;

    public FoodListLvAdapter(List<FoodListResponse.DataBean> mlist, StringBuffer recomKcal, List<FoodListResponse.DataBean> list, List<String> selectedList, Context context, FragmentManager supportFragmentManager) {
        this.mList = mlist;
        this.recomKcal = recomKcal;
        this.mContext = context;
        this.saveList = list;
        this.saveIdList = selectedList;
        this.supportFragmentManager = supportFragmentManager;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the data bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.food_list_item, parent, false);
            holder = new ViewHolder();
            holder.foodName = (TextView) convertView.findViewById(R.id.food_name);
            holder.foodQuality = (TextView) convertView.findViewById(R.id.food_quality);
            holder.foodTj = (ImageView) convertView.findViewById(R.id.food_tj_iv);
            holder.suggest = (TextView) convertView.findViewById(R.id.suggest_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Selected rows read their grams from saveList at the index of the food code in
        // saveIdList.
        if (saveIdList.contains(mList.get(position).getFoodCode())) {
            holder.foodQuality.setText(saveList.get(saveIdList.indexOf(mList.get(position).getFoodCode())).getFoodCount() + "g");
            holder.foodQuality.setVisibility(View.VISIBLE);
            holder.foodTj.setSelected(true);
            if (recomKcal != null && Float.valueOf(recomKcal.toString()) != 0.0f) {
                holder.suggest.setVisibility(View.VISIBLE);
                // The target is split evenly over the selected foods. For example, a target of 600
                // with 2 selected and energy 150 gives 600*100/2/150 = 200g.
                holder.suggest.setText((int) (Float.valueOf(recomKcal.toString()) * 100 / selectedIndex / Float.valueOf(mList.get(position).getEnergyKcal())) + "g");
            } else {
                holder.suggest.setText("···");
                // With no target, the placeholder's visibility follows the static
                // AddFoodActivity.isVisible flag.
                if(!AddFoodActivity.isVisible){
                    holder.suggest.setVisibility(View.INVISIBLE);
                }else{
                    holder.suggest.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Unselected rows have their count reset to 0, so the next tap offers a computed
            // starting value instead of an old one.
            mList.get(position).setFoodCount(0);
            holder.foodQuality.setVisibility(View.INVISIBLE);
            holder.foodTj.setSelected(false);
            holder.suggest.setText("···");
            if(!AddFoodActivity.isVisible){
                holder.suggest.setVisibility(View.INVISIBLE);
            }else{
                holder.suggest.setVisibility(View.VISIBLE);
            }
        }

        holder.foodName.setText(mList.get(position).getFoodName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodInputDialogFragment foodInputDialogFragment = new FoodInputDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("id", mList.get(position).getFoodCode());
                bundle.putString("name", mList.get(position).getFoodName());
                bundle.putInt("rate", mList.get(position).getEnergyKcal());
                // A food not yet counted starts from the target split over the selected foods plus
                // this one, so 600 with 2 selected and energy 150 gives 60000/3/150 = 133. A food
                // that already has a count starts from that count.
                if (mList.get(position).getFoodCount() == 0) {
                    bundle.putInt("recommKcal", (int) (Float.valueOf(recomKcal.toString()) * 100 / ((selectedIndex + 1)) / Float.valueOf(mList.get(position).getEnergyKcal())));
                } else {
                    bundle.putInt("recommKcal", mList.get(position).getFoodCount());
                }
                // The context must be an AddFoodActivity, which receives the quantity chosen in
                // the dialog.
                foodInputDialogFragment.setmListener(((AddFoodActivity) mContext));
                foodInputDialogFragment.setArguments(bundle);
                foodInputDialogFragment.show(supportFragmentManager, "");
            }
        });
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class ViewHolder {
        public TextView foodName;
        public TextView foodQuality;
        public ImageView foodTj;
        public TextView suggest;
    }
    @Override
    public void notifyDataSetChanged() {
        //把已选的数据移到列表头部
        selectedIndex = 0;
        // Each selected item is inserted at selectedIndex, and its old copy, now shifted to j+1,
        // is removed, which keeps selected items in their order. For example, [A,B,C] with C
        // selected becomes [C,A,B] with selectedIndex 1.
        for (int j = 0; j < mList.size(); j++) {
            if (saveIdList.contains(mList.get(j).getFoodCode())) {
                mList.add(selectedIndex, mList.get(j));
                mList.remove(j+1);
                selectedIndex++;
            }
        }
        // onDataNotifyListener must be set before this method is first called.
        onDataNotifyListener.noDataNotify(selectedIndex);
        super.notifyDataSetChanged();
    }

    public interface onDataNotifyListener {
        public void noDataNotify(int selectedIndex);
    }
}
