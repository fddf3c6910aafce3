/*
 * Screen for choosing foods and amounts for one meal. It fetches the food categories for the meal
 * number passed in the intent and lays them out five per ViewPager page, with one dot per page.
 * Each category tap fetches that category's foods, or reuses a per-category cache, into a ListView
 * run by FoodListLvAdapter. Chosen foods live in saveList alongside a parallel list of food codes.
 * Both are seeded from the incoming intent and updated through setData when an amount is entered,
 * and the save button returns saveList to the caller. Typing in the search box filters the current
 * category's cached foods by name.
 */
package com.fennobex.main.foodManagement.foodChoices.FoodDiary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.fennobex.comm.widget.BadgeView;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodCatoryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodDiaryDiaryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.FoodDiary.FoodListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddFoodActivity extends RootActivity implements ViewPager.OnPageChangeListener, TextWatcher, PageRuler, FoodInputDialogFragment.OnDataInputListener, FoodListLvAdapter.onDataNotifyListener {

    private ViewPager viewPager;
    private LinearLayout indicator;
    //判断viewpager是否默认点击
    private boolean defaultClick;
    //判断FoodListLvAdapter跳过判断
    public static boolean isVisible;
    //viewpager的布局容器
    private View container;
    /**
     * Row of the page currently being filled in sendRequest; container and containerLL are swapped
     * for a freshly inflated page every time a page is closed.
     */
    private LinearLayout containerLL;

    private LayoutInflater inflater;
    //参数
    private ViewGroup.LayoutParams catoryParams;
    //viewpager最外层的集合视图
    private List<View> views = new ArrayList<>();
    //index的集合
    private List<ImageView> imageViews = new ArrayList<>();
    //名称集合
    private List<TextView> tvs = new ArrayList<>();
    //推荐食物的适配器
    private FoodListLvAdapter adapter;

    /**
     * Category entries from the last category response, indexed in the same order as the strip
     * items built from them.
     */
    private List<FoodCatoryResponse.Data.CatListBean> catList;
    //推荐食物的集合
    private Map<String, List<FoodListResponse.DataBean>> mFoodMap;
    /**
     * The list instance the adapter was built with; it is only ever cleared and refilled, never
     * reassigned, so the adapter always shows the rows for the current category or search.
     */
    private List<FoodListResponse.DataBean> mFoodList;
    private Map<String, List<Map<String, String>>> mSaveMap;
    //viewpager加载器
    private ViewPagerAdapter viewPagerAdapter;
    //listview
    private ListView listView;
    //搜索的edittext
    private EditText editText;

    //推荐卡路里
    private ArrayList<FoodDiaryDiaryResponse.Data.RecommendKcalBean> recommendKcalList;
    /**
     * Handed to the adapter by reference; onLimiteClick rewrites its contents in place with the
     * tapped category's recommended kcal, or "0" when none matches, so this buffer must never be
     * replaced by a new instance.
     */
    private StringBuffer recomKcal = new StringBuffer("0");
    //传送过来的餐次
    private int eatSort;
    //推荐食物的种类代码
    private String foodCatoryId;
    //保存的数据的条目数
    private int total;

    private BadgeView badgeView;

    //布局中的组件
    private TextView search;
    private TextView num;
    private TextView suggestTitle;
    //用来保存选中的对象的集合
    private ArrayList<FoodListResponse.DataBean> saveList;
    //用来保存选中对象的集合
    private List<String> saveIdList;

    //拿来保存CatList的集合,集合内包含是否推荐的信息
    private Map<String,Boolean> hasFoodMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_food);
        super.onCreate(savedInstanceState);
        // initBar binds num, and initView binds suggestTitle and listView, all of which initData
        // uses, so the three calls must run in this order.
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("添加食物");
        nvShowRightTextView(true);
        TextView btnSave = (TextView) nvGetRightTextView();
        btnSave.setText("保存");
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns every food that has a non-zero amount, including foods passed in on
                // entry that were not changed here.
                intent.putParcelableArrayListExtra("BackSaveList",saveList);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Badge next to the save button; noDataNotify writes the number of saved foods into it.
        num = (TextView) nvGetRightNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.food_catory_banner_vp);
        viewPager.setOnPageChangeListener(this);
        indicator = (LinearLayout) findViewById(R.id.food_catory_indicator);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent to serve as the first pager page; sendRequest fills it and
        // inflates the following pages itself.
        container = inflater.inflate(R.layout.food_catory_container, null);
        containerLL = (LinearLayout) container.findViewById(R.id.food_catory_container);
        listView = (ListView) findViewById(R.id.search_lv);
        editText = (EditText) findViewById(R.id.search_input);
        search = (TextView) findViewById(R.id.search);
        //设置监听
        editText.addTextChangedListener(this);

        suggestTitle = (TextView) findViewById(R.id.suggest_title);
    }

    @Override
    public void initData() {
        catList = new ArrayList<>();
        mFoodMap = new HashMap<>();
        mSaveMap = new HashMap<>();
        mFoodList = new ArrayList<>();
        //初始化savelist
        saveList = new ArrayList<>();
        saveIdList = new ArrayList<>();
        //初始化是否显示推荐必食
        isVisible = false;
        //获取餐次
        eatSort = getIntent().getIntExtra("eatSort", 1);
        //获取推荐卡路里的集合
        recommendKcalList = getIntent().getParcelableArrayListExtra("recommendKcalList");
        // Initial state only; every category tap recomputes this visibility from hasFoodMap.
        if (recommendKcalList != null && recommendKcalList.size() > 0){
            suggestTitle.setVisibility(View.VISIBLE);
        }else {
            suggestTitle.setVisibility(View.INVISIBLE);
        }
        //获取保存的数据集合
        ArrayList<FoodListResponse.DataBean> list = getIntent().getParcelableArrayListExtra("saveList");
        if (list != null){
            // saveIdList is filled in the same order, so index i in both lists refers to the same
            // food; setData relies on this pairing for its replace and remove steps.
            saveList.addAll(list);

            for (int i = 0; i < saveList.size(); i++) {
                saveIdList.add(saveList.get(i).getFoodCode());
            }
        }

        // The request is asynchronous, and its response clicks the first category, which calls
        // adapter.notifyDataSetChanged. The adapter created below must therefore exist before that
        // response is handled.
        sendRequest();
        //加载适配器
        adapter = new FoodListLvAdapter(mFoodList,recomKcal,saveList,saveIdList,this.context,getSupportFragmentManager());
        listView.setAdapter(adapter);
        //设置监听
        adapter.setOnDataNotifyListener(this);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * 请求菜系接口
     */
    public void sendRequest() {
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(this.context);
        String userCode = sharedPrefes.getUserCode();
        String token = sharedPrefes.getUserToken();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userCode", userCode);
        map.put("eatSort", eatSort);
        map.put("ifMapData", true);
        Map<String, String> params = APIUtils.getParams(this.context, "hrms.userDiet.foodCatoryList", map);
        VolleyRequest.postStringRegister(this.context, UrlConstants.URL_MAIN, token, this, params, new VolleyInterface(this.context) {
            @Override
            public void onSuccess(String volleyResponse) {
                Log.i("tag", "onSuccess: "+volleyResponse);
                FoodCatoryResponse response = JSON.parseObject(volleyResponse, FoodCatoryResponse.class);
                if (response.isSuccess()) {
                    catList.clear();
                    catList.addAll(response.getData().getCatList());

                    // The loop runs count times and indexes catList with i, so count must not
                    // exceed the size of catList.
                    int count = response.getData().getCount();

                    for (int i = 0; i < count; i++) {
                        //根据种类显示不同图片
                        View child = inflater.inflate(R.layout.activity_food_category_gallery_item, null);
                        ImageView imageView = (ImageView) child.findViewById(R.id.item_iv);
                        TextView textView = (TextView) child.findViewById(R.id.tv_name);
                        tvs.add(textView);
                        // Chooses the icon by the category's name; a name not listed here keeps
                        // whatever image the item layout defines.
                        if (catList.get(i).getMascterTypeName().equals("主食"))
                            imageView.setImageResource(R.mipmap.foodcatory_cereals);
                        else if (catList.get(i).getMascterTypeName().equals("蛋类"))
                            imageView.setImageResource(R.mipmap.foodcatory_egg);
                        else if (catList.get(i).getMascterTypeName().equals("奶类"))
                            imageView.setImageResource(R.mipmap.foodcatory_milk);
                        else if (catList.get(i).getMascterTypeName().equals("蔬菜"))
                            imageView.setImageResource(R.mipmap.foodcatory_vegetable);
                        else if (catList.get(i).getMascterTypeName().equals("速食"))
                            imageView.setImageResource(R.mipmap.foodcatory_fastfood);
                        else if (catList.get(i).getMascterTypeName().equals("水果"))
                            imageView.setImageResource(R.mipmap.foodcatory_fruit);
                        else if (catList.get(i).getMascterTypeName().equals("大豆类"))
                            imageView.setImageResource(R.mipmap.foodcatory_beans);
                        else if (catList.get(i).getMascterTypeName().equals("肉类"))
                            imageView.setImageResource(R.mipmap.foodcatory_meat);
                        else if (catList.get(i).getMascterTypeName().equals("坚果"))
                            imageView.setImageResource(R.mipmap.foodcatory_nut);
                        else if (catList.get(i).getMascterTypeName().equals("水产"))
                            imageView.setImageResource(R.mipmap.foodcatory_fish);

                        textView.setText(catList.get(i).getMascterTypeName());
                        // 进行按钮的防抖动点击事件
                        child.setOnClickListener(getFastClickListener());

                        String id = catList.get(i).getMascterType();

                        //获取真假状态
                        hasFoodMap.put(id,catList.get(i).isIfRecommend());

                        // onLimiteClick reads this tag back as the category id, using it for kcal
                        // matching and for the food request.
                        child.setTag(id);
                        //设置每一个子布局的宽度
                        LinearLayout.LayoutParams viewGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        catoryParams = viewGroupParams;
                        // Each item takes a fifth of the screen width, so exactly five fit across
                        // one pager page.
                        catoryParams.width = getResources().getDisplayMetrics().widthPixels / 5;
                        child.setLayoutParams(viewGroupParams);
                        //将子布局加入容器
                        containerLL.addView(child);

                        // Only the first category gets this synthetic click, which selects it and
                        // loads its foods when the screen opens; the flag then stays true.
                        if (!defaultClick) {
                            child.callOnClick();
                            defaultClick = !defaultClick;
                        }

                        //每个页面有5种分类
                        if (containerLL.getChildCount() % 5 == 0 || i == count - 1) {
                            views.add(container);
                            container = inflater.inflate(R.layout.food_catory_container, null);
                            containerLL = (LinearLayout) container.findViewById(R.id.food_catory_container);
                        }

                        //设置viewpager的高度
                        if (i == count - 1) {
                            catoryParams = viewPager.getLayoutParams();
                            // Measuring with unspecified size gives the item's natural height, and
                            // that height is set on the pager, because a ViewPager does not size
                            // itself to its pages.
                            child.measure(0, 0);
                            catoryParams.height = child.getMeasuredHeight();
                            viewPager.setLayoutParams(catoryParams);
                        }
                    }

                    viewPagerAdapter = new ViewPagerAdapter();
                    viewPager.setAdapter(viewPagerAdapter);
                    // Keeping every page in the offscreen cache leaves the prebuilt views
                    // attached, instead of removing and re-adding them while swiping.
                    viewPager.setOffscreenPageLimit(views.size());

                    // One indicator dot per page, stored in imageViews in page order, so
                    // onPageSelected can find a dot by page index.
                    for (int i = 0; i < views.size(); i++) {
                        ImageView img = new ImageView(context);
                        img.setImageResource(R.drawable.indicator_selector);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMarginStart(10);
                        layoutParams.setMarginEnd(10);
                        img.setLayoutParams(layoutParams);
                        indicator.addView(img);
                        imageViews.add(img);
                    }
                    // Marks the first dot to match the pager's starting page; the check skips this
                    // when no pages were built.
                    if (indicator.getChildCount() > 0)
                        indicator.getChildAt(0).setSelected(true);
                } else {
                    // Response code "000004" logs the user out; any other failure only shows a
                    // toast.
                    if ("000004".equals(response.getCode())) {
                        UserUtils.logout(context);
                    } else
                        ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 请求食物的列表的接口
     */
    public void sendListRequest(final String catoryId) {
        // On a cache hit, the cached foods are copied into mFoodList and no request is sent.
        if (mFoodMap.get(catoryId) != null) {
            mFoodList.clear();
            mFoodList.addAll(mFoodMap.get(catoryId));
            adapter.notifyDataSetChanged();
        } else {
            Map<String, Object> map = new LinkedHashMap<>();
            CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(this.context);
            String userCode = sharedPrefes.getUserCode();
            String token = sharedPrefes.getUserToken();
            map.put("userCode", userCode);
            map.put("foodCatoryId", catoryId);
            map.put("eatSort", eatSort);
            map.put("ifMapData", true);
            Map<String, String> params = APIUtils.getParams(this.context, "hrms.userDiet.sameTypeFoodList", map);
            VolleyRequest.postStringRegister(this.context, UrlConstants.URL_MAIN, token, this, params, new VolleyInterface(this.context) {
                @Override
                public void onSuccess(String volleyResponse) {
                    Logg.i(volleyResponse);
                    FoodListResponse response;
                    // A body that cannot be parsed shows a format-error toast and leaves the
                    // current list as it was.
                    try {
                        response = JSON.parseObject(volleyResponse, FoodListResponse.class);
                    } catch (Exception e) {
                        Logg.e(e.toString());
                        ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                        return;
                    }
                    if (response.isSuccess()) {
                        mFoodList.clear();
                        mFoodList.addAll(response.getData());
                        //写入缓存
                        mFoodMap.put(catoryId, response.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        if ("000004".equals(response.getCode()))
                            UserUtils.logout(context);
                        else
                            ToastUtils.showToast(context, R.string.error_system);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }

    }

    @Override
    public void onLimiteClick(View v) {
        //获取所有标志的名称并设置颜色
        for (int i = 0; i < tvs.size(); i++) {
            // Every category name is reset to grey before the tapped one is highlighted, so only
            // one looks selected.
            tvs.get(i).setTextColor(Color.parseColor("#666666"));
        }
        //设置被选中的标志的名称的颜色
        TextView tv = (TextView) v.findViewById(R.id.tv_name);
        tv.setTextColor(getResources().getColor(R.color.bg_color_main));
        //拿来获取推荐卡路里
        clearRecomKcal();
        // The buffer is reset to "0" first, and a matching entry replaces it. For example, an
        // entry whose mcType equals the tapped id with reKcal 300 leaves "300", while no match
        // leaves "0".
        recomKcal.append("0");
        foodCatoryId = (String) v.getTag();
        if (recommendKcalList != null){
            for (int i = 0; i < recommendKcalList.size(); i++) {
                //匹配成功后数据
                if (recommendKcalList.get(i).getMcType().equals(foodCatoryId)){
                    clearRecomKcal();
                    recomKcal.append(recommendKcalList.get(i).getReKcal());
                    break;
                }
            }
        }
        //重新绘制
        adapter.notifyDataSetChanged();

        // sendRequest fills hasFoodMap for each category id it lays out, and the tag read here
        // carries that same id.
        isVisible = hasFoodMap.get(foodCatoryId);
        if (isVisible){
            suggestTitle.setVisibility(View.VISIBLE);
        }else {
            suggestTitle.setVisibility(View.INVISIBLE);
        }
        //发送请求
        sendListRequest(foodCatoryId);
    }

    private void clearRecomKcal() {
        // Deletes in place rather than creating a new buffer, because the adapter holds this
        // instance.
        if (recomKcal.length()>0){
            recomKcal.delete(0,recomKcal.length());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //设置index监听事件
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setSelected(false);
        }
        imageViews.get(position).setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    /**
     * 适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // All pages are built ahead of time in sendRequest; this adapter only attaches and
            // detaches those stored views.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Returns the stored view itself as the page key, which is why isViewFromObject
            // compares by identity.
            View v = views.get(position);
            container.addView(v);
            return v;
        }
    }

    @Override
    public void setData(String name,String foodCount,int position,String foodCode,int reKcal) {
        // Integer.valueOf throws NumberFormatException when foodCount is not a whole number.
        FoodListResponse.DataBean dataBean = new FoodListResponse.DataBean(foodCode, Integer.valueOf(foodCount), name,reKcal);
        //保存list集合
        if (Integer.valueOf(foodCount) != 0){
            //为false保存，为true操作
            if (!saveIdList.contains(foodCode)) {
                saveList.add(dataBean);
                saveIdList.add(foodCode);       //保存id集合
            }else if (saveIdList.contains(foodCode)){
                //修改list集合
                int index = saveIdList.indexOf(foodCode);
                saveList.set(index,dataBean);
            }
        }else if (saveIdList.contains(foodCode)){
            int index = saveIdList.indexOf(foodCode);
            saveList.remove(index);
            saveIdList.remove(index);   //删除id集合
        }

        //修改数据源
        mFoodList.get(position).setFoodCount(Integer.valueOf(foodCount));
        adapter.notifyDataSetChanged();
        //使listview平滑滑动到指定位置
        listView.smoothScrollToPosition(adapter.getSelectedIndex() - 1);
        //使键盘退下
        hideSoftInput();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Filtering works only on the cached full list of the current category; before that list
        // has loaded, typing does nothing.
        if (mFoodMap.get(foodCatoryId) != null) {
            List<FoodListResponse.DataBean> foodList = new ArrayList<>();
            for (int i = 0; i < mFoodMap.get(foodCatoryId).size(); i++) {
                //对照输入框输入内容和数据源中的数据
                if (mFoodMap.get(foodCatoryId).get(i).getFoodName().contains(s)) {
                    foodList.add(mFoodMap.get(foodCatoryId).get(i));
                }
            }
            //清理数据源并将符合条件的数据源添加到数据源中
            mFoodList.clear();
            mFoodList.addAll(foodList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**设置红点展示
     */
    @Override
    public void noDataNotify(int position) {
        //设置徽标显示
        int number = saveIdList.size();
        if (number > 0){
            num.setVisibility(View.VISIBLE);
            num.setText(""+number);
        }else {
            num.setVisibility(View.INVISIBLE);
        }
    }
}
