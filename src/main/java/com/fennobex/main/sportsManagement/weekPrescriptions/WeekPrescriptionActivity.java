/*
 * Shows a paged list of the user's weekly exercise prescriptions. Rows come from the
 * "hrms.userSport.list" API and are appended to a list that this activity shares with
 * WeekPrescriptionLvAdapter. Page 1 is requested on creation. Scrolling to the bottom asks for the
 * next page while more rows remain, and pulling down or getting RESULT_OK back from the
 * questionnaire screen resets to page 1. The edit button first asks "hrms.userSport.judageTime"
 * whether the questionnaire may be filled in, and opens it only on a true answer. In both
 * requests, response code "000004" logs the user out.
 */
package com.fennobex.main.sportsManagement.weekPrescriptions;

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
import com.fennobex.model.main.sportsManagement.weekPrescriptions.WeekPrescriptionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
  运动处方页面
 */


public class WeekPrescriptionActivity extends RootActivity implements PageRuler{

    private ListView listView;
    private ImageView empty;// 空数据提示

    private CustomImageView right_button;//问卷录入按钮
    private SwipeRefreshLayout refresh;//刷新控件

    private List<WeekPrescriptionResponse.Data.DataBean> mList;
    private WeekPrescriptionLvAdapter adapter;

    //分页使用
    private int pageNo = 1;
    /**
     * Together with pageNo, this decides both the rows requested and whether another page exists.
     */
    private int pageSize = 10;
    /**
     * Set from each successful response, so it holds 0 until the first page arrives.
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_week_prescription);
        super.onCreate(savedInstanceState);
        // The order matters: initView must run before initData, because initData attaches the
        // adapter to listView and sendRequest uses refresh.
        initBar();
        initView();
        initData();
    }
    @Override
    public void initBar() {
        nvSetTitle("运动处方");
        nvShowRightButton(true);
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
        listView = (ListView) findViewById(R.id.week_prescription_lv);
        empty = (ImageView) findViewById(R.id.sport_prescription_empty);
        refresh = (SwipeRefreshLayout) findViewById(R.id.week_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.bg_color_main));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched only once scrolling stops with the last row on screen.
                // For example, with pageNo 2, pageSize 10 and totalCount 25, 20 < 25, so page 3 is
                // requested; with totalCount 20 the "no more data" toast shows instead.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && WidgetUtils.isLastItemVisible(listView)) { //已经滚动到最后
                    if (pageNo * pageSize < totalCount) {
                        pageNo++;
                        sendRequest();
                    } else {
                        ToastUtils.showToast(context, "无更多数据");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is shown with its top at 0,
                // so a downward swipe lower in the list scrolls instead of reloading. An empty
                // list leaves the current enabled state as it is.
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
        // The adapter keeps this same list, so any change made here appears in the list view only
        // after notifyDataSetChanged.
        mList = new ArrayList<WeekPrescriptionResponse.Data.DataBean>();
        adapter = new WeekPrescriptionLvAdapter(context, mList);
        listView.setAdapter(adapter);
        // Loads page 1 with the spinner shown.
        sendRequest();

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * 获取运动问卷权限请求调用
     */
    public void sendRequestForWriteRight() {
        final CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(this);
        Map<String, Object> params = new HashMap<>();
        params.put("userCode", commSP.getUserCode());
        Map<String, String> maps = APIUtils.getParams(context, "hrms.userSport.judageTime", params);
        // Network errors are ignored here, so a failed check shows nothing to the user.
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, commSP.getUserToken(), this,
                maps, new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Logg.i(result);
                        AssessH5Response response;
                        try {
                            // The permission answer is read with the same response model used by
                            // the questionnaire screen.
                            response = JSON.parseObject(result, AssessH5Response.class);

                        } catch (Exception e) {
                            Logg.e(e.toString());
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        // A true isData means the questionnaire may be filled in now. It opens
                        // with type "sport" and request code 30, and its RESULT_OK comes back
                        // through onActivityResult, which reloads the list.
                        if (response.isSuccess()) {
                            if (response.isData()) {
                                Intent intent = new Intent(context, AssessH5Activity.class);
                                intent.putExtra("type","sport");
                                startActivityForResult(intent,30);
                            } else {
                                ToastUtils.showToast(context, "您暂时不能填写问卷！");
                            }
                        } else {
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(context);
                            } else {
                                ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                            }
                        }
                    }
                }
        );

    }


    /*****************************************************
     *
     * 运动处方数据请求调用
     *
     *****************************************************/
    public void sendRequest() {
        // The spinner is turned on for every page request, and both onError and onSuccess turn it
        // off before doing anything else.
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }
        final CommonDataSharedPrefes commSP = new CommonDataSharedPrefes(this);
        Map<String, Object> params = new HashMap<>();
        // The user code, page number and size are sent as the request parameters, so pageNo must
        // already be set when this runs.
        params.put("userCode", commSP.getUserCode());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        Map<String, String> maps = APIUtils.getParams(this, "hrms.userSport.list", params);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, commSP.getUserToken(), this,
                maps, new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError error) {
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        // As in the permission request, a parse failure or a null response shows a
                        // format error and stops here.
                        WeekPrescriptionResponse response;
                        try {
                            response = JSON.parseObject(result, WeekPrescriptionResponse.class);
                        } catch (Exception e) {
                            Logg.e(e.toString());
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        if (response == null) {
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        if (response.isSuccess()) {
                            // Refreshing totalCount on each successful page keeps the scroll
                            // listener's next-page check current.
                            totalCount = response.getData().getTotalCount();
                            List<WeekPrescriptionResponse.Data.DataBean> newList =  response.getData().getData();
                            // A null or empty page shows the empty image and lays a full-screen
                            // prompt over the activity. Tapping the prompt removes it and opens
                            // the sport questionnaire with request code 30.
                            if (newList == null  ||  newList.size() == 0) {
                                listView.setEmptyView(empty);
                                final View promptView = LayoutInflater.from(context).inflate(R.layout.no_data_prompt_view, null);
                                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                addContentView(promptView, params);
                                promptView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ViewGroup)promptView.getParent()).removeView(promptView);
                                        Intent intent = new Intent(context, AssessH5Activity.class);
                                        intent.putExtra("type","sport");
                                        startActivityForResult(intent,30);
                                    }
                                });
                            }else{
                                // Each successful page is added to the list; reloadData empties
                                // it before page 1.
                                mList.addAll(newList);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            // "000004" is handled as a reason to log the user out, and any other
                            // failure code shows a generic system error.
                            if ("000004".equals(response.getCode())) {
                                UserUtils.logout(context);
                            } else {
                                ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                            }
                        }

                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any started activity reloads the list
        // from page 1.
        if(resultCode==RESULT_OK){
            reloadData();
        }
    }

    /**
     * 重置数据
     */
    private void reloadData() {
        // Clearing the list before the request leaves the adapter without rows until the response
        // arrives; the adapter is notified of the change here.
        mList.clear();
        adapter.notifyDataSetChanged();
        // pageNo must go back to 1 before sendRequest, because the request reads it when building
        // its parameters.
        pageNo = 1;
        sendRequest();
    }

}
