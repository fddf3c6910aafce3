/*
 * Lists the user's uploaded food photo records page by page, ten per request. A footer loads the
 * next page on tap, and a camera button opens the upload screen. sendRequest posts pageNo and
 * pageSize and appends the returned records to entityList, which the adapter displays by
 * reference. loadData and showHasMore then decide whether the footer stays. pageNum holds the next
 * page to fetch and totalPage the server's page count, and when the upload screen returns result
 * code 1024 the list is cleared and reloaded from page 1.
 */
package com.fennobex.main.foodManagement.foodPicture.foodRecord;

import android.content.Intent;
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
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.main.foodManagement.foodPicture.pictureUpload.FoodPhotoActivity;
import com.fennobex.model.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryEntity;
import com.fennobex.model.main.foodManagement.foodPicture.foodRecord.FoodPhotoHistoryResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FoodPhotoHistoryListActivity extends RootActivity implements View.OnClickListener, PageRuler {

    private FoodPhotoHistoryListAdapter adapter;
    private ListView lvPhoto;
    private View loadProgressBar;
    private View footerLayout;
    /**
     * Next page to request, 1-based; incremented after each successful response.
     */
    private int pageNum = 1;
    private static int pageSize = 10;
    /**
     * Page count from the last non-empty response; it starts at 1 so the first request counts as
     * in range.
     */
    private int totalPage = 1;
    /**
     * Backing list shared with the adapter through setList, so adding to or clearing it and then
     * calling notifyDataSetChanged updates the rows.
     */
    private List<FoodPhotoHistoryEntity> entityList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_food_photo_history_list);
        super.onCreate(savedInstanceState);
        initView();
        adapter=new FoodPhotoHistoryListAdapter(context);
        adapter.setList(entityList);
        lvPhoto.setAdapter(adapter);
        // Loads page 1 once the adapter is attached.
        sendRequest();
    }

    @Override
    public void initBar() {
        nvSetTitle("膳食记录");
    }

    @Override
    public void initView() {
        initBar();
        CustomImageView cRight = (CustomImageView) nvGetRightButton();
        cRight.setVisibility(View.VISIBLE);
        // The navigation bar's right button becomes a camera icon, and its clicks reach onClick as
        // navigation_right_button.
        cRight.setImageResource(R.drawable.icons_carmer);
        cRight.setOnClickListener(this);
        lvPhoto = (ListView) findViewById(R.id.lv_photo);
        View footerView = LayoutInflater.from(this).inflate(com.fennobex.R.layout.common_list_footer, null);
        // The footer is not selectable as a list item; only its content view reacts to taps.
        lvPhoto.addFooterView(footerView, null, false);
        footerLayout = footerView.findViewById(R.id.list_footer_content);
        footerLayout.setOnClickListener(this);
        loadProgressBar = footerView.findViewById(R.id.list_loading);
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
            case R.id.navigation_right_button:
                Intent intent = new Intent(this, FoodPhotoActivity.class);
                // Request code 0 is not checked in onActivityResult; only the result code decides
                // whether to reload.
                startActivityForResult(intent, 0);
                break;
            case R.id.list_footer_content:
                loadProgressBar.setVisibility(View.VISIBLE);
                // Disabling the footer blocks a second tap while this page loads; showHasMore
                // enables it again.
                footerLayout.setEnabled(false);
                sendRequest();
                break;
            default:
                break;
        }
    }

    public void sendRequest() {
        Map<String, Object> dataParams = new LinkedHashMap<String, Object>();
        CommonDataSharedPrefes preferes = new CommonDataSharedPrefes(context);
        String userCode = preferes.getUserCode();
        dataParams.put("pageSize", pageSize);
        dataParams.put("pageNo", pageNum);
        Map<String, String> params = APIUtils.getParams(context, "well.app.userFood.photo.list", dataParams);
        VolleyRequest.postString(context, UrlConstants.URL_MAIN, this, params, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                // On a network failure the footer is shown again so the user can retry, and since
                // pageNum was not advanced the retry asks for the same page.
                showHasMore(true);
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                FoodPhotoHistoryResponse response;
                try {
                    response = JSON.parseObject(result, FoodPhotoHistoryResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    showHasMore(true);
                    return;
                }
                if (response.isSuccess()) {
                    // An empty or missing result leaves the list and totalPage untouched, but the
                    // page still counts as fetched.
                    if(response.getData().getResult()!=null&&response.getData().getResult().size()>0){
                        entityList.addAll(response.getData().getResult());
                        totalPage=response.getData().getPageTotal();
                        adapter.notifyDataSetChanged();
                    }
                    // loadData sees the page just fetched before pageNum moves on. For example,
                    // with totalPage 3, the footer stays after page 1 because 1 < 3, and it is
                    // hidden after page 3.
                    loadData(pageNum);
                    pageNum++;
                } else {
                    ToastUtils.showToast(context, R.string.error_system);
                    showHasMore(true);
                }
            }
        });
    }

    /**
     * Refreshes the list if the fetched page is within totalPage, and otherwise toasts that there
     * is no new data. In both cases it then keeps the footer only while pages remain.
     */
    private void loadData(int pageNum) {
        if (pageNum <= totalPage) {
            adapter.setList(entityList);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this,"没有新数据", Toast.LENGTH_SHORT).show();
        }
        showHasMore(pageNum < totalPage);
    }

    private void showHasMore(boolean hasMore) {
        if (hasMore) {
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.setEnabled(true);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
        // The spinner is hidden in both branches, ending any load that was started from the
        // footer.
        loadProgressBar.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing the shared list and notifying first empties the screen before page 1 is fetched
        // again.
        if (resultCode == 1024) {
            entityList.clear();
            adapter.notifyDataSetChanged();
            pageNum = 1;
            sendRequest();
        }
    }


}
