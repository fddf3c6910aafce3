package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.HorizontalListView;
import com.fennobex.main.foodManagement.foodPicture.pictureUpload.FoodPhotoActivity;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDiaryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodListResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodSaveResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 饮食日记——一餐的详情：这一餐的食物和照片；"添加食物"选择食物后保存当天的日记，"拍照"上传这一餐的照片。
 * 餐次编号与保存日记的一致：早餐1，加餐2，午餐3，晚餐4。
 */
public class FoodDiaryDetailsActivity extends RootActivity implements PageRuler {

    private static final int ADD_FOOD = 1;
    private static final int ADD_PHOTO = 2;

    private FoodDiaryDiaryResponse response;
    private int elevel;
    private int eatSort;
    private ArrayList<FoodListResponse.DataBean> foodList = new ArrayList<>();
    private ArrayList<String> photoList;
    private ArrayList<FoodDiaryDiaryResponse.Data.RecommendKcalBean> recommendKcalList;

    private ListView listView;
    private HorizontalListView photoLv;
    private FoodDiaryDiaryLvAdapter adapter;
    private FoodPhotohLAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_diary_details);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.food_diary_details_lv);
        photoLv = (HorizontalListView) findViewById(R.id.food_diary_details_hlv);
        findViewById(R.id.food_diary_details_add).setOnClickListener(getFastClickListener());
        findViewById(R.id.food_diary_details_photo).setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        response = (FoodDiaryDiaryResponse) getIntent().getSerializableExtra("data");
        elevel = getIntent().getIntExtra("elevel", 0);
        photoList = getIntent().getStringArrayListExtra("photoList");
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        String title = getIntent().getStringExtra("title");
        FoodDiaryDiaryResponse.Data data = response.getData();
        List<FoodDiaryDiaryResponse.Data.DataBean> meal;
        if ("早餐".equals(title)) {
            eatSort = 1;
            meal = data.getBreakfast().getBreakfastData();
            recommendKcalList = data.getBreakfast().getRecommendKcal();
        } else if ("加餐".equals(title)) {
            eatSort = 2;
            meal = data.getAddmeal().getAddmealData();
            recommendKcalList = data.getAddmeal().getRecommendKcal();
        } else if ("午餐".equals(title)) {
            eatSort = 3;
            meal = data.getLunch().getLunchData();
            recommendKcalList = data.getLunch().getRecommendKcal();
        } else {
            eatSort = 4;
            meal = data.getSupper().getSupperData();
            recommendKcalList = data.getSupper().getRecommendKcal();
        }
        for (FoodDiaryDiaryResponse.Data.DataBean bean : meal) {
            foodList.add(new FoodListResponse.DataBean(bean.getNewCode(), Float.valueOf(bean.getNewWeight()).intValue(),
                    bean.getNewName(), Float.valueOf(bean.getEnergyKcal()).intValue()));
        }
        adapter = new FoodDiaryDiaryLvAdapter(foodList, context);
        listView.setAdapter(adapter);
        photoAdapter = new FoodPhotohLAdapter(context);
        photoAdapter.setPhotoList(photoList);
        photoLv.setAdapter(photoAdapter);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.food_diary_details_add:
                Intent intent = new Intent(context, AddFoodActivity.class);
                intent.putExtra("eatSort", eatSort);
                intent.putParcelableArrayListExtra("recommendKcalList", recommendKcalList);
                intent.putParcelableArrayListExtra("saveList", foodList);
                startActivityForResult(intent, ADD_FOOD);
                break;
            case R.id.food_diary_details_photo:
                Intent photo = new Intent(context, FoodPhotoActivity.class);
                photo.putExtra("addFood", eatSort);
                startActivityForResult(photo, ADD_PHOTO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ADD_FOOD) {
            ArrayList<FoodListResponse.DataBean> list = data.getParcelableArrayListExtra("BackSaveList");
            sendSaveRequest(list);
        } else if (requestCode == ADD_PHOTO) {
            photoList.clear();
            photoList.addAll(data.getStringArrayListExtra("newPhotoList"));
            photoAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    /**
     * 保存当天的日记：其他三餐照旧，这一餐换成选好的食物，每项为 "w_餐次_食物编号_克数;"
     */
    private void sendSaveRequest(final ArrayList<FoodListResponse.DataBean> list) {
        FoodDiaryDiaryResponse.Data data = response.getData();
        StringBuilder felements = new StringBuilder();
        appendMeal(felements, 1, data.getBreakfast().getBreakfastData(), list);
        appendMeal(felements, 2, data.getAddmeal().getAddmealData(), list);
        appendMeal(felements, 3, data.getLunch().getLunchData(), list);
        appendMeal(felements, 4, data.getSupper().getSupperData(), list);

        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        Map<String, Object> requestPrams = new HashMap<>();
        requestPrams.put("userCode", prefes.getUserCode());
        requestPrams.put("dodate", AppTools.getCurrentDate());
        requestPrams.put("eLevel", elevel);
        requestPrams.put("felements", felements.toString());
        Map<String, String> params = APIUtils.getParams(context, "hrms.userDiet.saveDietDiary", requestPrams);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, prefes.getUserToken(), this, params, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String result) {
                FoodSaveResponse saveResponse = JSON.parseObject(result, FoodSaveResponse.class);
                if (saveResponse.isSuccess()) {
                    foodList.clear();
                    foodList.addAll(list);
                    adapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                } else if ("000004".equals(saveResponse.getCode())) {
                    UserUtils.logout(context);
                } else {
                    ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                }
            }
        });
    }

    private void appendMeal(StringBuilder felements, int sort, List<FoodDiaryDiaryResponse.Data.DataBean> meal,
                            List<FoodListResponse.DataBean> chosen) {
        if (sort == eatSort) {
            for (FoodListResponse.DataBean bean : chosen) {
                felements.append("w_").append(sort).append("_").append(bean.getFoodCode()).append("_").append(bean.getFoodCount()).append(";");
            }
        } else {
            for (FoodDiaryDiaryResponse.Data.DataBean bean : meal) {
                felements.append("w_").append(sort).append("_").append(bean.getNewCode()).append("_").append(bean.getNewWeight()).append(";");
            }
        }
    }
}
