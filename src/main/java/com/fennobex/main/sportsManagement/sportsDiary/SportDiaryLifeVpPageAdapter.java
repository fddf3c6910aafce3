/*
 * Pages a fixed array of ready-made views in a ViewPager. instantiateItem attaches the view at a
 * position and returns that same view as its key, isViewFromObject matches it by identity, and
 * destroyItem detaches it again.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SportDiaryLifeVpPageAdapter extends PagerAdapter {
    View[] pageViews;
    private final List<String> mTitles;

    public SportDiaryLifeVpPageAdapter(View[] pageViews, List<String> mTitles) {
        this.pageViews = pageViews;
        this.mTitles = mTitles;
    }

    @Override
    public int getCount() {
        // The page count comes only from the array, so mTitles needs at least as many entries.
        return pageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews[position]);
        return pageViews[position];
    }

    /**
     * 获取页title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

}
