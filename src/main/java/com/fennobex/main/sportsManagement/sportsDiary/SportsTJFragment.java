/*
 * Shows a paged list of sports diary entries loaded from the server, with pull-to-refresh that
 * restarts at page one and a scroll-to-bottom that fetches the next page. onCreateView binds the
 * views, attaches the adapter to the shared mList and fires the first request; each successful
 * reply appends its rows to mList and notifies the adapter. pageNo and totalCount are shared
 * between the scroll listener and the request callbacks: pageNo is advanced before a page request
 * and stepped back when that request fails. While the refresh spinner is showing, the scroll
 * listener loads no further page.
 */
package com.fennobex.main.sportsManagement.sportsDiary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.utils.WidgetUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.sportsManagement.sportsDiary.SportsDiaryListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportsTJFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView listView;
    private SwipeRefreshLayout refresh;
    private TextView empty;
    private SportsDiaryListlvAdapter adapter;
    private List<SportsDiaryListResponse.Data.DataBean> mList;
    /**
     * pageNo is 1-based and totalCount comes from the latest successful reply; with pageNo 2 and
     * pageSize 10, 20 rows are assumed loaded.
     */
    private int pageNo = 1, pageSize = 10, totalCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View v = inflater.inflate(R.layout.sports_diary_tj, container, false);
        initView(v);
        // initData needs the views found by initView, and sendRequest must come after initData
        // because its callback appends to mList and notifies the adapter.
        initData();
        sendRequest();
        return v;
    }

    private void initData() {
        mList = new ArrayList<>();
        adapter = new SportsDiaryListlvAdapter(mContext, mList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The empty TextView is shown by the ListView whenever the adapter has no rows, including
        // while the first page is loading.
        listView.setEmptyView(empty);
    }

    private void initView(View v) {
        listView = (ListView) v.findViewById(R.id.sports_diary_tj_lv);
        refresh = (SwipeRefreshLayout) v.findViewById(R.id.sports_diray_tj_refresh);
        empty = (TextView) v.findViewById(R.id.sports_diary_tj_empty);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext,R.color.bg_color_main));//设置刷新动画的颜色
        //下拉刷新
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling stops avoids firing several page requests during
                // one fling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //当滚到底部，且最后一个Item完全显示
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (WidgetUtils.isLastItemVisible(listView) && !refresh.isRefreshing()){
                            //还有更多数据时加载下一页
                            if (pageNo*pageSize<totalCount){
                                pageNo++;
                                sendRequest();
                            }else {
                                ToastUtils.showToast(mContext, "无更多数据");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // swiping down mid-list scrolls the list rather than refreshing; with no rows the
                // enabled state is left as it was.
                if (view.getCount() != 0) {
                    //判断滚动是否到顶部
                    if (firstVisibleItem == 0 && view.getChildAt(0).getTop() == 0) {
                        refresh.setEnabled(true);
                    } else {
                        refresh.setEnabled(false);
                    }
                }
            }
        });
    }

    public void reloadData(){
        // The list is emptied before page 1 is requested again, since onSuccess only appends and
        // would otherwise duplicate rows.
        mList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void sendRequest() {
        // Turning the spinner on here also blocks the scroll listener from starting another page
        // load until a callback turns it off.
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        CommonDataSharedPrefes commonDataSharedPrefes=new CommonDataSharedPrefes(mContext);
        String userCode =commonDataSharedPrefes.getUserCode();
        String accessToken = commonDataSharedPrefes.getUserToken();
        Map<String, Object> mp = new HashMap<>();
        mp.put("userCode", userCode);
        mp.put("pageNo", pageNo);
        mp.put("pageSize", pageSize);
        // The page arguments are bundled together with the API method name into the string map
        // that is posted.
        Map<String, String> map = APIUtils.getParams(mContext, "hrms.userSport.sportDiaryList", mp);
        VolleyRequest.postStringRegisterNoLoading(mContext, UrlConstants.URL_MAIN,accessToken, this, map, new VolleyInterface(mContext) {
            @Override
            public void onError(VolleyError error) {
                // Stepping pageNo back means the next scroll retries the same page; page 1 is
                // never decremented below 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                Log.i("tag", "onSuccess: "+result);

                SportsDiaryListResponse sportsDiaryListResponse = com.alibaba.fastjson.JSON.parseObject(result, SportsDiaryListResponse.class);
                if(sportsDiaryListResponse.isSuccess()){
                    // totalCount is refreshed on every successful page, so the next-page check
                    // uses the server's latest count.
                    totalCount=sportsDiaryListResponse.getData().getTotalCount();
                    mList.addAll(sportsDiaryListResponse.getData().getData());
                    adapter.notifyDataSetChanged();
                }else {
                    // A rejected reply rolls pageNo back just as a network error does.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // Code "000004" logs the user out; any other failure code only shows the
                    // generic system error.
                    if ("000004".equals(sportsDiaryListResponse.getCode())){
                        UserUtils.logout(mContext);
                    }else {
                        ToastUtils.showToast(mContext,getResources().getString(R.string.error_system));
                    }
                }
            }
        });
    }
}
