/*
 * Hosts the two news feeds as pages of a ViewPager, each with a tab label. initView creates the
 * company fragment at index 0 and the effect fragment at index 1. onCreate then attaches a
 * FragmentPagerAdapter over that list. A swipe calls selectViewpapger and a tap on a label calls
 * onClick; each sets currentPosition and colours the chosen label green and the other black.
 * initView must run before the adapter is built, because it fills mFragments and finds the
 * ViewPager.
 */
package com.fennobex.main.newsReport.newsHome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.widget.CustomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页面主界面
 */
public class NewsMainActivity extends FragmentActivity implements View.OnClickListener, PageRuler {

    // 成员变量
    private int currentPosition;// 界面选择Fragment
    private ViewPager mViewPager;
    /**
     * The list order fixes the page indices: 0 is company and 1 is effect. The adapter, onClick
     * and selectViewpapger all assume this order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private Context mContext;
    private FragmentPagerAdapter mAdapter;
    private CustomImageView civLeft;// 返回
    private TextView tvCompany;
    private TextView tvEffect;

    protected void onCreate(Bundle arg0) {

        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before any content is set, which Android requires.
        super.onCreate(arg0);
        // 初始化
        setContentView(R.layout.activity_news_main);
        mContext = NewsMainActivity.this;
        initView();
        // Starts with the company label highlighted, matching page 0, which is shown first.
        resetTabColors();

        // 状态栏
        AppTools.checkAPI(getWindow());

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The adapter reads mFragments directly, so the list must be complete before
                // setAdapter is called.
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        // A limit of 3 is more than the two pages, so both fragments are created up front and each
        // loads its first page. Each also keeps its loaded list and page counter while the other
        // is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        // Both swipes and setCurrentItem calls that change the page reach onPageSelected.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectViewpapger(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }


    @Override
    public void initBar() {
        // 标题
        View navigationLayout = findViewById(R.id.navigation_layout);
        // Skipped when the inflated layout has no navigation bar.
        if (navigationLayout != null) {
            View civLeft = navigationLayout.findViewById(R.id.navigation_left_button);
            civLeft.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onBackPressed();
                }
            });
            TextView tvTitle = (TextView) navigationLayout.findViewById(R.id.navigation_title_textView);
            tvTitle.setText("新闻");
        }
    }

    @Override
    public void initView() {

        initBar();
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvCompany.setOnClickListener(this);
        tvEffect = (TextView) findViewById(R.id.tv_effect);
        tvEffect.setOnClickListener(this);
        NewsCompanyFragment companyActivity = new NewsCompanyFragment();
        NewsEffectFragment effectFragment = new NewsEffectFragment();
        mFragments.add(companyActivity);
        mFragments.add(effectFragment);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

    }

    /**
     * 重置标签颜色：公司动态为绿色，相关效益为黑色
     */
    protected void resetTabColors() {
        tvCompany.setTextColor(getResources().getColor(R.color.font_green));
        tvEffect.setTextColor(getResources().getColor(R.color.font_black));

    }

    /**
     * 选择页面
     *
     * @param position 界面索引 界面被选择时
     */
    private void selectViewpapger(int position) {
        // resetTabColors first sets company green and effect black. The switch then sets the final
        // colours, and a position other than 0 or 1 keeps that default.
        resetTabColors();
        currentPosition = position;
        switch (position) {

            case 0:
                tvCompany.setTextColor(getResources().getColor(R.color.font_green));
                tvEffect.setTextColor(getResources().getColor(R.color.font_black));
                break;
            case 1:
                tvCompany.setTextColor(getResources().getColor(R.color.font_black));
                tvEffect.setTextColor(getResources().getColor(R.color.font_green));
                break;
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_company:
                mViewPager.setCurrentItem(0);
                // Colours are also set here directly, because setCurrentItem on the page already
                // shown does not fire onPageSelected.
                currentPosition = 0;
                tvCompany.setTextColor(getResources().getColor(R.color.font_green));
                tvEffect.setTextColor(getResources().getColor(R.color.font_black));
                break;
            case R.id.tv_effect:
                mViewPager.setCurrentItem(1);
                currentPosition = 1;
                tvCompany.setTextColor(getResources().getColor(R.color.font_black));
                tvEffect.setTextColor(getResources().getColor(R.color.font_green));
                break;
        }
    }

}
