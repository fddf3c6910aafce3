/*
 * Pages through the "XGFX" news list with the same flow as the company feed. onCreateView builds
 * the list and footer and requests page 1. Each successful reply appends to entityList, refreshes
 * the adapter and advances pageNum, and footer taps fetch the next page. Every failure path,
 * including a successful reply with null data and the re-login code, makes the footer visible and
 * tappable again. Tapping a row opens NewsDetailActivity with that entry's news ID.
 */
package com.fennobex.main.newsReport.newsHome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.newsReport.newsDetail.NewsDetailActivity;
import com.fennobex.model.main.newsReport.newsHome.NewsEntity;
import com.fennobex.model.main.newsReport.newsHome.NewsResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相关效益界面
 *
 */
public class NewsEffectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 成员变量
     */
    private static int pageSize = 15;// 分页参数每次返回条目个数
    // 列表
    private ListView listView;// 公司信息列表
    /**
     * The footer row tapped to request the next page. It is disabled while a request is pending
     * and hidden once the last page is shown.
     */
    private View footerLayout;// 底部加载view
    private View loadProgressBar;  // 底部加载进度条
    private NewsAdapter adapter;
    // 进行网络请求所需参数：恒定值或公共参数
    private Context mContext;
    /**
     * The 1-based page number sent in the next request. It advances only after a reply with data
     * has been applied.
     */
    private int pageNum = 1;// 第一页
    /**
     * Replaced by the page total in each reply with data. Its starting value of 1 lets the first
     * page pass the range check in loadData.
     */
    private int totalPage = 1;// 总页数
    /**
     * Holds every item received across all pages, in arrival order. onItemClick looks entries up
     * here by row id.
     */
    private List<NewsEntity> entityList = new ArrayList<NewsEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView;

        mContext = getActivity();
        mainView = inflater.inflate(R.layout.fragment_news_list, container, false);
        initView(mainView);
        return mainView;

    }

    /**
     * 初始化界面
     *
     * @param mainView 页面主view
     */
    private void initView(View mainView) {

        // 列表
        listView = (ListView) mainView.findViewById(R.id.lv);
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.common_list_footer, null);
        // Marked not selectable, so a tap on the footer reaches only the footerLayout click
        // listener, never onItemClick.
        listView.addFooterView(footerView, null, false);
        footerLayout = footerView.findViewById(R.id.list_footer_content);
        footerLayout.setOnClickListener(this);
        loadProgressBar = footerView.findViewById(R.id.list_loading);
        adapter = new NewsAdapter(mContext);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Page 1 is requested as soon as the list is set up.
        sendRequest();
    }

    /**
     * 加载数据
     *
     * @param pageNum 当前页
     */
    private void loadData(int pageNum) {
        // Receives the page that was just applied, before the increment. Example: with totalPage
        // 2, page 1 refreshes the list and keeps the footer (1 < 2), and page 2 refreshes it and
        // hides the footer (2 < 2 is false).
        if (pageNum <= totalPage) {
            adapter.setEntityList(entityList);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, "没有新数据", Toast.LENGTH_SHORT).show();
        }
        // 是否有更多数据
        showHasMore(pageNum < totalPage);

    }

    /**
     * 是否有更多数据。
     *
     * @param hasMore 是否有更多数据
     */
    private void showHasMore(boolean hasMore) {

        if (hasMore) {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.setEnabled(true);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
        // Hidden in both branches, which ends the spinner shown by onClick.
        loadProgressBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.list_footer_content:// 加载更多
                loadProgressBar.setVisibility(View.VISIBLE);
                // Disabled so a repeated tap cannot send the same page twice while a request is
                // pending.
                footerLayout.setEnabled(false);
                sendRequest();// 点击获取下一页信息
                break;
        }
    }


    /**
     * 发出请求，获取新闻列表
     */
    public void sendRequest() {
        Map<String, Object> mapParam = new LinkedHashMap<String, Object>();
        mapParam.put("newType", "XGFX");// 新闻类型，公司动态--CYDW，相关效益--XGFX
        mapParam.put("pageSize", pageSize + "");// 每页条数
        // pageNum is read at send time, so it must not change until the reply is handled.
        mapParam.put("pageNo", pageNum + "");// 当前页数
        Map<String, String> params = APIUtils.getParams(mContext, "well.app.newsReport.newList", mapParam);

        VolleyRequest.postString(mContext, UrlConstants.URL_MAIN, this, params, new VolleyInterface(mContext) {

            @Override
            public void onError(VolleyError arg0) {
                showHasMore(true);
                ToastUtils.showToast(mContext, R.string.error_system);
            }

            @Override
            public void onSuccess(String arg0) {
                Logg.i(arg0);
                NewsResponse response = null;

                try {
                    response = JSON.parseObject(arg0, NewsResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(mContext, getResources().getString(R.string.data_format_error));
                    showHasMore(true);
                    return;
                }

                // A response whose isSuccess is false goes on to the re-login code check and then
                // to the generic error branch.
                if (response != null && response.isSuccess()) {
                    // A successful response with null data neither refreshes the list nor advances
                    // pageNum; the footer is restored so the same page can be requested again.
                    if (response.getData() != null) {
                        // Recomputed on every reply, so a server-side change in the total takes
                        // effect on the next load.
                        totalPage = response.getData().getPageTotal();
                        if (response.getData().getResult() != null) {
                            if (response.getData().getResult().size() == 0) {
                                ToastUtils.showToast(mContext, "没有数据");
                            }
                            // Appended, because the adapter is refreshed with the whole
                            // accumulated list rather than just this page.
                            entityList.addAll(response.getData().getResult());
                        }

                        loadData(pageNum);
                        // Incremented after loadData, which therefore compared the page just
                        // fetched against the total.
                        pageNum++;
                    } else {
                        showHasMore(true);
                    }

                } else if (response != null && "000004".equals(response.getCode()))// 重新登录
                {
                    // The footer is restored before the re-login hand-off, so the list can be
                    // retried after returning.
                    showHasMore(true);
                    UserUtils.reLogin(mContext);
                } else {
                    // 提示系统错误
                    showHasMore(true);
                    ToastUtils.showToast(mContext, R.string.error_system);
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(),NewsDetailActivity.class);
        // Assumes the adapter's item id for a row equals that item's index in entityList.
        intent.putExtra("newsId", entityList.get((int)id).getNewId());
        getActivity().startActivity(intent);
    }
}
