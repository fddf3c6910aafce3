/*
 * Shows the user's dietary prescriptions as a paged list loaded from the "hrms.userDiet.list"
 * call, with pull-to-refresh and load-more when scrolled to the end. Pages are appended to mList,
 * which the adapter shares, so each request only adds rows and calls notifyDataSetChanged; pageNo,
 * pageSize and totalCount decide whether another page exists. The edit button first asks
 * "hrms.userDiet.judageTime" whether a questionnaire may be filled, then opens AssessH5Activity
 * with request code 20. Any RESULT_OK coming back clears the list and reloads from page 1, and a
 * response code of "000004" logs the user out.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.fennobex.comm.utils.WidgetUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.model.main.commAssessH5.AssessH5Response;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesDetail.DietaryPrescriptionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 膳食处方
 *
 */
public class DietaryPrescriptionActivity extends RootActivity implements PageRuler {

    private ListView listView;
    private SwipeRefreshLayout refresh;
    /**
     * Set as the list's empty view once a page comes back with no items.
     */
    private ImageView empty;

    /**
     * Built over the same mList instance, so changes to mList appear after notifyDataSetChanged.
     */
    private DietaryPrescriptionLvAdapter adapter;

    private CustomImageView right_button;

    /**
     * Holds every page loaded so far, in order; only reloadData clears it.
     */
    private List<DietaryPrescriptionResponse.Data.DataBean> mList;
    //页码,默认第一页
    private int pageNo = 1;
    //每页条数，默认10
    private int pageSize = 10;
    //总数
    private int totalCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 直接继承的RootActivity，所以contentview里面直接填布局的就可以
        setContentView(R.layout.activity_dietary_prescription);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("膳食处方");
        nvShowRightButton(true);
        // The navigation bar's right button is cast to CustomImageView so it can show the edit
        // icon.
        right_button = (CustomImageView) nvGetRightButton();
        right_button.setImageResource(R.drawable.icons_edit);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestForWriteRight();
            }
        });
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.dietary_prescription_lv);
        empty = (ImageView) findViewById(R.id.dietary_prescription_empty);
        refresh = (SwipeRefreshLayout) findViewById(R.id.dietary_refresh);

        refresh.setColorSchemeColors(ContextCompat.getColor(context,
                R.color.bg_color_main));

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped with the last row visible and no
                // request is running, so one fling triggers at most one page load.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (WidgetUtils.isLastItemVisible(listView) && !refresh.isRefreshing()) {
                        // More data exists while the rows already requested are fewer than
                        // totalCount: with pageSize 10 and totalCount 25, page 2 gives 20 < 25 and
                        // page 3 is fetched; on page 3, 30 >= 25 shows the toast.
                        if (pageNo * pageSize < totalCount) {
                            pageNo++;
                            sendRequest();
                        } else {
                            ToastUtils.showToast(context, "无更多数据");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The non-zero count check guards getChildAt(0); with an empty list the refresh
                // state is left unchanged.
                if (view.getCount() != 0) {
                    // Pull-to-refresh is enabled only when the first row is fully at the top, so
                    // an upward scroll inside the list is not taken as a refresh gesture.
                    if (firstVisibleItem == 0 && view.getChildAt(0).getTop() == 0)
                        refresh.setEnabled(true);
                    else
                        refresh.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is bound to an empty list before the first request, so later pages only need
        // addAll and notify.
        mList = new ArrayList<>();
        adapter = new DietaryPrescriptionLvAdapter(context, mList);
        listView.setAdapter(adapter);

        sendRequest();

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * Asks the server whether the user may currently fill in the diet questionnaire. It opens
     * AssessH5Activity only when both the call and its data flag succeed, and ignores network
     * errors.
     */
    public void sendRequestForWriteRight() {
        final CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", commSP.getUserCode());
        final Map<String, String> param = APIUtils.getParams(context, "hrms.userDiet.judageTime", params);
        //访问网络
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN,
                commSP.getUserToken(),
                this, param, new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String result) {
                        Logg.i(result);
                        AssessH5Response response;
                        try {
                            // A body that cannot be parsed shows a format error and stops here,
                            // before response is read.
                            response = JSON.parseObject(result, AssessH5Response.class);
                        } catch (Exception ex) {
                            Logg.e(ex.toString());
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        if (response.isSuccess()) {
                            if (response.isData()) {
                                Intent intent = new Intent(context, AssessH5Activity.class);
                                intent.putExtra("type", "dietary");
                                startActivityForResult(intent, 20);
                            } else {
                                ToastUtils.showToast(context, "您暂时不能填写问卷！");
                            }
                        } else {
                            // "000004" is the one failure code that forces a logout; other
                            // failures show a generic system error.
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(context);
                            } else {
                                ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
    }

    /**
     * Fetches the page given by pageNo and appends it to mList; callers set pageNo first
     * (incremented for load-more, reset to 1 by reloadData).
     */
    public void sendRequest() {
        //刷新
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        final CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", commSP.getUserCode());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        final Map<String, String> param = APIUtils.getParams(this, "hrms.userDiet.list", params);
        //访问网络
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN,
                commSP.getUserToken(),
                this, param, new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String result) {
                        // The spinner is stopped before parsing so every success path, including
                        // early returns, clears it.
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        DietaryPrescriptionResponse dietaryPrescriptionResponse = null;
                        try {
                            dietaryPrescriptionResponse = JSON.parseObject(result, DietaryPrescriptionResponse.class);
                        } catch (Exception ex) {
                            Logg.e(ex.toString());
                        }
                        if (dietaryPrescriptionResponse == null) {
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        if (dietaryPrescriptionResponse.isSuccess()) {
                            // totalCount is refreshed with each page, and the scroll listener's
                            // has-more check reads it.
                            totalCount = dietaryPrescriptionResponse.getData().getTotalCount();
                            List<DietaryPrescriptionResponse.Data.DataBean> list = dietaryPrescriptionResponse.getData().getData();
                            // When the returned page has no items, a full-screen no-data prompt is
                            // laid over the content. Tapping it removes the prompt and opens the
                            // questionnaire with request code 20, whose RESULT_OK triggers a
                            // reload.
                            if (list == null || list.size() == 0) {
                                listView.setEmptyView(empty);
                                final View noDataView = LayoutInflater.from(DietaryPrescriptionActivity.this.context).inflate(R.layout.no_data_prompt_view, null);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                addContentView(noDataView, params);
                                noDataView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ViewGroup) noDataView.getParent()).removeView(noDataView);
                                        Intent intent = new Intent(context, AssessH5Activity.class);
                                        intent.putExtra("type", "dietary");
                                        startActivityForResult(intent, 20);
                                    }
                                });
                            } else {
                                // Appending rather than replacing keeps the earlier pages on
                                // screen during load-more.
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if ("000004".equals(dietaryPrescriptionResponse.getCode())) {
                                UserUtils.logout(context);
                            } else {
                                ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        // Undoes the pageNo increment made before a failed load-more, so the next
                        // scroll asks for the same page again; page 1 is never decremented.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }
                });
    }

    /**
     * Any request code that returns RESULT_OK reloads the list, including 20 from the
     * questionnaire screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }


    /**
     * 重新加载数据
     */
    private void reloadData() {
        // Rows are cleared and the adapter notified before the request, so stale rows are not
        // shown while page 1 loads.
        mList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        sendRequest();
    }

}
