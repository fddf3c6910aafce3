/*
 * Shows a user's diary as four meal sections (breakfast, lunch, added meal, supper), each with a
 * vertical food list and a horizontal photo strip. onCreateView binds the views and then calls
 * initData, which allocates the backing lists once and calls sendRequest. Each successful reply
 * clears and refills those lists, attaches or refreshes the adapters, and resizes every list to
 * its content. Tapping a meal label opens FoodDiaryDetailsActivity with that meal's photos and the
 * whole response. A RESULT_OK return calls sendRequest again, reusing the same lists and adapters.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodDiaryDiaryFragment extends Fragment implements View.OnClickListener {
    private Context mContext;

    /**
     * Raw rows from the last successful reply, one list per meal: mBList is filled from breakfast
     * data, mLList from lunch, mAList from added meal and mSList from supper. Each is cleared
     * before it is refilled.
     */
    private List<FoodDiaryDiaryResponse.Data.DataBean> mSList;

    private List<FoodDiaryDiaryResponse.Data.DataBean> mBList;

    private List<FoodDiaryDiaryResponse.Data.DataBean> mLList;

    private List<FoodDiaryDiaryResponse.Data.DataBean> mAList;

    /**
     * Photo URLs for each meal's strip, produced by getPhotoList. Each list goes to its photo
     * adapter once, when that adapter is created, and afterwards its contents are only cleared and
     * refilled.
     */
    private List<String> mHlvSList;

    private List<String> mHlvBList;

    private List<String> mHlvLList;

    private List<String> mHlvAList;

    /**
     * Last parsed reply. It is assigned even when the reply reports failure, and onClick passes it
     * whole to the details screen.
     */
    private FoodDiaryDiaryResponse response;

    private ScrollView firstPage;

    private ScrollView secondPage;

    private TextView wuTv,jiaTv,wanTv,zaoTv;

    /**
     * Adapters are created on the first successful reply and kept in fields, so they outlive a
     * rebuilt view. A new ListView is then given the existing adapter instead of a new one.
     */
    private FoodDiaryDiaryLvAdapter breakfastAdapter,lunchAdapter,addMealAdapter,supperAdapter;

    private FoodPhotohLAdapter breakfastHLAdapter,lunchHLAdapter,addMealHLAdapter,supperHLAdapter;

    private ListView breakfastLv,lunchLv,addMealLv,supperLv;
    private HorizontalListView breakfastHlv,lunchHlv,addMealHlv,supperHlv;

    /**
     * Display rows built from the raw lists, with weight and kcal truncated to int. These are the
     * lists passed to the FoodDiaryDiaryLvAdapter instances.
     */
    private ArrayList<FoodListResponse.DataBean>  entitySList;
    private ArrayList<FoodListResponse.DataBean>  entityBList;
    private ArrayList<FoodListResponse.DataBean>  entityLList;
    private ArrayList<FoodListResponse.DataBean>  entityAList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_food_diary, container, false);
        mContext = getActivity();
        // initView must run first, because the request started by initData writes to the views it
        // binds.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // mBList stands in for all the list fields here. Non-null means this fragment instance has
        // already run initData and only its view was rebuilt, so the existing lists are kept and
        // just a reload is sent.
        if (mBList != null) {
            sendRequest();
            return;
        }
        mBList = new ArrayList<>();
        mLList = new ArrayList<>();
        mAList = new ArrayList<>();
        mSList = new ArrayList<>();
        mHlvBList = new ArrayList<>();
        mHlvAList = new ArrayList<>();
        mHlvLList = new ArrayList<>();
        mHlvSList = new ArrayList<>();

        entityAList = new ArrayList<>();
        entityBList = new ArrayList<>();
        entityLList = new ArrayList<>();
        entitySList = new ArrayList<>();

        sendRequest();
    }

    /**
     * All four labels route to onClick, which tells them apart by view id.
     */
    private void initView(View view) {
        firstPage = (ScrollView) view.findViewById(R.id.fragment_food_diary_first);
        breakfastLv = (ListView) view.findViewById(R.id.fm_food_diary_lv);
        lunchLv = (ListView) view.findViewById(R.id.fm_food_diary_lv2);
        addMealLv = (ListView) view.findViewById(R.id.fm_food_diary_lv3);
        supperLv = (ListView) view.findViewById(R.id.fm_food_diary_lv4);

        breakfastHlv = (HorizontalListView) view.findViewById(R.id.fm_food_diary_hlv);
        lunchHlv = (HorizontalListView) view.findViewById(R.id.fm_food_diary_hlv2);
        addMealHlv = (HorizontalListView) view.findViewById(R.id.fm_food_diary_hlv3);
        supperHlv = (HorizontalListView) view.findViewById(R.id.fm_food_diary_hlv4);

        zaoTv = (TextView) view.findViewById(R.id.food_diary_zao_tv);
        zaoTv.setOnClickListener(this);
        wuTv = (TextView) view.findViewById(R.id.food_diary_wu_tv);
        wuTv.setOnClickListener(this);
        jiaTv = (TextView) view.findViewById(R.id.food_diary_jia_tv);
        jiaTv.setOnClickListener(this);
        wanTv = (TextView) view.findViewById(R.id.food_diary_wan_tv);
        wanTv.setOnClickListener(this);
    }

    /**
     * All UI work happens in the callback, so this can be called repeatedly to reload. initData
     * and onActivityResult both call it, and each call posts the stored user code and token to
     * URL_MAIN.
     */
    public void sendRequest() {
        CommonDataSharedPrefes pres = new CommonDataSharedPrefes(mContext);

        Map<String, Object> paramsJson = new HashMap<>();
        paramsJson.put("userCode", pres.getUserCode());
        paramsJson.put("ifMapData", true);
        Map<String, String> params = APIUtils.getParams(mContext, "hrms.userDiet.foodDiaryUrecipe", paramsJson);
        VolleyRequest.postStringRegister(mContext, UrlConstants.URL_MAIN, pres.getUserToken(),
                this, params, new VolleyInterface(
                        mContext) {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("tag", "onSuccess: "+result);
                        // response is stored before isSuccess is checked, so a failed reply still
                        // leaves it non-null.
                        response = JSON.parseObject(result, FoodDiaryDiaryResponse.class);
                        // A reply that parses to null changes nothing and shows no message.
                        if (response != null) {
                            if (response.isSuccess()) {
                                // Every display and photo list is cleared before any meal is
                                // refilled, so a reload replaces earlier rows rather than
                                // appending to them.
                                entityBList.clear();
                                entityAList.clear();
                                entityLList.clear();
                                entitySList.clear();

                                mHlvAList.clear();
                                mHlvBList.clear();
                                mHlvLList.clear();
                                mHlvSList.clear();

                                // 早餐
                                mBList.clear();
                                mBList.addAll(response.getData().getBreakfast().getBreakfastData());

                                for (int i = 0; i < mBList.size(); i++) {
                                    // Weight and energy arrive as strings; Float.valueOf parses
                                    // them and the int cast truncates toward zero, so "150.8"
                                    // becomes 150 and "-0.5" becomes 0. A null or non-numeric
                                    // string throws out of onSuccess, leaving the later meals
                                    // unfilled.
                                    entityBList.add(new FoodListResponse.DataBean(mBList.get(i).getNewCode(), (int) Float.valueOf
                                            (mBList.get(i).getNewWeight()).floatValue
                                            (), mBList.get(i).getNewName(), (int) Float.valueOf(mBList.get(i).getEnergyKcal()).floatValue
                                            ()));
                                }

                                // Created once around entityBList. Later replies refill that same
                                // field and rely on notifyDataSetChanged.
                                if(breakfastAdapter == null){
                                    breakfastAdapter = new FoodDiaryDiaryLvAdapter(entityBList, mContext);
                                }

                                // After a view rebuild, the new ListView has no adapter even
                                // though breakfastAdapter survives, so the adapter is attached.
                                // Otherwise the list is already bound and only needs a refresh.
                                if(breakfastLv.getAdapter() == null){
                                    breakfastLv.setAdapter(breakfastAdapter);
                                }else{
                                    breakfastAdapter.notifyDataSetChanged();
                                }

                                String breakfastUrl = response.getData().getBreakfast().getBreakfastUrl();
                                mHlvBList.addAll(getPhotoList(breakfastUrl));

                                // setPhotoList is called only here, with mHlvBList. Later replies
                                // change that list's contents, not the reference handed over.
                                if(breakfastHLAdapter == null){
                                    breakfastHLAdapter = new FoodPhotohLAdapter(mContext);
                                    breakfastHLAdapter.setPhotoList(mHlvBList);
                                }

                                if(breakfastHlv.getAdapter() == null ){
                                    breakfastHlv.setAdapter(breakfastHLAdapter);
                                }else{
                                    breakfastHLAdapter.notifyDataSetChanged();
                                }

                                // Both height helpers measure the adapter's current items, so they
                                // must run after the data is refilled and notified. An empty photo
                                // list collapses the strip to 0.
                                setHListViewHeight(breakfastHlv);
                                setListViewHeight(breakfastLv);

                                // 午餐
                                mLList.clear();
                                // Lunch repeats the breakfast steps with its own lists, adapters
                                // and views.
                                mLList.addAll(response.getData().getLunch().getLunchData());

                                for (int i = 0; i < mLList.size(); i++) {
                                    entityLList.add(new FoodListResponse.DataBean(mLList.get(i).getNewCode(), (int) Float.valueOf
                                            (mLList.get(i).getNewWeight()).floatValue
                                            (), mLList.get(i).getNewName(), (int) Float.valueOf(mLList.get(i).getEnergyKcal()).floatValue
                                            ()));
                                }
                                if(lunchAdapter == null){
                                    lunchAdapter = new FoodDiaryDiaryLvAdapter(entityLList, mContext);
                                }

                                if(lunchLv.getAdapter() == null){
                                    lunchLv.setAdapter(lunchAdapter);
                                }else{
                                    lunchAdapter.notifyDataSetChanged();
                                }

                                String lunchUrl = response.getData().getLunch().getLunchUrl();
                                mHlvLList.addAll(getPhotoList(lunchUrl));

                                if(lunchHLAdapter == null){
                                    lunchHLAdapter = new FoodPhotohLAdapter(mContext);
                                    lunchHLAdapter.setPhotoList(mHlvLList);
                                }

                                if(lunchHlv.getAdapter()==null ){
                                    lunchHlv.setAdapter(lunchHLAdapter);
                                }else{
                                    lunchHLAdapter.notifyDataSetChanged();
                                }

                                setHListViewHeight(lunchHlv);
                                setListViewHeight(lunchLv);

                                // 加餐
                                mAList.clear();
                                // The added-meal section follows the same steps, except for how
                                // its photo strip is attached.
                                mAList.addAll(response.getData().getAddmeal().getAddmealData());

                                for (int i = 0; i < mAList.size(); i++) {
                                    entityAList.add(new FoodListResponse.DataBean(mAList.get(i).getNewCode(), (int) Float.valueOf
                                            (mAList.get(i).getNewWeight()).floatValue
                                            (), mAList.get(i).getNewName(), (int) Float.valueOf(mAList.get(i).getEnergyKcal()).floatValue
                                            ()));
                                }
                                if(addMealAdapter == null){
                                    addMealAdapter = new FoodDiaryDiaryLvAdapter(entityAList, mContext);
                                }

                                if(addMealLv.getAdapter() == null){
                                    addMealLv.setAdapter(addMealAdapter);
                                }else {
                                    addMealAdapter.notifyDataSetChanged();
                                }

                                String addmealUrl = response.getData().getAddmeal().getAddmealUrl();
                                mHlvAList.addAll(getPhotoList(addmealUrl));

                                if(addMealHLAdapter == null){
                                    addMealHLAdapter = new FoodPhotohLAdapter(mContext);
                                    addMealHLAdapter.setPhotoList(mHlvAList);
                                }

                                // Unlike the other meals, this strip is attached only when the URL
                                // string is not empty. An empty string with no adapter yet takes
                                // the else branch, which notifies an unbound adapter.
                                // setHListViewHeight then finds no adapter and sets the height to
                                // 0.
                                if(addMealHlv.getAdapter() == null && !"".equals(addmealUrl)){
                                    addMealHlv.setAdapter(addMealHLAdapter);
                                }else{
                                    addMealHLAdapter.notifyDataSetChanged();
                                }

                                setHListViewHeight(addMealHlv);
                                setListViewHeight(addMealLv);

                                // 晚餐
                                mSList.clear();
                                // Supper is handled last, so once supperHLAdapter exists, all four
                                // photo adapters do too; onClick relies on this.
                                mSList.addAll(response.getData().getSupper().getSupperData());

                                for (int i = 0; i < mSList.size(); i++) {
                                    entitySList.add(new FoodListResponse.DataBean(mSList.get(i).getNewCode(), (int) Float.valueOf
                                            (mSList.get(i).getNewWeight()).floatValue
                                            (), mSList.get(i).getNewName(), (int) Float.valueOf(mSList.get(i).getEnergyKcal()).floatValue
                                            ()));
                                }

                                if(supperAdapter == null){
                                    supperAdapter = new FoodDiaryDiaryLvAdapter(entitySList, mContext);
                                }

                                if(supperLv.getAdapter() == null){
                                    supperLv.setAdapter(supperAdapter);
                                }else {
                                    supperAdapter.notifyDataSetChanged();
                                }

                                String supperUrl = response.getData().getSupper().getSupperUrl();
                                mHlvSList.addAll(getPhotoList(supperUrl));

                                if(supperHLAdapter == null){
                                    supperHLAdapter = new FoodPhotohLAdapter(mContext);
                                    supperHLAdapter.setPhotoList(mHlvSList);
                                }

                                if(supperHlv.getAdapter() == null){
                                    supperHlv.setAdapter(supperHLAdapter);
                                }else{
                                    supperHLAdapter.notifyDataSetChanged();
                                }

                                setHListViewHeight(supperHlv);
                                setListViewHeight(supperLv);
                            } else if ("000004".equals(response.getCode())) {
                                UserUtils.logout(mContext);
                            } else {
                                ToastUtils.showToast(mContext, getResources().getString(R.string.error_system));
                                // Any other failure shows a toast and disables the four meal
                                // labels. Nothing in this class re-enables them; only a rebuilt
                                // view, with new TextViews from initView, is clickable again.
                                zaoTv.setClickable(false);
                                wuTv.setClickable(false);
                                jiaTv.setClickable(false);
                                wanTv.setClickable(false);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors only show a toast. Lists and adapters keep whatever the
                        // last successful reply put in them, and the labels stay clickable.
                        ToastUtils.showToast(mContext, mContext.getString(R.string.error_system));
                    }
                });
    }

    /**
     * Splits a comma-separated URL string and keeps the pieces up to the first empty one: "a,b"
     * gives [a, b] and "a,,b" gives [a]. An empty string gives an empty list, because split
     * returns a single empty piece. A trailing comma adds nothing, since String.split drops
     * trailing empty strings. A null argument throws NullPointerException.
     */
    private List<String> getPhotoList(String urls){
        List<String> mList = new ArrayList<>();
        String urlArr [] = urls.split(",");
        for (int i = 0; i < urlArr.length;i++){
            if(!"".equals(urlArr[i])){
                mList.add(urlArr[i]);
            }else{
                break;
            }
        }
        return mList;
    }

    /**
     * Fixes the list's height to the total of all its rows, so every row is laid out without the
     * list scrolling on its own. Each row is built through getView with no recycled view and
     * measured with measure(0, 0), which means unconstrained MeasureSpecs. Nothing happens when
     * the list has no adapter.
     */
    private void setListViewHeight(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                }

                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                // Example: three rows of 120 px with a 2 px divider give 360 + 2 * 2 = 364.
                // Math.max keeps the divider count at 0 for an empty adapter, so the height
                // becomes 0 rather than minus one divider.
                layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter
                        .getCount() - 1));
                listView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sizes the strip to the measured height of its first item only, so taller later items are not
     * considered. With no adapter or no items the height is set to 0, hiding the strip.
     */
    private void setHListViewHeight(HorizontalListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            int totalHeight = 0;
            if (listAdapter != null && listAdapter.getCount() != 0) {
                View view = listAdapter.getView(0, null, listView);
                if (view != null) {
                    view.measure(0, 0); // 计算子项View 的宽高
                    totalHeight = view.getMeasuredHeight();
                }

            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = totalHeight;
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The title tells the details screen which meal was chosen. The photo list comes from that
     * meal's strip adapter. The full response and its elevel are passed along too. This relies on
     * the success path having created all four photo adapters and set response; until then taps
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        // The response check alone would pass after a failed reply, which also sets response.
        // supperHLAdapter is non-null only after a successful reply reached the supper section, by
        // which point the other three photo adapters exist as well.
        if (response == null || supperHLAdapter == null) {
            return;
        }
        Intent intent = new Intent(mContext,FoodDiaryDetailsActivity.class);
        // The switch sets only title and photoList. The data and elevel extras below are added for
        // every label.
        switch (v.getId()){
            case R.id.food_diary_zao_tv:
                intent.putExtra("title","早餐");
                intent.putStringArrayListExtra("photoList",breakfastHLAdapter.getPhotoArrayList());
                break;
            case R.id.food_diary_wu_tv:
                intent.putExtra("title","午餐");
                intent.putStringArrayListExtra("photoList",lunchHLAdapter.getPhotoArrayList());
                break;
            case R.id.food_diary_jia_tv:
                intent.putExtra("title","加餐");
                intent.putStringArrayListExtra("photoList",addMealHLAdapter.getPhotoArrayList());
                break;
            case R.id.food_diary_wan_tv:
                intent.putExtra("title","晚餐");
                intent.putStringArrayListExtra("photoList",supperHLAdapter.getPhotoArrayList());
                break;
        }
        intent.putExtra("data",response);
        intent.putExtra("elevel",response.getData().getElevel());
        // onActivityResult does not compare the request code, so this 10 is never checked.
        startActivityForResult(intent,10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the whole diary through sendRequest, which clears and refills
        // every list. Other result codes leave the screen unchanged.
        if(resultCode == Activity.RESULT_OK){
            sendRequest();
        }
    }
}
