/*
 * Shows paged performance-evaluation records in a list with a "load more" footer. onCreate builds
 * the list and requests the first page. Each footer click posts a request for pageNum through
 * Volley. A successful reply updates totalPage, appends its records to entityList, drops records
 * with no average heart rate, refreshes the adapter and moves pageNum forward. A failure or a
 * server error shows a toast and re-enables the footer so the user can retry; code 000004 sends
 * the user to log in again.
 */
package com.fennobex.main.sportsManagement.performanceEvaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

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
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.model.main.sportsManagement.performanceEvaluation.PerformanceResponse;
import com.fennobex.model.main.sportsManagement.performanceEvaluation.SportJXPJEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SportJXPJActivity extends RootActivity implements View.OnClickListener ,PageRuler {

  private CustomImageView civCollet;
  private View footerLayout;
  private View loadProgressBar;
  private ListView listView;
  private SportJXPJAdapter adapter;
  private List<SportJXPJEntity> entityList = new ArrayList<SportJXPJEntity>();
  private static int pageSize = 10;
  /**
   * pageNum is the next page to request and starts at 1. It only advances after a successful
   * reply; totalPage is replaced by each reply.
   */
  private int pageNum = 1,totalPage = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_sport_jxpj);
    super.onCreate(savedInstanceState);
    initView();
    sendRequest();
  }

  @Override
  public void initBar() {
    nvSetTitle("绩效评价");
  }

  @Override
  public void initView() {
    initBar();
    listView = (ListView) findViewById(R.id.lv_jxpj);
    LayoutInflater inflater=LayoutInflater.from(this);
    View footView=inflater.inflate(R.layout.common_list_footer, null);
    // The footer is added before setAdapter, which older ListView versions require; passing false
    // makes it unselectable.
    listView.addFooterView(footView, null, false);
    footerLayout =(View) footView.findViewById(R.id.list_footer_content);
    footerLayout.setOnClickListener(this);
    loadProgressBar=(View) footView.findViewById(R.id.list_loading);
    adapter = new SportJXPJAdapter(this);
    listView.setAdapter(adapter);
  }

  /**
   * pageNum is the page just fetched. With totalPage 3 and pageNum 3, the list refreshes and the
   * footer is hidden.
   */
  private void loadData(int pageNum) {
    if (pageNum <= totalPage) {
      // entityList holds every page fetched so far, so the whole list is filtered again each time.
      for (int i = 0; i < entityList.size(); i++) {
        if (entityList.get(i).getAvgHeart()==null || entityList.get(i).getAvgHeart().equals("null")){
          entityList.remove(i);
          // remove shifts the later items left, so the index steps back to check the item that
          // moved into this slot.
          i--;
        }
      }
      adapter.setEntityList(entityList);
      adapter.notifyDataSetChanged();
    } else {
      Toast.makeText(SportJXPJActivity.this, "没有新数据", Toast.LENGTH_SHORT)
              .show();
    }
    // The footer stays visible only while pages remain; page 1 of 3 keeps it shown.
    showHasMore(pageNum < totalPage);
  }

  private void showHasMore(boolean hasMore) {
    if (!hasMore) {
      footerLayout.setVisibility(View.GONE);
    } else {
      footerLayout.setVisibility(View.VISIBLE);
      footerLayout.setEnabled(true);
    }
    // 加载进度的进度条显示隐藏。
    loadProgressBar.setVisibility(View.GONE);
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

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.list_footer_content:
        // The spinner is shown and the footer disabled so that repeated taps cannot send duplicate
        // requests until showHasMore re-enables it.
        loadProgressBar.setVisibility(View.VISIBLE);
        footerLayout.setEnabled(false);
        sendRequest();
        break;
    }
  }

  public void sendRequest() {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("userCode", new CommonDataSharedPrefes(context).getUserCode());
    params.put("pageSize", pageSize + "");
    params.put("pageNo", pageNum + "");
    // APIUtils wraps the plain parameters together with the API method name, and its result
    // replaces the map.
    params = APIUtils.getParams(context, "well.app.userSport.prescription.ecgData", new LinkedHashMap<String, Object>(params));
    VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, params, new VolleyInterface(context) {
      @Override
      public void onSuccess(String jsonResult) {
        Logg.i(jsonResult);
        PerformanceResponse response;
        try {
          response = (PerformanceResponse) JSON.parseObject(jsonResult, PerformanceResponse.class);
        } catch (Exception e1) {
          Logg.e(e1.toString());
          ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
          return;
        }
        if (response.isSuccess()) {

          totalPage = response.getData().getPageTotal();//总页数
          if (response.getData().getResult() != null) {
            if (response.getData().getResult().size()==0){
              ToastUtils.showToast(context,"没有数据");
            }
            entityList.addAll(response.getData().getResult());
          }

          // loadData runs before the increment so that it compares the fetched page with
          // totalPage.
          loadData(pageNum);
          pageNum++;
        } else if("000004".equals(response.getCode())) {
          // The footer is re-enabled so the request can be retried after logging in again.
          showHasMore(true);
          UserUtils.reLogin(context);
          return;
        } else {
          showHasMore(true);
          ToastUtils.showToast(context, R.string.error_system);
        }
      }

      @Override
      public void onError(VolleyError arg0) {
        // A network failure takes the same retry path as a server error.
        showHasMore(true);
        ToastUtils.showToast(context, R.string.error_system);
      }
    });
  }



}
