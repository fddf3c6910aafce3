/*
 * Shows the food diary for one day, split into four meals: breakfast, lunch, extra meal and
 * supper. On creation it reads a date and a title from the launching intent, binds each meal's
 * food ListView, photo strip and label, and posts one request for that date. On success each
 * meal's rows are copied from the parsed response into a raw list and then turned into display
 * entities for that meal's list adapter. A comma-separated URL string fills the meal's photo
 * strip. Each list is then sized to the measured height of all its rows. initBar must run before
 * initData, because the request sends the date that initBar stores.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.HorizontalListView;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDiaryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 饮食日记某日详情
 */

public class FoodDiaryDayDetailsActivity extends RootActivity implements PageRuler {

    /**
     * Read from the "date" intent extra in initBar and sent as entryTime; it is null when the
     * extra is absent.
     */
    private String date;
    /**
     * The four m*List fields hold the server's raw rows per meal; each is cleared before it is
     * refilled in onSuccess.
     */
    private List<FoodDiaryDiaryResponse.Data.DataBean> mBList;//早餐列表
    private List<FoodDiaryDiaryResponse.Data.DataBean> mLList;//午餐列表
    private List<FoodDiaryDiaryResponse.Data.DataBean> mAList;//加餐列表
    private List<FoodDiaryDiaryResponse.Data.DataBean> mSList;//晚餐列表
    /**
     * Each list adapter is built once, on the first success, around its entity list, so later
     * updates must change that same list object rather than replace it.
     */
    private FoodDiaryDiaryLvAdapter breakfastAdapter;
    private FoodDiaryDiaryLvAdapter lunchAdapter;
    private FoodDiaryDiaryLvAdapter addMealAdapter;
    private FoodDiaryDiaryLvAdapter supperAdapter;

    private ListView breakfastLv;
    private ListView lunchLv;
    private ListView addMealLv;
    private ListView supperLv;
    private ScrollView firstPage;
    private ScrollView secondPage;
    private TextView zaoTv;
    private TextView wuTv;
    private TextView jiaTv;
    private TextView wanTv;

    private FoodDiaryDiaryResponse response;
    /**
     * Display rows converted from the raw rows; created empty in initData and filled in onSuccess,
     * and the list adapters read from these same instances.
     */
    private ArrayList<FoodListResponse.DataBean> entityBList;
    private ArrayList<FoodListResponse.DataBean> entityLList;
    private ArrayList<FoodListResponse.DataBean> entityAList;
    private ArrayList<FoodListResponse.DataBean> entitySList;
    /**
     * A photo adapter is created only the first time its meal has a non-empty URL string; while it
     * is non-null the photo block is skipped, so the photo list is set only once.
     */
    private FoodPhotohLAdapter breakfastHLAdapter;
    private FoodPhotohLAdapter lunchHLAdapter;
    private FoodPhotohLAdapter addMealHLAdapter;
    private FoodPhotohLAdapter supperHLAdapter;
    private HorizontalListView breakfastHlv;
    private HorizontalListView lunchHlv;
    private HorizontalListView addMealHlv;
    private HorizontalListView supperHlv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题bar的快捷方式
        setContentView(R.layout.activity_food_diary_day_details);
        super.onCreate(savedInstanceState);
        // The order matters: initBar stores the date, initView binds the views the callback writes
        // to, and only then does initData start the request.
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        // getStringExtra returns null when the key is missing; the null is then sent as entryTime.
        date = this.getIntent().getStringExtra("date");
        String title = this.getIntent().getStringExtra("title");
        nvSetTitle(title);
    }

    @Override
    public void initView() {
        // Each cast must match the widget type in the layout, or findViewById's result throws
        // ClassCastException here.
        firstPage = (ScrollView) findViewById(R.id.fragment_food_diary_first);
        breakfastLv = (ListView) findViewById(R.id.fm_food_diary_lv);
        lunchLv = (ListView) findViewById(R.id.fm_food_diary_lv2);
        addMealLv = (ListView) findViewById(R.id.fm_food_diary_lv3);
        supperLv = (ListView) findViewById(R.id.fm_food_diary_lv4);

        breakfastHlv = (HorizontalListView) findViewById(R.id.fm_food_diary_hlv);
        lunchHlv = (HorizontalListView) findViewById(R.id.fm_food_diary_hlv2);
        addMealHlv = (HorizontalListView) findViewById(R.id.fm_food_diary_hlv3);
        supperHlv = (HorizontalListView) findViewById(R.id.fm_food_diary_hlv4);

        zaoTv = (TextView) findViewById(R.id.food_diary_zao_tv);
        wuTv = (TextView) findViewById(R.id.food_diary_wu_tv);
        jiaTv = (TextView) findViewById(R.id.food_diary_jia_tv);
        wanTv = (TextView) findViewById(R.id.food_diary_wan_tv);
    }

    @Override
    public void initData() {
        // These lists must exist before sendRequest, because the callback adds to them and the
        // adapters keep references to them.
        mBList = new ArrayList<>();
        mLList = new ArrayList<>();
        mAList = new ArrayList<>();
        mSList = new ArrayList<>();

        entityBList = new ArrayList<>();
        entityLList = new ArrayList<>();
        entityAList = new ArrayList<>();
        entitySList = new ArrayList<>();
        sendRequest();
    }

    /**
     * Required by PageRuler; neither saveData nor flushPage does anything on this screen.
     */
    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }
    /**
     * The request carries the user code from shared preferences, the stored date as entryTime and
     * ifMapData=true. APIUtils.getParams builds the final parameters with the method name, and the
     * post goes to URL_MAIN with the saved user token.
     */
    public void sendRequest() {
        CommonDataSharedPrefes csp = new CommonDataSharedPrefes(context);
        String methodName = "hrms.userDiet.foodDiaryUrecipe";
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", csp.getUserCode());
        map.put("entryTime", date);
        map.put("ifMapData", true);
        Map<String,String> params = APIUtils.getParams(context, methodName, map);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, csp.getUserToken(), this, params, new VolleyInterface(context) {
            // Left empty, so a network error leaves every list empty and shows no message.
            @Override
            public void onError(VolleyError volleyError) {

            }

            @Override
            public void onSuccess(String userToken) {
                // The callback parameter holds the response body string, which is logged and then
                // parsed.
                Log.i("tag", "onSuccess: "+userToken);
                // fastjson maps the body onto FoodDiaryDiaryResponse; the result is kept in the
                // field as well as used below.
                response = JSON.parseObject(userToken,FoodDiaryDiaryResponse.class);
                if(response != null && response.isSuccess()) {
                    mBList.clear();
                    // Precondition: the data must contain a breakfast group with a data list; if
                    // either is null, the chained getters or addAll throw.
                    mBList.addAll(response.getData().getBreakfast().getBreakfastData());
                    for (int i = 0; i < mBList.size(); i++) {
                        // Weight and energy go through Float.valueOf and then intValue, which
                        // truncates toward zero: a weight of 150.7 becomes 150 and 98.9 kcal
                        // becomes 98.
                        entityBList.add(new FoodListResponse.DataBean(mBList.get(i).getNewCode(), Float.valueOf(mBList.get(i).getNewWeight()).intValue(), mBList.get(i).getNewName(), Float.valueOf(mBList.get(i).getEnergyKcal()).intValue()));
                    }

                    if(breakfastAdapter == null) {
                        breakfastAdapter = new FoodDiaryDiaryLvAdapter(entityBList, context);
                    }
                    // The first success attaches the adapter; any later success only notifies it,
                    // because the adapter already holds entityBList.
                    if(breakfastLv.getAdapter() == null) {
                        breakfastLv.setAdapter(breakfastAdapter);
                    } else {
                        breakfastAdapter.notifyDataSetChanged();
                    }
                    String breakfastUrl = response.getData().getBreakfast().getBreakfastUrl();
                    // An empty URL string means the meal has no photos, so the strip gets no
                    // adapter and its height is not touched. A null URL would throw on equals.
                    if(!breakfastUrl.equals("") && breakfastHLAdapter == null) {
                        breakfastHLAdapter = new FoodPhotohLAdapter(context);
                        breakfastHLAdapter.setPhotoList(getPhotoList(breakfastUrl));
                        if(breakfastHlv.getAdapter() == null) {
                            breakfastHlv.setAdapter(breakfastHLAdapter);
                        } else {
                            breakfastHLAdapter.notifyDataSetChanged();
                        }
                        // This runs after the adapter is attached, because setHListViewHeight
                        // measures through getAdapter.
                        setHListViewHeight(breakfastHlv);
                    }

                    // This must also follow setAdapter; with no adapter the height helper returns
                    // without changing anything.
                    setListViewHeight(breakfastLv);

                    // Lunch repeats the breakfast steps with its own raw list, entity list,
                    // adapters and views.
                    mLList.clear();
                    mLList.addAll(response.getData().getLunch().getLunchData());
                    for (int i = 0; i < mLList.size(); i++) {
                        entityLList.add(new FoodListResponse.DataBean(mLList.get(i).getNewCode(), Float.valueOf(mLList.get(i).getNewWeight()).intValue(), mLList.get(i).getNewName(), Float.valueOf(mLList.get(i).getEnergyKcal()).intValue()));
                    }
                    if(lunchAdapter == null) {
                        lunchAdapter = new FoodDiaryDiaryLvAdapter(entityLList, context);
                    }
                    if(lunchLv.getAdapter() == null) {
                        lunchLv.setAdapter(lunchAdapter);
                    } else {
                        lunchAdapter.notifyDataSetChanged();
                    }
                    String lunchUrl = response.getData().getLunch().getLunchUrl();
                    if(!lunchUrl.equals("") && lunchHLAdapter == null) {
                        lunchHLAdapter = new FoodPhotohLAdapter(context);
                        lunchHLAdapter.setPhotoList(getPhotoList(lunchUrl));
                        if(lunchHlv.getAdapter() == null) {
                            lunchHlv.setAdapter(lunchHLAdapter);
                        } else {
                            lunchHLAdapter.notifyDataSetChanged();
                        }
                        setHListViewHeight(lunchHlv);
                    }
                    setListViewHeight(lunchLv);

                    // The extra meal follows the same pattern, reading the addmeal group of the
                    // response.
                    mAList.clear();
                    mAList.addAll(response.getData().getAddmeal().getAddmealData());
                    for (int i = 0; i < mAList.size(); i++) {
                        entityAList.add(new FoodListResponse.DataBean(mAList.get(i).getNewCode(), Float.valueOf(mAList.get(i).getNewWeight()).intValue(), mAList.get(i).getNewName(), Float.valueOf(mAList.get(i).getEnergyKcal()).intValue()));
                    }
                    if(addMealAdapter == null) {
                        addMealAdapter = new FoodDiaryDiaryLvAdapter(entityAList, context);
                    }
                    if(addMealLv.getAdapter() == null) {
                        addMealLv.setAdapter(addMealAdapter);
                    } else {
                        addMealAdapter.notifyDataSetChanged();
                    }

                    String addmealUrl = response.getData().getAddmeal().getAddmealUrl();
                    if(!addmealUrl.equals("") && addMealHLAdapter == null) {
                        addMealHLAdapter = new FoodPhotohLAdapter(context);
                        addMealHLAdapter.setPhotoList(getPhotoList(addmealUrl));
                        if(addMealHlv.getAdapter() == null) {
                            addMealHlv.setAdapter(addMealHLAdapter);
                        } else {
                            addMealHLAdapter.notifyDataSetChanged();
                        }
                        setHListViewHeight(addMealHlv);
                    }
                    setListViewHeight(addMealLv);

                    // Supper is the last group handled the same way; a missing supper group throws
                    // just like a missing breakfast group.
                    mSList.clear();
                    mSList.addAll(response.getData().getSupper().getSupperData());
                    for (int i = 0; i < mSList.size(); i++) {
                        entitySList.add(new FoodListResponse.DataBean(mSList.get(i).getNewCode(), Float.valueOf(mSList.get(i).getNewWeight()).intValue(), mSList.get(i).getNewName(), Float.valueOf(mSList.get(i).getEnergyKcal()).intValue()));
                    }
                    if(supperAdapter == null) {
                        supperAdapter = new FoodDiaryDiaryLvAdapter(entitySList, context);
                    }
                    if(supperLv.getAdapter() == null) {
                        supperLv.setAdapter(supperAdapter);
                    } else {
                        supperAdapter.notifyDataSetChanged();
                    }

                    String supperUrl = response.getData().getSupper().getSupperUrl();
                    if(!supperUrl.equals("") && supperHLAdapter == null) {
                        supperHLAdapter = new FoodPhotohLAdapter(context);
                        supperHLAdapter.setPhotoList(getPhotoList(supperUrl));
                        if(supperHlv.getAdapter() == null) {
                            supperHlv.setAdapter(supperHLAdapter);
                        } else {
                            supperHLAdapter.notifyDataSetChanged();
                        }
                        setHListViewHeight(supperHlv);
                    }
                    setListViewHeight(supperLv);

                } else {
                    // The failure branch reads the code from response only when parsing returned
                    // something; a null body shows the generic toast. The code "000004" ends the
                    // session and logs the user out; any other failure shows a generic toast.
                    if(response != null && "000004".equals(response.getCode())) {
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                    }
                }
            }
        });
    }

    /**
     * The URL string is split on commas, so "a.jpg,b.jpg" gives two entries and the trailing empty
     * piece of "a.jpg," is dropped. The returned list is fixed-size, so adding to it throws
     * UnsupportedOperationException.
     */
    private List<String> getPhotoList(String url) {
        String[] urls = url.split(",");
        List<String> asList = Arrays.asList(urls);
        return asList;
    }

    /**
     * 动态设置ListView高度
     * @param mListView
     */
    private void setListViewHeight(ListView mListView) {
        // A null list or a list without an adapter is left as it is.
        if (mListView != null) {
            ListAdapter listAdapter = mListView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    // Passing null as convertView makes the adapter build a fresh row for each
                    // index, so every row is measured at its own content.
                    View listItem = listAdapter.getView(i, null, mListView);
                    // measure(0, 0) uses UNSPECIFIED in both directions, so each row reports its
                    // natural height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                // Dividers are counted only between rows: for 3 rows of 60px with a 2px divider
                // the height is 180 + 2*2 = 184. With 0 rows no divider is counted, so the height
                // is 0.
                params.height = (totalHeight
                        + (mListView.getDividerHeight() * Math.max(0, listAdapter
                        .getCount() - 1)));
                mListView.setLayoutParams(params);
            }
        }
    }

    /**
     * The strip's height is set to the measured height of its first item, which assumes every
     * photo item is the same height. With no adapter, no items or a null first view, childHeight
     * stays 0 and the strip collapses to zero height.
     */
    private void setHListViewHeight(HorizontalListView mHorizontalListView) {
        if (mHorizontalListView != null) {
            ListAdapter listAdapter = mHorizontalListView.getAdapter();
            int childHeight = 0;
            if (listAdapter != null && listAdapter.getCount() != 0) {
                View listItem = listAdapter.getView(0, null, mHorizontalListView);
                if(listItem!=null){
                    listItem.measure(0,0);
                    childHeight=listItem.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = mHorizontalListView.getLayoutParams();
            params.height = childHeight;
            mHorizontalListView.setLayoutParams(params);
        }
    }

}
