/*
 * Shows today's diary entries in two lists, life and sport, from the
 * "hrms.userSport.getSportDiaryDetail" reply. onCreate runs initBar, initView, initData and
 * saveData in order; the lists and adapters must exist before the request fills them. If the reply
 * marks the day empty, a guide image replaces the add button and opens SportsDiaryActivity.
 * Otherwise the life list gets three sub-lists tagged 1, 2 and 3, and the sport list gets two
 * tagged 2 and 3. Each ListView is then sized to its full content, and a section with no items is
 * hidden. Coming back from SportsDiaryActivity with RESULT_OK clears both lists and runs the
 * request again.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryListDetailsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动日记列表
 */
@Deprecated
public class SportsDiaryListDetailsActivity extends RootActivity implements PageRuler {

    private ListView lifeListView;
    private ListView sportListView;
    private SportsDiaryListDetailsLvAdapter lifeAdapter;
    private SportsDiaryListDetailsLvAdapter sportAdapter;

    private List<SportsDiaryListDetailsResponse.Data.SortBean> mLifeList;
    private List<SportsDiaryListDetailsResponse.Data.SortBean> mSportList;

    private LinearLayout life;
    private ConstraintLayout sport;
    private ImageView empty;
    private FloatingActionButton add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; Android throws if the content is
        // already set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sports_diary_list_details);


        // super.onCreate runs only after the window feature and layout are set.
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
        saveData();

    }

    @Override
    public void initBar() {
        // The title is today's date, the same date the request sends as diaryTime.
        nvSetTitle(AppTools.getCurrentDate());
    }

    @Override
    public void initView() {
        lifeListView = (ListView)findViewById(R.id.sports_diary_list_details_life_lv);
        sportListView = (ListView)findViewById(R.id.sports_diary_list_details_sport_lv);

        life = (LinearLayout)findViewById(R.id.sports_diary_list_details_life);
        sport = (ConstraintLayout)findViewById(R.id.sports_diary_list_details_sport);

        empty = (ImageView)findViewById(R.id.empty);

        add = (FloatingActionButton)findViewById(R.id.fab_add_task);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 here and 20 from the guide image are not checked in
                // onActivityResult; only the result code decides a refresh.
                startActivityForResult(new Intent(SportsDiaryListDetailsActivity.this, SportsDiaryActivity.class), 10);
            }
        });
    }

    @Override
    public void initData() {
        // Both lists are shared with their adapters, so the reply appends straight into them and
        // then calls notifyDataSetChanged.
        mLifeList = new ArrayList<>();
        mSportList = new ArrayList<>();
        lifeAdapter = new SportsDiaryListDetailsLvAdapter(mLifeList, context);
        lifeListView.setAdapter(lifeAdapter);


        sportAdapter = new SportsDiaryListDetailsLvAdapter(mSportList, context);
        sportListView.setAdapter(sportAdapter);
    }

    @Override
    public void saveData() {
        sendRequest();

    }

    @Override
    public void flushPage() {

    }

    private void sendRequest() {

        Log.i("tag", "sendRequest: ");
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userToken = prefes.getUserToken();
        String userCode = prefes.getUserCode();


        Map<String, Object> params = new HashMap<>();
        params.put("userCode", userCode);
        params.put("diaryTime", AppTools.getCurrentDate());

        Map<String, String> param = APIUtils.getParams(context, "hrms.userSport.getSportDiaryDetail", params);

        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, userToken, this, param, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);

                SportsDiaryListDetailsResponse sportsDiaryListDetailsResponse = JSON.parseObject(result, SportsDiaryListDetailsResponse.class);
                if (sportsDiaryListDetailsResponse.isSuccess()) {
                    if (sportsDiaryListDetailsResponse.getData().isIfEmpty()) {
                        //引导视图
                        empty.setVisibility(View.VISIBLE);
                        // While the guide image shows, the add button is hidden, so the image is
                        // the only way into SportsDiaryActivity.
                        add.setVisibility(View.GONE);

                        empty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                startActivityForResult(new Intent(SportsDiaryListDetailsActivity.this, SportsDiaryActivity.class), 20);
                            }
                        });

                    } else {

                        // A non-empty reply brings back the add button and hides the guide image.
                        empty.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);

                        // The three life sub-lists are appended in this order and tagged 1, 2 and
                        // 3 by the sub-list they came from.
                        List<SportsDiaryListDetailsResponse.Data.SortBean> tempSortD = sportsDiaryListDetailsResponse.getData().getTypeL().getSortD();
                        for (int i = 0; i < tempSortD.size(); i++) {
                            tempSortD.get(i).setType(1);
                            mLifeList.add(tempSortD.get(i));
                        }
                        List<SportsDiaryListDetailsResponse.Data.SortBean> tempSortZ = sportsDiaryListDetailsResponse.getData().getTypeL().getSortZ();
                        for (int i = 0; i < tempSortZ.size(); i++) {
                            tempSortZ.get(i).setType(2);
                            mLifeList.add(tempSortZ.get(i));
                        }
                        List<SportsDiaryListDetailsResponse.Data.SortBean> tempSortG = sportsDiaryListDetailsResponse.getData().getTypeL().getSortG();
                        for (int i = 0; i < tempSortG.size(); i++) {
                            tempSortG.get(i).setType(3);
                            mLifeList.add(tempSortG.get(i));
                        }

                        lifeAdapter.notifyDataSetChanged();

                        // The sport group has only two sub-lists, tagged 2 and 3, so no sport item
                        // carries type 1.
                        List<SportsDiaryListDetailsResponse.Data.SortBean> tempSortS_Z = sportsDiaryListDetailsResponse.getData().getTypeS().getSortZ();
                        for (int i = 0; i < tempSortS_Z.size(); i++) {
                            tempSortS_Z.get(i).setType(2);
                            mSportList.add(tempSortS_Z.get(i));
                        }
                        List<SportsDiaryListDetailsResponse.Data.SortBean> tempSortS_G = sportsDiaryListDetailsResponse.getData().getTypeS().getSortG();
                        for (int i = 0; i < tempSortS_G.size(); i++) {
                            tempSortS_G.get(i).setType(3);
                            mSportList.add(tempSortS_G.get(i));
                        }

                        sportAdapter.notifyDataSetChanged();
                        //算listview的高度
                        setListViewHeight(lifeListView);
                        setListViewHeight(sportListView);

                        // A section with no items is hidden, so a day with only sport entries
                        // shows no life block.
                        if (mLifeList != null && mLifeList.size() > 0) {
                            life.setVisibility(View.VISIBLE);
                        } else {
                            life.setVisibility(View.GONE);
                        }
                        if (mSportList != null && mSportList.size() > 0) {
                            sport.setVisibility(View.VISIBLE);
                        } else {
                            sport.setVisibility(View.GONE);
                        }

                    }
                } else if ("000004".equals(sportsDiaryListDetailsResponse.getCode())) {
                    UserUtils.logout(context);
                } else {

                    ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Rows are measured against the ListView's width, so rows whose text wraps get their full
     * height.
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // The sum of every row's measured height, in pixels.
        int totalHeight = 0;
        // A list in a section that is still gone has no width yet; it fills the screen's width.
        int width = listView.getWidth() > 0 ? listView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * add页面返回后刷新ui
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so a return from either the add button or the guide
        // image triggers the refresh.
        if (resultCode == RESULT_OK) {
            Log.i("tag", "onActivityResult: ");
            // The reply appends to these lists, so they are cleared first; otherwise every entry
            // would show twice.
            mLifeList.clear();
            mSportList.clear();
            // The lists show empty while the new request is pending.
            lifeAdapter.notifyDataSetChanged();
            sportAdapter.notifyDataSetChanged();
            sendRequest();

        }
    }


}
