/*
 * Full-screen pager over a list of food photos passed in through the Intent, opening at a given
 * index and showing a 1-based position counter. initView and initData fill the fields that the
 * pager adapter and page listener read, so onCreate calls them before wiring the pager. Each page
 * is a zoomable PhotoView whose image is loaded by Universal Image Loader from the entry's picId.
 * A fade-in is applied only the first time a URI finishes loading, and tapping a photo closes the
 * screen.
 */
package com.fennobex.main.foodManagement.foodPicture.foodRecord;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.widget.photoview.PhotoView;
import com.fennobex.model.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FoodPhotoHistoryImageActivity extends RootActivity implements PageRuler {
    /**
     * Photos to page through, read from the picList extra; getCount and the counter both use its
     * size.
     */
    private List<FoodPhotoHistoryEntity.Food> picList;
    /**
     * Page to open first, from the index extra, or 0 when the extra is absent.
     */
    private int index;
    ViewPager viewPager;
    DisplayImageOptions displayOptions;
    ImageLoadingListener animateFirstListener;
    private TextView tvNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_photo_history_image);
        super.onCreate(savedInstanceState);
        // Order matters: viewPager, tvNum and picList must be set before the adapter and the
        // counter text below use them.
        initView();
        initData();
        // Memory and disk caching with EXIF orientation honoured, reused for every page.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return picList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh PhotoView is built for each page and added to the container, and
                // destroyItem removes it when the pager drops the page, so views are not recycled.
                PhotoView photoView = new PhotoView(context);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(picList.get(position).getPicId(), photoView, displayOptions, animateFirstListener);

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the photo closes the viewer.
                        finish();
                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so with five photos, position 1 shows 2/5.
                tvNum.setText(position+1+"/"+picList.size());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counter starts at 1. When index is not 0, setCurrentItem below moves to another
        // page, and onPageSelected rewrites the counter.
        tvNum.setText("1/"+picList.size());
        viewPager.setCurrentItem(index);
    }

    @Override
    public void initBar() {

    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp);
        tvNum = findViewById(R.id.tv_num);
    }

    @Override
    public void initData() {
        // Unchecked cast of the serialized extra back to a list of Food entries.
        picList = (List) getIntent().getSerializableExtra("picList");
        index = getIntent().getIntExtra("index", 0);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * Fades in a photo only on its first successful load; later loads of the same URI, such as
     * when revisiting a page, show it without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the URIs already seen are shared by every listener of this class in the
         * process and outlive the activity; the synchronized wrapper guards concurrent access.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so the URI is neither animated nor recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                if (firstDisplay) {
                    // 500 ms fade, after which the URI is recorded so it is not faded again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedImageUris.add(imageUri);
                }
            }
        }
    }
}
