/*
 * Adapter for the photo-record list: each row shows the upload date with a meal label, the
 * analysis comment and a nested grid of that record's photos. Tapping a photo in a row's grid
 * opens FoodPhotoHistoryImageActivity with that row's photo list and the tapped index.
 */
package com.fennobex.main.foodManagement.foodPicture.foodRecord;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryEntity;

import java.io.Serializable;
import java.util.List;

public class FoodPhotoHistoryListAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Held by reference: the list activity passes its own entityList, so changes made there appear
     * after notifyDataSetChanged.
     */
    private List<FoodPhotoHistoryEntity> list;

    public List<FoodPhotoHistoryEntity> getList() {
        return list;
    }

    public void setList(List<FoodPhotoHistoryEntity> list) {
        this.list = list;
    }

    public FoodPhotoHistoryListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so each row also builds its own
        // grid adapter.
        View view = inflater.inflate(R.layout.activity_food_photo_history_list_item, null);
        TextView tvDate = view.findViewById(R.id.tv_date);
        String str = "";
        // Meal codes map to labels (M01 breakfast, M02 lunch, M03 dinner); any other code leaves
        // the label empty.
        if (list.get(position).getMealType().equals("M01")) {
            str = "早餐";
        }
        if (list.get(position).getMealType().equals("M02")) {
            str = "午餐";
        }
        if (list.get(position).getMealType().equals("M03")) {
            str = "晚餐";
        }
        tvDate.setText(list.get(position).getUploadDate() + "   " + str);
        TextView tvComment = view.findViewById(R.id.tv_comment);
        // A null or empty comment displays 无 (none) after the prefix.
        tvComment.setText("膳食分析：" + ((list.get(position).getComment() == null || list.get(position).getComment().equals("")) ? "无" : list.get(position).getComment()));
        GridView gv = (GridView) view.findViewById(R.id.gv_photo);
        FoodPhotoHistoryListGridViewAdapter adapter = new FoodPhotoHistoryListGridViewAdapter(mContext);
        adapter.setList(list.get(position).getPicList());
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                Intent intent = new Intent();
                // position is the row index, captured as final, and the row's whole photo list
                // goes to the viewer as a Serializable extra.
                intent.putExtra("picList", (Serializable) list.get(position).getPicList());
                // The grid adapter's getItemId returns the position, so id equals gridPosition and
                // becomes the viewer's starting index.
                intent.putExtra("index", (int)id);
                intent.setClass(mContext, FoodPhotoHistoryImageActivity.class);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

}
