/*
 * Shows the diary entry page: a two-tab ViewPager of LifeTimeFragment pages, one with diaryType
 * "life" and one with "sport", and collects what the user enters on them. On creation it fetches
 * the user's BMI and weight into the static UserData fields, which the row adapters use to compute
 * calories. Rows report their sport id, time, calories and per-unit kcal through local broadcasts
 * with action sportDiaryData, and the inner receiver keeps one SportsDiaryEntity per sport id in
 * mList. When the host activity's confirm button calls sendRequestSaveDiary, the entries are
 * written to the local diary database, summed and posted to the server. A successful save closes
 * the activity.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.BMIResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryEntity;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br/>类描述:运动日记子页面:</br>
 * <br/>1、显示生活活动、体育活动。
 * <br/>2、可以计算每种运动消耗的卡路里和最终卡路里。
 * <br/>3、可选择保存运动日记。
 * 功能详细描述:此类已废弃</br>
 */
@Deprecated
public class SportsDiarySecondFragment extends Fragment{
    private View[] views = new View[2];
    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private List<Fragment> mSecondFragmentList;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private TabLayout tab;
    private SportDiaryLifeVpAdapter adapter;
    private View lifeContainer;
    private LifeOptionsFragment lifeOptionsFragment, sportsFragment;
    private LifeTimeFragment lifeTimeFragment, sportsTimeFragment;
    /**
     * Registered in initData and unregistered in onDestroy through the same LocalBroadcastManager.
     * It is the only writer of mList.
     */
    private SportsDiaryDataBroadCastReceiver receiver;
    private SportsDiaryDb sDb;
    /**
     * Reused across saves and emptied before each diaryDetails string is built.
     */
    private StringBuffer sb;
    private TextView submit_tv;
    /**
     * Sum of every entry's tenergy, rebuilt from zero on each save.
     */
    private double tenergyTotal;
    /**
     * Holds the latest values per sport id. An entry stays in the list even when its time is "0".
     */
    private List<SportsDiaryEntity> mList = new ArrayList<>();
    /**
     * The hosting activity, captured in initData. It is used for broadcasts, preferences and
     * toasts, and is finished after a successful save.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView finds the tab and pager that initData configures, and
        // saveData then starts the BMI request.
        View v = inflater.inflate(R.layout.fragment_sports_diary, container, false);
        initView(v);
        initData();
        saveData();
        return v;
    }

    public void initView(View v) {
        tab = (TabLayout) v.findViewById(R.id.sports_diary_tab);
        viewPager = (ViewPager) v.findViewById(R.id.sports_diary_vp);
    }

    /**
     * The receiver is registered before the pager adapter is set, so it is already listening when
     * the pages and their lists are created.
     */
    public void initData() {
        mContext = getActivity();
        sDb = SportsDiaryDb.getInstance();
        receiver = new SportsDiaryDataBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sportDiaryData");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        sb = new StringBuffer();
        mFragmentList = new ArrayList<>();
        mSecondFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mTitleList.add("生活活动");
        mTitleList.add("运动");
        // The diaryType argument is what tells the two LifeTimeFragment pages apart.
        Bundle b1 = new Bundle();
        b1.putString("diaryType", "life");
        Bundle b2 = new Bundle();
        b2.putString("diaryType", "sport");
        lifeTimeFragment = new LifeTimeFragment();
        lifeTimeFragment.setArguments(b1);
        mSecondFragmentList.add(lifeTimeFragment);
        sportsTimeFragment = new LifeTimeFragment();
        sportsTimeFragment.setArguments(b2);
        mSecondFragmentList.add(sportsTimeFragment);
        tab.setTabMode(TabLayout.MODE_FIXED);
        tab.addTab(tab.newTab().setText(mTitleList.get(0)));
        tab.addTab(tab.newTab().setText(mTitleList.get(1)));
        // Using the child fragment manager ties the page fragments' lifecycle to this fragment
        // rather than to the activity.
        adapter = new SportDiaryLifeVpAdapter(getChildFragmentManager(), mContext, mSecondFragmentList, mTitleList);
        viewPager.setAdapter(adapter);
        // A limit of 3 is more than the two pages, so neither page is torn down when swiping
        // between them.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager clears the two tabs added above and rebuilds the tabs from the pager
        // adapter.
        tab.setupWithViewPager(viewPager);
        refreshUI();
    }

    /**
     * Reflectively reads TabLayout's private mTabStrip and gives each tab view no padding, a size
     * of 60dp by 20dp and a weight of 1. From API 17 it also sets centred gravity and 60dp start
     * and end margins. Any failure is printed, and the tabs keep their default layout.
     */
    private void refreshUI() {
        Class<?> tabClass = tab.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabClass.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);
            LinearLayout ll_tab = null;

            ll_tab = (LinearLayout) tabStrip.get(tab);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.
                        LayoutParams((int) DestinyUtils.dp2px(mContext,60), (int) DestinyUtils.dp2px(mContext,20),1);
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    params.setMarginStart((int) DestinyUtils.dp2px(mContext, 60));
                    params.setMarginEnd((int) DestinyUtils.dp2px(mContext, 60));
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
        sendRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the instance registered in initData. LocalBroadcastManager would otherwise
        // keep holding the receiver, and with it this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * Posts the user code, without APIUtils.getParams, to URL_USER_BMI. On success the returned
     * bmi and weight go into the static UserData fields, where the row adapters read the weight
     * for calorie figures. Code "000004" logs the user out, and other failures show the
     * system-error toast. Until this succeeds, UserData keeps whatever weight it held before.
     */
    private void sendRequest() {
        CommonDataSharedPrefes preferes = new CommonDataSharedPrefes(mContext);
        String mUserCode = preferes.getUserCode();
        String mToken = preferes.getUserToken();
        Map<String, String> map = new HashMap<>();
        map.put("userCode", mUserCode);
        VolleyRequest.postStringRegister(mContext, UrlConstants.URL_USER_BMI, mToken, this, map, new VolleyInterface(mContext) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("tag", "onSuccess222: " + response);
                BMIResponse bmiResponse = JSON.parseObject(response, BMIResponse.class);
                if (bmiResponse.isSuccess()) {
                    double newestbmi = bmiResponse.getData().getBmi();
                    double userweight = bmiResponse.getData().getWeight();
                    UserData.newestbmi = newestbmi;
                    UserData.userweight = userweight;
                } else {
                    if ("000004".equals(bmiResponse.getCode())) {
                        //无法获取登录信息，重新登录进行退出操作
                        UserUtils.logout(mContext);
                    } else {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.error_system));
                    }
                }
            }
        });
    }

    /**
     * 保存运动日记计算消耗的总能量
     */
    public void sendRequestSaveDiary() {
        // Nothing is sent while no row has reported; the user is prompted instead.
        if(mList.size() != 0 && mList != null){
            // 每次提交重新累计，避免重复提交时数据叠加
            tenergyTotal = 0;
            sb.setLength(0);
            for (int i = 0; i < mList.size(); i++) {
                SportsDiaryEntity sde = mList.get(i);
                ContentValues values = new ContentValues();
                values.put("sport_time",mList.get(i).getSportsTime());
                values.put("kcal",mList.get(i).getKcal());
                // Updates the local diary row whose sport_id matches, storing the entry's time and
                // per-unit kcal. This is an update, so a sport with no existing row is not written
                // locally.
                sDb.update(null,values,"sport_id='"+mList.get(i).getSprotId()+"'",null);
                // tenergy holds the formatted calorie string the row sent, so it is parsed back to
                // a number here.
                tenergyTotal += Double.valueOf(sde.getTenergy());
                // Builds one line per entry in the form id=calories=time. Example: entries (3,
                // "120.5", "30") and (7, "45.0", "15") give diaryDetails "3=120.5=30\n7=45.0=15\n"
                // and a total of 165.5, which is sent as tenergy "165.50".
                sb.append(sde.getSprotId() + "=" + sde.getTenergy() + "=" + sde.getSportsTime() + "\n");
            }
            CommonDataSharedPrefes preferes = new CommonDataSharedPrefes(mContext);
            String mUserCode = preferes.getUserCode();
            String mToken = preferes.getUserToken();
            Map<String, Object> map = new HashMap<>();
            map.put("userCode", mUserCode);
            map.put("diaryTime", AppTools.getCurrentDate());
            // This is the weight that sendRequest stored from the BMI response.
            map.put("weight", UserData.userweight);
            // Formatted to two decimals using the default locale.
            map.put("tenergy", String.format("%.2f", tenergyTotal));
            map.put("diaryDetails", sb.toString());
            Map<String, String> parms = APIUtils.getParams(mContext, "hrms.userSport.saveSportDiary", map);
            VolleyRequest.postStringRegister(mContext, UrlConstants.URL_MAIN, mToken, this, parms, new VolleyInterface(mContext) {
                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("tag", "onSuccess222: " + response);
                    RootResponse rootResponse = JSON.parseObject(response, RootResponse.class);
                    if (rootResponse.isSuccess()) {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.operation_success));
                        // A successful save returns RESULT_OK to the caller and closes the hosting
                        // activity (mContext, which stays set once the fragment has left it).
                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                        ((Activity) mContext).finish();
                    } else {
                        if ("000004".equals(rootResponse.getCode())) {
                            //无法获取登录信息，重新登录进行退出操作
                            UserUtils.logout(mContext);
                        } else {
                            ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.error_system));
                        }
                    }
                }
            });
        }else {
            ToastUtils.showToast(mContext,"请至少选择一项");
        }
    }

    /**
     * 内部类，接收列表项发出的运动数据广播
     */
    class SportsDiaryDataBroadCastReceiver extends BroadcastReceiver {
        /**
         * Upserts by sport id. An existing entry has its calories, time and kcal replaced, so
         * repeated broadcasts from redrawn rows never create duplicates, and an unknown id appends
         * a new entry. A missing or empty time becomes "0", a missing id becomes 0 and a missing
         * kcal becomes 0.0.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String sportsTime = intent.getStringExtra("sportsTime");
            if (sportsTime == null || "".equals(sportsTime)) {
                sportsTime = "0";
            }
            String tenergy = intent.getStringExtra("tenergy");
            int sportId = intent.getIntExtra("sportId", 0);
            double kcal = intent.getDoubleExtra("sportKcal", 0.0);
            for (int i = 0; i < mList.size(); i++) {
                if(mList.get(i).getSprotId() == sportId){
                    mList.get(i).setTenergy(tenergy);
                    mList.get(i).setSportsTime(sportsTime);
                    mList.get(i).setKcal(kcal);
                    return;
                }
            }
            SportsDiaryEntity sre = new SportsDiaryEntity(sportsTime,tenergy,sportId,kcal);
            mList.add(sre);

        }
    }

}
