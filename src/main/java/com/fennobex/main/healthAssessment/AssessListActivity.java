/*
 * Lists the user's health-assessment reports page by page in an expandable list and starts the
 * questionnaire flow. sendRequest fetches one page and appends its reports to entityList and their
 * item lists to itemEntityList. Both lists are shared by reference with
 * MyExpandableListViewAdapter. Scrolling to the end at rest advances pageNo and fetches again, and
 * pull-to-refresh or a RESULT_OK return clears both lists and restarts at page 1. The swipe
 * spinner's refreshing state also marks a request in flight, which blocks paging until the
 * response arrives.
 */
package com.fennobex.main.healthAssessment;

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
import android.widget.ExpandableListView;
import android.widget.ImageView;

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
import com.fennobex.comm.widget.AnimatedExpandableListView;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.model.main.commAssessH5.AssessH5Response;
import com.fennobex.model.main.healthAssessment.AssessListResponse;
import com.fennobex.model.main.healthAssessment.ReportEntity;
import com.fennobex.model.main.healthAssessment.ReportItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康评估--报告列表页面
 */
public class AssessListActivity extends RootActivity implements PageRuler {
    /**
     * Group data, one entry per report, grown by each page. The adapter holds this same list, so
     * changes show after notifyDataSetChanged.
     */
    private List<ReportEntity> entityList = new ArrayList<ReportEntity>();
    private List<ReportItemEntity> itemList = new ArrayList<ReportItemEntity>();
    /**
     * Kept index-aligned with entityList: entry i is the item list of report i. Both are appended
     * together in onSuccess and cleared together in reloadData.
     */
    private List<List<ReportItemEntity>> itemEntityList = new ArrayList<List<ReportItemEntity>>();
    private MyExpandableListViewAdapter adapter;
    private AnimatedExpandableListView eListView;
    private CustomImageView civCollet;
    private SwipeRefreshLayout refresh;
    private ImageView empty;

    /**
     * pageNo is 1-based. totalCount comes from the latest successful response and, with pageSize,
     * decides whether another page exists.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount;
    /**
     * Index of the group opened by the last tap, or -1 when none is open that way.
     */
    private int expandPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assess_list);
        super.onCreate(savedInstanceState);

        initView();

        adapter = new MyExpandableListViewAdapter(this, entityList, itemEntityList);
        eListView.setAdapter(adapter);
        eListView.setGroupIndicator(null);
        // Group 0 is asked to expand before any data has been loaded.
        eListView.expandGroup(0);

        sendRequest();
    }

    @Override
    public void initBar() {
        nvSetTitle("健康评估");
    }

    @Override
    public void initView() {
        initBar();
        eListView = (AnimatedExpandableListView) findViewById(R.id.elv);

        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Collapsing the previously opened group first keeps at most one group open
                // through taps. Returning true below consumes the click, so the list's default
                // toggle does not run as well.
                if (expandPosition != -1) {
                    eListView.collapseGroupWithAnimation(expandPosition);
                }
                if (eListView.isGroupExpanded(groupPosition)) {
                    eListView.collapseGroupWithAnimation(groupPosition);
                    expandPosition = -1;
                } else{
                    if (expandPosition != groupPosition) {
                        eListView.expandGroupWithAnimation(groupPosition);
                        expandPosition = groupPosition;
                    }
                }
                return true;
            }
        });

        civCollet = (CustomImageView) nvGetRightButton();
        civCollet.setVisibility(View.VISIBLE);
        civCollet.setImageResource(R.drawable.icons_edit);
        civCollet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener acts only on the navigation right button's id; it checks
                // questionnaire permission before opening the form.
                switch (v.getId()) {
                    case R.id.navigation_right_button:
                        sendRequestForWriteRight();
                        break;
                    default:
                        break;
                }
            }
        });

        empty = (ImageView) findViewById(R.id.elist_view_empty);

        refresh = (SwipeRefreshLayout) findViewById(R.id.assess_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.bg_color_main));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        eListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires only when scrolling stops with the last row visible and no request
                // in flight. Traced: pageNo 2 and pageSize 10 means 20 rows were asked for. With
                // totalCount 25, 20 < 25, so page 3 is requested; with totalCount 20, the
                // no-more-data toast shows instead.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (WidgetUtils.isLastItemVisible(eListView) && !refresh.isRefreshing()) {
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
                // Pull-to-refresh is enabled only while the first row sits exactly at the top, so
                // a downward swipe mid-list scrolls the list instead. The count check avoids
                // looking up child 0 of an empty list.
                if (view.getCount() != 0) {
                    if (firstVisibleItem == 0 && view.getChildAt(0).getTop() == 0) {
                        refresh.setEnabled(true);
                    } else {
                        refresh.setEnabled(false);
                    }
                }
            }
        });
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

    /**
     * 获取报告列表
     */
    public void sendRequest() {
        // Setting the spinner here also marks the request as in flight for the scroll listener.
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(this);
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", commonDataSharedPrefes.getUserCode());
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        // Request parameters: userCode from preferences plus pageNo and pageSize. They are passed
        // with the method name hrms.userEstimate.list to APIUtils.getParams, and the stored token
        // goes with the request.
        final Map<String, String> params = APIUtils.getParams(context, "hrms.userEstimate.list", map);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, commonDataSharedPrefes.getUserToken(), this, params, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                // The spinner is cleared on every success callback before parsing, so a bad body
                // cannot leave it spinning.
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                Logg.i(result);
                AssessListResponse response;
                // A body that fails to parse shows a format-error toast and returns, leaving the
                // lists, pageNo and totalCount unchanged.
                try {
                    response = JSON.parseObject(result, AssessListResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (response != null && response.isSuccess()) {
                    totalCount = response.getData().getTotalCount();
                    List<ReportEntity> list = response.getData().getData();
                    // Reports and their item lists are appended in the same loop order, which
                    // keeps the two lists index-aligned for the adapter.
                    if (list != null && list.size() != 0) {
                        entityList.addAll(list);
                        for (int i = 0; i < list.size(); i++) {
                            ReportEntity reportEntity = list.get(i);
                            itemEntityList.add(reportEntity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // When the returned page has no reports, the empty view is set and a
                        // full-screen no-data overlay is added. Tapping the overlay removes it and
                        // opens the risk questionnaire with request code 10.
                        eListView.setEmptyView(empty);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        final View noDataView = inflater.inflate(R.layout.no_data_prompt_view, null);
                        addContentView(noDataView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        noDataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewGroup) noDataView.getParent()).removeView(noDataView);
                                Intent intent = new Intent(context, AssessH5Activity.class);
                                intent.putExtra("type", "risk");
                                startActivityForResult(intent, 10);
                            }
                        });
                    }
                } else {
                    // A failed response with code "000004" logs the user out; any other failure,
                    // or an unparsed null response, shows the system-error toast.
                    if (response != null && "000004".equals(response.getCode())) {
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, R.string.error_system);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                // Undoes the increment made by the scroll listener, so the next scroll to the end
                // asks for the same page again. Page 1 is never decremented.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * 填写问卷权限判断
     */
    public void sendRequestForWriteRight() {
        // Asks the server, through method hrms.userEstimate.judageTime, whether the user may fill
        // in the questionnaire now. A true data flag opens the risk questionnaire with request
        // code 10; false shows a toast.
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(this);
        Map<String, Object> map = new HashMap<>();
        map.put("userCode", commonDataSharedPrefes.getUserCode());
        final Map<String, String> params = APIUtils.getParams(context, "hrms.userEstimate.judageTime", map);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, commonDataSharedPrefes.getUserToken(), this, params, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                AssessH5Response response;
                try {
                    response = JSON.parseObject(result, AssessH5Response.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (response != null && response.isSuccess()) {
                    if (response.isData()) {
                        Intent intent = new Intent(context, AssessH5Activity.class);
                        intent.putExtra("type", "risk");
                        startActivityForResult(intent, 10);
                    } else {
                        ToastUtils.showToast(context, "您暂时不能填写问卷！");
                    }
                } else {
                    if (response != null && "000004".equals(response.getCode())) {
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return reloads the list, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }

    private void reloadData() {
        // Both lists are cleared and the adapter notified before pageNo resets, so no stale groups
        // stay on screen while page 1 loads.
        entityList.clear();
        itemEntityList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        sendRequest();
    }
}
