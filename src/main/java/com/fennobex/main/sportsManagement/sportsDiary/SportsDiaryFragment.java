/*
 * Builds a two-tab pager for life activities and sports, then asks the server for today's sport
 * calorie data. Both pages are LifeOptionsFragment instances, told apart only by their "diaryType"
 * argument. onCreateView calls initView, initData and saveData in that order: initData uses the
 * tab and pager views that initView looks up, and the request needs the context that initData
 * stores. A successful reply empties the local SportsDiaryDb table and posts the parsed response
 * on EventBus. Code "000004" logs the user out, and any other failure shows a system-error toast.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.SportsDiaryDb;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DestinyUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryLifeResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 运动日记
 */
@Deprecated
public class SportsDiaryFragment extends Fragment {
    private Context mContext;
    /**
     * Pages in tab order: index 0 is the life page and index 1 the sport page, matching mTitleList
     * index for index.
     */
    private List<Fragment> mFragmentList;//选项卡Fragment
    private List<Fragment> mSecondFragmentList;//选项卡Fragment

    //生活活动 or 运动
    private LifeTimeFragment lifeTimeFragment;
    private LifeTimeFragment sportsTimeFragment;
    private LifeOptionsFragment lifeOptionsFragment;
    private LifeOptionsFragment sportsFragment;

    private LayoutInflater inflater;
    private View lifeContainer;

    private TabLayout tab;

    /**
     * Titles at the same indices as mFragmentList; both lists go to the pager adapter together.
     */
    private List<String> mTitleList; //选项卡标题
    private SportDiaryLifeVpAdapter adapter;

    private ViewPager viewPager;

    private View[] views = new View[2];
    private TextView submit_tv;
    private String data;
    private static SportsDiaryFragment instance;
    private SportsDiaryDb sdDb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("tag", "SportsDiaryFragment ");
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container itself.
        View view = inflater.inflate(R.layout.fragment_sports_diary, container, false);


        initView(view);
        initData();
        saveData();


        return view;
    }


    public void initView(View view) {
        tab = (TabLayout)view.findViewById(R.id.sports_diary_tab);
        viewPager = (ViewPager)view.findViewById(R.id.sports_diary_vp);
    }

    public void initData() {
        // The host activity serves as context for the pager adapter, refreshUI's dp conversions
        // and the request, so initData must run before any of them.
        mContext = getActivity();
        //初始化两个Fragment集合
        mFragmentList = new ArrayList<>();
        mSecondFragmentList = new ArrayList<>();


        mTitleList = new ArrayList<>();//页卡标题集合
        mTitleList.add("生活活动");
        mTitleList.add("运动");


        //生活活动
        lifeOptionsFragment = new LifeOptionsFragment();
        Bundle b1 = new Bundle();
        // Each page reads its kind from this argument; the sport page below gets "sport" under the
        // same key.
        b1.putString("diaryType","life");
        lifeOptionsFragment.setArguments(b1);

        mFragmentList.add(lifeOptionsFragment);

        //运动
        sportsFragment = new LifeOptionsFragment();
        Bundle b2 = new Bundle();
        b2.putString("diaryType", "sport");

        sportsFragment.setArguments(b2);
        mFragmentList.add(sportsFragment);

        //添加选项卡
        tab.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below clears these tabs and rebuilds them from the adapter's page
        // titles.
        tab.addTab(tab.newTab().setText(mTitleList.get(0)));
        tab.addTab(tab.newTab().setText(mTitleList.get(1)));

        adapter = new SportDiaryLifeVpAdapter(getChildFragmentManager(), mContext, mFragmentList, mTitleList);
        viewPager.setAdapter(adapter);
        // ViewPager raises any limit below 1 to 1, so the page next to the current one is still
        // created ahead of time.
        viewPager.setOffscreenPageLimit(0);
        //设置 TabLayout
        tab.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so the tab views it resizes are the final ones.
        refreshUI();

    }


    /**
     * 通过反射调整 tabLayout 中各选项卡的尺寸和边距
     */
    private void refreshUI() {
        Class<?> tabLayout = tab.getClass();
        Field tabStrip = null;
        try {
            // "mTabStrip" is a private field of the support TabLayout that holds the tab views; if
            // it is absent, the exception is caught below and the tabs keep their stock size.
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);

            LinearLayout llTab = null;
            llTab = (LinearLayout)tabStrip.get(tab);

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)DestinyUtils.dp2px(mContext, 60),
                        (int)DestinyUtils.dp2px(mContext, 20), 1);
                // setMarginStart and setMarginEnd exist only from API 17; on older devices each
                // tab keeps the size and weight but gets no margins or centring.
                if (Build.VERSION.SDK_INT >= 17) {
                    params.setMarginStart((int)DestinyUtils.dp2px(mContext, 60));
                    params.setMarginEnd((int)DestinyUtils.dp2px(mContext, 60));
                    params.gravity = Gravity.CENTER;
                }

                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void saveData() {
        Log.i("tag", "saveData: ");
        sendRequest();

    }


    private void sendRequest() {
        Log.i("tag", "sendRequest: ");
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(mContext);

        String userCode = prefes.getUserCode();
        String userToken = prefes.getUserToken();

        Map<String, Object> params = new HashMap<>();


        params.put("userCode", userCode);
        // diaryTime is today's date, so the server returns only the current day's figures.
        params.put("diaryTime", AppTools.getCurrentDate());



        Map<String, String> param = APIUtils.getParams(mContext, "hrms.userSport.getSportKcal", params);

        VolleyRequest.postStringRegister(mContext, UrlConstants.URL_MAIN, userToken, this, param, new VolleyInterface(mContext) {
            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                SportsDiaryLifeResponse  sportsDiaryLifeResponse = JSON.parseObject(result,SportsDiaryLifeResponse.class);
                if (sportsDiaryLifeResponse.isSuccess()){
                    // The local diary table is cleared only when the day's data arrives; an
                    // error reply keeps the rows saved earlier.
                    sdDb = SportsDiaryDb.getInstance();
                    sdDb.delete(null,null);
                    // A plain post, not a sticky one, reaches only subscribers registered at this
                    // moment; a page that registers later misses this response.
                    EventBus.getDefault().post(sportsDiaryLifeResponse);

                }else if("000004".equals(sportsDiaryLifeResponse.getCode())){
                    // "000004" is the one code that ends the session instead of showing an error.
                    UserUtils.logout(mContext);
                }else {
                    ToastUtils.showToast(mContext, getResources().getString(R.string.error_system));
                }


            }

            // Network errors are ignored here: no toast is shown and the local table is left as it
            // was.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }


}
