/*
 * Backs a photo-picking grid whose entries are local file paths, each shown through the shared
 * ImageLoader as a file URI. An empty-string entry stands for the add-picture slot.
 * notifyDataSetChanged adds or drops that slot before the grid refreshes, so callers pass the list
 * in with setPhotoList and then call notifyDataSetChanged. getCount reads the list directly, so
 * the list must be set before the grid first asks for it.
 */
package com.fennobex.main.foodManagement.foodPicture.pictureUpload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennobex.R;

import java.util.List;

public class FoodPhotoUploadListAdapter extends BaseAdapter {
    private List<String> photoList;
    private Context mContext;
    private LayoutInflater inflater;

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public FoodPhotoUploadListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int i) {
        return photoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void notifyDataSetChanged() {
        // An empty entry stands for the "add picture" slot, kept last while fewer than 5 photos are picked
        if(getCount()>5){
            photoList.remove("");
        }else if(getCount()!=5 && !photoList.contains("")){
            photoList.add("");
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        convertView = inflater.inflate(R.layout.activity_food_photo_griditem_addpic, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

        if(photoList.get(i).equals(""))
            ImageLoader.getInstance().displayImage("drawable://2131492947", imageView);
        else
            ImageLoader.getInstance().displayImage("file:///" + photoList.get(i), imageView);

        return convertView;
    }

}
