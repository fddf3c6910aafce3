/*
 * Lets the user pick foods for one meal type, given by the intent's "flag" extra, and posts the
 * picks to the server. At start it requests the food categories, builds a row of category tiles
 * and taps the first tile. Each tile tap loads that category's recommended and not-recommended
 * foods: from the server the first time, and from foodMap after that. The two list views show
 * display lists refilled from the cached ones. The search box filters them, and tapping a row
 * toggles its checked flag on the cached entity. Save gathers every checked food from all cached
 * categories and then posts them.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesDetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodCategoryEntity;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodCategoryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodData;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodEntity;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.FoodResponse;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome.FoodHistoryResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FoodChooseActivity extends RootActivity implements PageRuler {
    private LinearLayout llGallery;
    private EditText etSearch;
    private ImageView ivSearch;
    private ListView lvGood;
    private FoodListAdapter foodGoodAdapter;
    private ListView lvBad;
    private FoodListAdapter foodBadAdapter;
    /**
     * categoryId is the selected tile's category id and the key into foodMap. flag is the meal
     * type from the intent, sent as mealType in every request.
     */
    private String categoryId,flag;
    /**
     * Stays 0 unless a save succeeds; it is then set to 1024 and passed to setResult.
     */
    private int resultFlag = 0;

    private List<FoodCategoryEntity> foodCategoryList = new ArrayList<>();//食物分类实体类
    /**
     * These two lists are the same objects given to the adapters through setEntityList. Change
     * them only with clear/addAll followed by notifyDataSetChanged; assigning a new list would
     * leave the adapters showing the old one.
     */
    private List<FoodEntity> foodGoodList = new ArrayList<>();//符合推荐的食物
    private List<FoodEntity> foodBadList = new ArrayList<>();//不符合推荐的食物

    /**
     * Entries are added and never removed, so checked states survive switching categories.
     * Insertion order is the order in which categories were first loaded, and configSaveData emits
     * foods in that order.
     */
    private Map<String, FoodData> foodMap = new LinkedHashMap<>();//食物 键：食物分类；值：食物列表数据
    /**
     * Filled by configSaveData with one map per checked food (foodCode, foodCategory, foodName)
     * and sent by sendRequestSave.
     */
    private List<Map<String, String>> badFoodSaveList = new ArrayList<>();
    private List<Map<String, String>> goodFoodSaveList = new ArrayList<>();
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_choose);
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        // initView must run before initData, and sendRequestFoodCategory must run after initData,
        // because that request reads flag, which initData sets.
        initView();
        initData();

        sendRequestFoodCategory();//请求食物分类
    }

    @Override
    public void initBar() {
        nvSetTitle("选择食物");
        TextView tvRight = (TextView) nvGetRightTextView();
        tvRight.setText("保存");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // configSaveData must run first, since sendRequestSave only sends the lists it
                // builds.
                configSaveData();
                sendRequestSave();
            }
        });
    }

    @Override
    public void initView() {
        initBar();
        llGallery = (LinearLayout) findViewById(R.id.ll_gallery);
        etSearch = (EditText) findViewById(R.id.et_search);

        lvGood = (ListView) findViewById(R.id.lv_good);
        foodGoodAdapter = new FoodListAdapter(context);
        foodGoodAdapter.setEntityList(foodGoodList);
        lvGood.setAdapter(foodGoodAdapter);
        // The adapter's getItemId returns the position, so id indexes foodGoodList directly. The
        // handler changes the checked flag on the matching cached entity in foodMap and sets the
        // row's heart icon itself, without notifying the adapter.
        lvGood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                FoodEntity foodEntity = foodGoodList.get((int) id);
                // isChecked "1" means selected and "2" means unselected.
                if (isHaveCheckGood(foodEntity)) {//已选中则取消选中
                    setCheckedValueGood(foodEntity,"2");
                    iv.setBackgroundResource(R.drawable.icons_food_xin_normal);
                } else {//未选中则选中
                    setCheckedValueGood(foodEntity,"1");
                    iv.setBackgroundResource(R.drawable.icons_food_xin_press);
                }
            }
        });

        lvBad = (ListView) findViewById(R.id.lv_bad);
        foodBadAdapter = new FoodListAdapter(context);
        foodBadAdapter.setEntityList(foodBadList);
        lvBad.setAdapter(foodBadAdapter);
        lvBad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv = (ImageView) view.findViewById(R.id.iv);
                // Same toggle as the good list, but it looks up and updates the not-recommended
                // cache list.
                FoodEntity foodEntity = foodBadList.get((int) id);
                if (isHaveCheckBad(foodEntity)) {//已选中则取消选中
                    setCheckedValueBad(foodEntity,"2");
                    iv.setBackgroundResource(R.drawable.icons_food_xin_normal);
                } else {//未选中则选中
                    setCheckedValueBad(foodEntity,"1");
                    iv.setBackgroundResource(R.drawable.icons_food_xin_press);
                }
            }
        });
    }

    @Override
    public void initData() {
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * 初始化画廊
     */
    public void initGallery() {

        // Adds one tile per category to llGallery, in server order. Each tile is inflated with
        // attachToRoot false and added explicitly at the end of the loop.
        for (int i = 0; i < foodCategoryList.size(); i++) {
            final int index = i;
            final View view = mInflater.inflate(R.layout.activity_food_category_gallery_item, llGallery, false);
            ImageView ivFoodCategory = (ImageView) view.findViewById(R.id.item_iv);
            // A name outside these eight strings gets no icon; the tile shows only its text.
            if (foodCategoryList.get(i).getCategoryName().equals("主食类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_zsl);
            } else if (foodCategoryList.get(i).getCategoryName().equals("蛋类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_dl);
            } else if (foodCategoryList.get(i).getCategoryName().equals("奶类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_nl);
            } else if (foodCategoryList.get(i).getCategoryName().equals("豆制品类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_dzpl);
            } else if (foodCategoryList.get(i).getCategoryName().equals("蔬菜")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_sc);
            } else if (foodCategoryList.get(i).getCategoryName().equals("水果")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_sg);
            } else if (foodCategoryList.get(i).getCategoryName().equals("坚果类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_jg);
            } else if (foodCategoryList.get(i).getCategoryName().equals("肉类")) {
                ivFoodCategory.setBackgroundResource(R.drawable.icons_food_rl);
            }
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(foodCategoryList.get(i).getCategoryName());
            // A tap clears the search and highlights this tile alone. It then loads this tile's
            // category, from the cache or the server.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText("");
                    // Every tile is reset to white before this one is highlighted, so exactly one
                    // tile is marked at a time.
                    for (int j = 0; j < llGallery.getChildCount(); j++) {
                        View view = llGallery.getChildAt(j);
                        view.setBackgroundResource(R.color.white);
                    }
                    view.setBackgroundResource(R.color.item_focus_bg);

                    // index is the captured loop value, so each tile keeps its own category.
                    categoryId = foodCategoryList.get(index).getCategoryId();
                    sendRequestFood();
                }
            });
            llGallery.addView(view);
        }
    }

    /**
     * 把食物列表中已选中的食物加入选中列表
     */
    public void setCheckedList(List<FoodEntity> foodList, List<FoodEntity> checkedList) {
        // Appends entities whose isChecked is "1" to checkedList without clearing it first, so
        // earlier contents stay.
        for (int i = 0; i < foodList.size(); i++) {
            if (foodList.get(i).getIsChecked().equals("1")) {
                checkedList.add(foodList.get(i));
            }
        }
    }

    /**
     * 请求食物分类
     */
    public void sendRequestFoodCategory() {
        // Wrapped by APIUtils.getParams under a method name and posted to URL_MAIN. recommend is
        // sent as false, as in the food request.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        CommonDataSharedPrefes pre = new CommonDataSharedPrefes(context);
        params.put("userCode", pre.getUserCode());
        params.put("mealType", flag);
        params.put("recommend", false);
        Map<String, String> paraMap = APIUtils.getParams(context, "well.app.userFood.meal.foodCategory", params);
        VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, paraMap, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                FoodCategoryResponse res = null;
                try {
                    res = JSON.parseObject(result, FoodCategoryResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                // On success the category list is replaced and the gallery built. Tapping the
                // first tile in code loads its foods as if the user had tapped it.
                if (res.isSuccess()) {
                    foodCategoryList = res.getData();
                    initGallery();
                    // With a null or empty list no tile is clicked, so no foods load.
                    if (foodCategoryList != null && foodCategoryList.size() > 0)
                        llGallery.getChildAt(0).callOnClick();
                } else if ("000004".equals(res.getCode())) {
                    UserUtils.reLogin(context);
                } else {
                    ToastUtils.showToast(context, R.string.error_system);
                }
            }

        });
    }

    /**
     * 请求食物数据
     */
    public void sendRequestFood() {
        // Registers a watcher on every call. Each text change reruns searchFood with the trimmed
        // text against whatever categoryId is current at that moment.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchFood(etSearch.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Cache hit: the display lists are refilled from foodMap with no network call.
        if (foodMap.get(categoryId) != null) {
            foodGoodList.clear();
            if (foodMap.get(categoryId).getGoodFoodList() != null) {
                foodGoodList.addAll(foodMap.get(categoryId).getGoodFoodList());
                foodGoodAdapter.notifyDataSetChanged();
            }

            foodBadList.clear();
            if (foodMap.get(categoryId).getBadFoodList() != null) {
                foodBadList.addAll(foodMap.get(categoryId).getBadFoodList());
                foodBadAdapter.notifyDataSetChanged();
            }
        } else {
            // The id is captured now because categoryId changes if another tile is tapped before
            // this response arrives.
            final String requestCategoryId = categoryId;
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            CommonDataSharedPrefes pre = new CommonDataSharedPrefes(context);
            params.put("userCode", pre.getUserCode());
            params.put("mealType", flag);
            params.put("categroy", categoryId);
            params.put("recommend", false);
            Map<String, String> paraMap = APIUtils.getParams(context, "well.app.userFood.meal.getMealFood", params);
            VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, paraMap, new VolleyInterface(context) {
                @Override
                public void onError(VolleyError arg0) {
                    ToastUtils.showToast(context, R.string.error_system);
                }

                @Override
                public void onSuccess(String result) {
                    Logg.i(result);
                    FoodResponse res = null;
                    try {
                        res = JSON.parseObject(result, FoodResponse.class);
                    } catch (Exception e) {
                        Logg.e(e.toString());
                        ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                        return;
                    }
                    if (res.isSuccess()) {
                        // Only non-null lists from the response are stored in the new FoodData.
                        FoodData data = new FoodData();
                        if (res.getData().getBadFoods() != null) {
                            data.setBadFoodList(res.getData().getBadFoods());
                        }
                        if (res.getData().getGoodFoods() != null) {
                            data.setGoodFoodList(res.getData().getGoodFoods());
                        }
                        // The result is cached even when the user has already moved to another
                        // category, so returning to this one needs no request.
                        foodMap.put(requestCategoryId, data);
                        // If another tile was selected meanwhile, the cache is filled but the
                        // visible lists are left alone.
                        if (!TextUtils.equals(requestCategoryId, categoryId)) {
                            return;
                        }

                        foodGoodList.clear();
                        foodGoodList.addAll(foodMap.get(categoryId).getGoodFoodList());
                        foodGoodAdapter.notifyDataSetChanged();

                        foodBadList.clear();
                        // The bad list is refilled only when non-empty, but its adapter is
                        // notified in both cases so a cleared list redraws empty.
                        if (data.getBadFoodList() != null
                                && data.getBadFoodList().size() != 0) {//不符合推荐的食物不为空
                            foodBadList.addAll(foodMap.get(categoryId).getBadFoodList());
                        }
                        foodBadAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(context, R.string.error_system);
                    }
                }
            });
        }
    }

    /**
     * 发送保存请求
     */
    public void sendRequestSave() {
        // Sends the badFood and goodFood lists prepared by configSaveData for this user and meal
        // type.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        CommonDataSharedPrefes pre = new CommonDataSharedPrefes(context);
        params.put("userCode", pre.getUserCode());
        params.put("mealType", flag);
        params.put("badFood", badFoodSaveList);
        params.put("goodFood", goodFoodSaveList);
        Map<String, String> paraMap = APIUtils.getParams(context, "well.app.userFood.meal.save", params);
        VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, paraMap, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError arg0) {
                ToastUtils.showToast(context, R.string.error_system);
                Logg.i(arg0.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                FoodHistoryResponse res = null;
                try {
                    res = JSON.parseObject(result, FoodHistoryResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (res.isSuccess()) {
                    ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                    //设置返回成功
                    resultFlag = 1024;
                    FoodChooseActivity.this.setResult(resultFlag);
                } else if ("000004".equals(res.getCode())) {
                    UserUtils.reLogin(context);
                } else {
                    ToastUtils.showToast(context, R.string.error_system);
                }
            }

        });
    }

    /**
     * 整理要保存的已选中食物参数 badFood 不符合推荐的食物 goodFood 符合推荐的食物
     */
    public void configSaveData() {
        // Both lists are cleared first so pressing Save twice does not send earlier entries again.
        badFoodSaveList.clear();
        goodFoodSaveList.clear();
        // Walks every cached category, not only the visible one, so picks made in earlier
        // categories are included. Categories never opened add nothing.
        for (Map.Entry<String, FoodData> entry : foodMap.entrySet()) {
            List<FoodEntity> badFoodList = entry.getValue().getBadFoodList();
            if (badFoodList != null
                    && badFoodList.size() != 0) {//不符合推荐的食物不为空
                for (int i = 0; i < badFoodList.size(); i++) {
                    if (badFoodList.get(i).getIsChecked().equals("1")) {
                        // This local foodMap hides the field of the same name inside this block.
                        Map<String, String> foodMap = new LinkedHashMap<>();
                        foodMap.put("foodCode", badFoodList.get(i).getFoodCode());
                        foodMap.put("foodCategory", badFoodList.get(i).getFoodCategory());
                        foodMap.put("foodName", badFoodList.get(i).getFoodName());
                        badFoodSaveList.add(foodMap);
                    }
                }
            }

            // Good foods are gathered the same way as bad ones, into goodFoodSaveList.
            List<FoodEntity> goodFoodList = entry.getValue().getGoodFoodList();

            for (int i = 0; i < goodFoodList.size(); i++) {
                if (goodFoodList.get(i).getIsChecked().equals("1")) {
                    Map<String, String> foodMap = new LinkedHashMap<>();
                    foodMap.put("foodCode", goodFoodList.get(i).getFoodCode());
                    foodMap.put("foodCategory", goodFoodList.get(i).getFoodCategory());
                    foodMap.put("foodName", goodFoodList.get(i).getFoodName());
                    goodFoodSaveList.add(foodMap);
                }
            }
        }
    }

    /**
     * 判断符合推荐的食物在所有列表中是否已选中
     */
    public boolean isHaveCheckGood(FoodEntity foodEntity) {
        // Looks up the cached list under the entity's foodCategory value, so that value must be a
        // key in foodMap, that is, equal to the categoryId used when loading. Returns true only if
        // the first entry with the same food code has isChecked "1". It returns false when no
        // entry matches.
        boolean s = false;
        for (int i = 0; i < foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().size(); i++) {
            if (foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().get(i).getFoodCode() == foodEntity.getFoodCode()) {
                if (foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().get(i).getIsChecked().equals("1")) {
                    s = true;
                }
                break;
            }
        }
        return s;
    }

    /**
     * 判断不符合推荐的食物在所有列表中是否已选中
     */
    public boolean isHaveCheckBad(FoodEntity foodEntity) {
        // Same check as isHaveCheckGood, run against the cached not-recommended list.
        boolean s = false;
        for (int i = 0; i < foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().size(); i++) {
            if (foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().get(i).getFoodCode() == foodEntity.getFoodCode()) {
                if (foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().get(i).getIsChecked().equals("1")) {
                    s = true;
                }
                break;
            }
        }
        return s;
    }

    /**
     * 设置符合推荐的食物选中或不选中
     */
    public void setCheckedValueGood(FoodEntity foodEntity, String flag) {
        // Sets isChecked on the first cached entry with the same food code. If none matches,
        // nothing changes.
        for (int i = 0; i < foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().size(); i++) {
            if (foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().get(i).getFoodCode() == foodEntity.getFoodCode()) {
                foodMap.get(foodEntity.getFoodCategory()).getGoodFoodList().get(i).setIsChecked(flag);
                break;
            }
        }
    }

    /**
     * 设置不符合推荐的食物选中或不选中
     */
    public void setCheckedValueBad(FoodEntity foodEntity, String flag) {
        // Same as setCheckedValueGood, run against the cached not-recommended list.
        for (int i = 0; i < foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().size(); i++) {
            if (foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().get(i).getFoodCode() == foodEntity.getFoodCode()) {
                foodMap.get(foodEntity.getFoodCategory()).getBadFoodList().get(i).setIsChecked(flag);
                break;
            }
        }
    }

    /**
     * 根据搜索框搜索食物
     */
    public void searchFood(String key) {
        // Does nothing until the current category is cached. Matching is a case-sensitive
        // substring test: for name "apple pie", key "pie" gives indexOf 6 and the food is kept,
        // while "pear" gives -1 and is dropped. An empty key gives 0 for every name, so clearing
        // the box restores the full lists.
        if (foodMap.get(categoryId) != null) {
            List<FoodEntity> tmpGoodList = new ArrayList<>();
            for (int i = 0; i < foodMap.get(categoryId).getGoodFoodList().size(); i++) {
                if (foodMap.get(categoryId).getGoodFoodList().get(i).getFoodName().indexOf(key) != -1) {
                    tmpGoodList.add(foodMap.get(categoryId).getGoodFoodList().get(i));
                }
            }
            List<FoodEntity> tmpBadList = new ArrayList<>();
            for (int i = 0; i < foodMap.get(categoryId).getBadFoodList().size(); i++) {
                if (foodMap.get(categoryId).getBadFoodList().get(i).getFoodName().indexOf(key) != -1) {
                    tmpBadList.add(foodMap.get(categoryId).getBadFoodList().get(i));
                }
            }

            // The filtered results replace the display lists in place so the adapters, which hold
            // these same lists, redraw them.
            foodGoodList.clear();
            foodGoodList.addAll(tmpGoodList);
            foodGoodAdapter.notifyDataSetChanged();

            foodBadList.clear();
            foodBadList.addAll(tmpBadList);
            foodBadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
