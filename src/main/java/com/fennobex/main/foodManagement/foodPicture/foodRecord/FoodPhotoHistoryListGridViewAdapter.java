/*
 * Grid adapter for the photos of one record row: each cell inflates an image view and loads its
 * photo from picId through Universal Image Loader. Loads use memory and disk caching with EXIF
 * orientation. A listener fades in each URI only the first time it finishes loading.
 */
package com.fennobex.main.foodManagement.foodPicture.foodRecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennobex.R;
import com.fennobex.model.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FoodPhotoHistoryListGridViewAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private DisplayImageOptions options;

    /**
     * Set by the row adapter through setList before the grid is attached; getCount reads its size.
     */
    private List<FoodPhotoHistoryEntity.Food> list;

    public List<FoodPhotoHistoryEntity.Food> getList() {
        return list;
    }

    public void setList(List<FoodPhotoHistoryEntity.Food> list) {
        this.list = list;
    }

    public FoodPhotoHistoryListGridViewAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Built once per adapter and reused for every cell.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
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


    /**
     * Each adapter has its own listener, but the record of loaded URIs is static. A photo that has
     * faded in once, in any grid of this class, is not faded in again.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call; convertView is not reused.
        View view = inflater.inflate(R.layout.activity_food_photo_griditem_addpic, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        // picId is passed as the URI of the image to load.
        ImageLoader.getInstance().displayImage(list.get(position).getPicId(), iv, options, animateFirstListener);

        return view;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by all instances in the process; the synchronized wrapper guards concurrent
         * access from load callbacks.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a URI not yet in the list is animated, for 500 ms, and is then recorded.
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedImageUris.add(imageUri);
                }
            }
        }
    }

}
