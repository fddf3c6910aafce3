/*
 * Supplies a caller-owned list of fragments to a ViewPager page by page, with each tab title taken
 * from a second list at the same index. Both lists are kept by reference and not copied, so later
 * changes to them show up once the pager is told to refresh.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SportDiaryLifeVpAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fm;
    private Context mContext;

    private int currentItem;
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    public SportDiaryLifeVpAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fm = fm;
        mContext = context;
        mFragmentList = fragmentList;
        mTitleList = titleList;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes both lists in step. getCount looks only at the fragment list, so
        // the title list needs at least as many entries, or getPageTitle fails for the last pages.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * 获取页title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }


    /**
     * 重写此方法，返回 POSITION_NONE, 强制view 重画，就会重新调用getItem()
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
