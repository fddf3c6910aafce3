/*
 * Grid adapter that shows photos from a list of URL strings using the shared ImageLoader.
 * setPhotoList must be called before the adapter is used, since the count and the items read that
 * list directly.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennobex.R;

import java.util.ArrayList;
import java.util.List;

public class FoodPhotohLAdapter  extends BaseAdapter{
    private Context mContext;

    private List<String> photoList;

    public List<String> getPhotoList() {
        return photoList;
    }

    private ArrayList<String> photoArrayList;
    /**
     * Refills and returns the same ArrayList instance on every call, so a result obtained earlier
     * changes along with it. Returns null while no list is set.
     */
    public ArrayList<String> getPhotoArrayList() {
        if(photoList==null){
            return  null;
        }
        photoArrayList.clear();
        for (String url: photoList) {
            photoArrayList.add(url);
        }
        return photoArrayList;
    }

    /**
     * The list is kept by reference, so later changes made by the caller show up on the next
     * refresh.
     */
    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }
    private LayoutInflater inflater;
    public FoodPhotohLAdapter(Context context ) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        photoArrayList = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated every time with no recycling; an empty URL gives a hidden view.
        convertView = inflater.inflate(R.layout.activity_food_photo_griditem_addpic, null);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
        if (photoList.get(position).equals("")) {
            convertView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(photoList.get(position), image);

        }
        return convertView;
    }
}
