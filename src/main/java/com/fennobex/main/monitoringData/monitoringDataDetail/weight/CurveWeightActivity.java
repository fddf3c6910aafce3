/*
 * Shows a user's weight readings one page at a time, both as a spline curve and as a list, fetched
 * from the main API with the hrms.healthMon.getBloodBmiByTime method. initData binds the list
 * adapter to entityList and starts sendCurveRequest. Each successful reply fills curveEntityList,
 * which getData turns into points for curveRight, while entityList receives the same records in
 * the server's order for the list. pageNo and pageTotal are shared by the arrow buttons, the
 * footer loader and both request methods, and each successful reply overwrites them. Returning
 * from the manual entry screen with RESULT_OK reloads the current page.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.weight;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.Constants;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.weight.WeightMonitorResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;
import org.xclcharts.renderer.XEnum;

@SuppressLint("NewApi")
public class CurveWeightActivity extends RootActivity implements PageRuler {

    private String flag="BMI";
    private ImageButton btnPrevious, btnNext;
    private ImageButton btn_next, btn_previous;
    private TextView date_tv_next, date_tv_pre;
    private CurveWeightLeft curveLeft;
    private CurveWeightRight curveRight;
    private TextView tvDate;
    private CustomImageView civCollet;
    private HorizontalScrollView hsv;
    private List<SplineData> dataList;
    private List<WeightMonitorResponse.Data.DataBean> curveEntityList;//曲线数据
    private List<WeightMonitorResponse.Data.DataBean> entityList ;//每页显示的数据
    private List<WeightMonitorResponse.Data.DataBean> entityRealList ;
    private List<String> labelList;
    private List<String> tempLabelList;
    private String startDate;
    private String endDate;
    private Handler mHandler = new Handler();
    private ListView listView;
    private View footerLayout;
    private ListWeightAdapter adapter;
    private TextView moreTv;
    private Button retryBtn;
    private View loadProgressBar;

    private int pageNo = 1;//显示页数
    /**
     * Records requested per page; a full page of 10 gives chart points at x = 1..10, which fit the
     * 0–11 category axis set in CurveWeightRight.
     */
    private int pageSize=10;
    private int pageTotal;//总页数
    /**
     * Request code used when opening the manual entry screen; onActivityResult reloads on
     * RESULT_OK whatever the request code is.
     */
    private final static int WEIGHTENTRY = 10;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must come before setContentView, because Android accepts window features only before any
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_curve_weight);
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("体重监测");

    }

    @Override
    public void initView() {
        initBar();

        // The navigation bar's right button becomes the entry point for manual weight entry, which
        // is handled in onLimiteClick.
        civCollet = (CustomImageView) nvGetRightButton();
        civCollet.setVisibility(View.VISIBLE);
        civCollet.setImageResource(R.mipmap.lr);

        civCollet.setOnClickListener(getFastClickListener());

        btn_previous=findViewById(R.id.btn_previous);
        btn_next=findViewById(R.id.btn_next);
        btn_previous.setOnClickListener(getFastClickListener());
        btn_next.setOnClickListener(getFastClickListener());

        date_tv_pre=findViewById(R.id.monitor_weight_date_tv_pre);
        date_tv_next=findViewById(R.id.monitor_weight_date_tv_next);
        hsv=findViewById(R.id.horizontalScrollView);
        hsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hsv.setPadding(50, 0, 0, 0);

        curveLeft = (CurveWeightLeft) findViewById(R.id.curve_left);
        curveRight = (CurveWeightRight) findViewById(R.id.curve_right);

        /*******************列表Data********************/
        listView = (ListView) findViewById(R.id.weight_monitor_lv);


    }

    @Override
    public void initData() {

        // Both lists are created only here and are later only cleared or appended to, so the
        // adapter keeps the same entityList reference and notifyDataSetChanged is enough to
        // refresh it.
        entityList = new ArrayList<>();
        curveEntityList = new ArrayList<>();

        //列表Data
        adapter = new ListWeightAdapter(context);
        adapter.setEntityList(entityList);
        listView.setAdapter(adapter);

        //发送请求
        sendCurveRequest();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View view) {
        // Clicks are dispatched by view id; the arrow buttons change pageNo before requesting, and
        // the footer and retry views both try to load the next list page.
        switch (view.getId()) {

            // btn_next moves to a lower page number, so on page 1 only a toast is shown. Example:
            // pageNo 3 becomes 2 and the curve page is reloaded.
            case R.id.btn_next:
                if(pageNo==1){
                    ToastUtils.showToast(context,"无更多数据");
                }else{
                    pageNo--;
                    sendCurveRequest();
                }
                break;
            // btn_previous moves to a higher page number and stops at pageTotal, the last page as
            // computed from the most recent reply.
            case R.id.btn_previous:
                if(pageNo==pageTotal){
                    ToastUtils.showToast(context,"无更多数据");
                }else {
                    pageNo++;
                    sendCurveRequest();
                }
                break;
            // The footer shows its loading state first; addDataForListView then decides whether
            // another page exists.
            case R.id.list_footer_content:
                moreTv.setText("加载中...");
                loadProgressBar.setVisibility(View.VISIBLE);
                addDataForListView();
                break;
            case R.id.list_retry:
                moreTv.setText("加载中...");
                loadProgressBar.setVisibility(View.VISIBLE);
                addDataForListView();
                break;
            // Opened for a result, so that a saved entry triggers a reload in onActivityResult.
            case R.id.navigation_right_button:
                Intent intent = new Intent(CurveWeightActivity.this,WeightManualEntryActivity.class);
                startActivityForResult(intent,WEIGHTENTRY);
                break;
            default:
                break;
        }
    }

    /**
     * 设置按钮可用状态
     */
    public void configButton(){
        // With no curve records both arrows are disabled; otherwise they are enabled again, so
        // paging can resume after an empty page.
        if (curveEntityList==null || curveEntityList.size()==0){
            btnPrevious.setEnabled(false);
            btnNext.setEnabled(false);
        }else {
            btn_next.setEnabled(true);
            btn_previous.setEnabled(true);
        }
    }

    /**
     * 获取"体重"曲线数据
     * 重新封装dataList
     */
    public void getData() {

        // A new list is built on each call, so curveRight never keeps points from an earlier page.
        dataList = new ArrayList<SplineData>();

        List<PointD> lineData = new ArrayList<PointD>();//体重

        for (int j = 0; j < curveEntityList.size(); j++) {
            // The weight is turned into text and parsed with Double.parseDouble, so a value whose
            // text is not a number throws here.
            String weight=curveEntityList.get(j).getWeight()+"";

            Double tl = Double.parseDouble(weight);

            // X positions start at 1 and leave category 0 empty. With 10 records, the points sit
            // at x = 1..10 inside the 0–11 axis.
            lineData.add(new PointD(j + 1,tl));

        }

        // A single series, drawn in the same colour as the legend series in CurveWeightLeft.
        SplineData weightLine=new SplineData("体重", lineData, Color.parseColor("#80b425"));
        conifgCurve(weightLine);
        dataList.add(weightLine);

    }

    public void conifgCurve(SplineData line){
        // The line is 3 wide, with ring dots of radius 5 and dot labels switched on.
        // CurveWeightRight's dot label formatter still returns empty text, so no label text is
        // drawn.
        line.getLinePaint().setStrokeWidth(3);
        line.setDotRadius(5);
        line.setDotStyle(XEnum.DotStyle.RING);
        line.setLabelVisible(true);
        line.getDotLabelPaint().setTextAlign(Constants.CURVE_DATA_ALIGN);
    }
    /**
     * 处理曲线下面的时间轴List, 去掉前两个字符, 首尾用空字符串补齐
     * @param list
     */
    public void dealLabelList(List<String> list){
        // Replaces labelList and adds a blank label at each end, so labels line up with points at
        // positions 1..n. Example: ["xy10", "xy11"] gives ["", "10", "11", ""]. Null or empty
        // entries are copied unchanged.
        labelList = new ArrayList<String>();
        labelList.add("");
        for (int i=0; i<list.size(); i++){
            if (list.get(i)!=null && !list.get(i).equals("")){
                labelList.add(list.get(i).substring(2));
            }else {
                labelList.add(list.get(i));
            }
        }
        labelList.add("");
    }


    public void configChart() {

        configButton();
        if (curveEntityList.size()>0){
            // curveEntityList has already been reversed at this point, so these dates are the
            // entry times of the first and last plotted points.
            startDate=curveEntityList.get(0).getEntryTime();
            endDate=curveEntityList.get(curveEntityList.size()-1).getEntryTime();
            date_tv_pre.setText(startDate);
            date_tv_next.setText(endDate);
        }else {
            date_tv_pre.setText("0000-00-00 00:00:00");
            date_tv_next.setText("0000-00-00 00:00:00");
        }
        // Resets the category axis to 0–11 with step 1 before the caller invalidates the view.
        curveRight.setConfigChart();

    }

    /**
     * 请求数据的方法
     */
    public void sendCurveRequest(){

        // The request body holds the stored user code plus the current pageSize and pageNo; the
        // stored token goes separately as the session id.
        Map<String,Object> map=new LinkedHashMap<>();
        final CommonDataSharedPrefes sharedPrefes =new CommonDataSharedPrefes(context);
        String userCode=sharedPrefes.getUserCode();
        final String sessionId=sharedPrefes.getUserToken();

        map.put("userCode",userCode);
        map.put("pageSize",pageSize);
        map.put("pageNo",pageNo);

        final Map<String,String> params= APIUtils.getParams(context,"hrms.healthMon.getBloodBmiByTime",map);

        // The reply is handled in onSuccess below; if JSON parsing fails, a format-error toast is
        // shown and no state changes.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, sessionId, this,
                params, new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("tag","onSuccess: "+result);
                        WeightMonitorResponse weightMonitorResponse;

                        try {
                            weightMonitorResponse= JSON.parseObject(result, WeightMonitorResponse.class);
                        } catch (Exception e) {
                            Logg.e(e.toString());
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }

                        if (weightMonitorResponse.isSuccess()) {
                            // pageTotal is a ceiling division of totalCount by the page size the
                            // server reports. Example: 23 records with size 10 gives 23 / 10 = 2
                            // with remainder 3, so pageTotal = 3; 20 records gives exactly 2.
                            int totalCount = weightMonitorResponse.getData().getTotalCount();
                            int records = weightMonitorResponse.getData().getPageSize();
                            int i1 = totalCount / records;
                            if (totalCount%records>0) {
                                pageTotal = i1 + 1;
                            }
                            else {
                                pageTotal=i1;
                            }
                            // pageNo is taken back from the reply, so the server's page number
                            // replaces the local one.
                            pageNo=weightMonitorResponse.getData().getPageNo();
                            // The curve list is emptied before new records are added. If the reply
                            // has no rows, the chart and list views keep what they last showed.
                            curveEntityList.clear();
                            if (weightMonitorResponse.getData().getData()!=null){
                                curveEntityList.addAll(weightMonitorResponse.getData().getData());
                            }

                            if (curveEntityList==null||curveEntityList.size()==0){
                                ToastUtils.showToast(context,"没有数据");

                            }else{
                                // The records are reversed for the chart, and entityList then gets
                                // a copy that is reversed back. The list therefore shows the
                                // server's order, while the curve runs the opposite way.
                                Collections.reverse(curveEntityList);
                                //加工dataList
                                getData();

                                //设置图表、
                                curveRight.setData(dataList);

                                //设置图表相关配置方法
                                configChart();

                                //refresh
                                curveRight.invalidate();
                                entityList.clear();
                                entityList.addAll(curveEntityList);
                                Collections.reverse(entityList);
                                adapter.notifyDataSetChanged();
                                // The height is recomputed after the adapter has the new rows, so
                                // every row is laid out at full height.
                                setListViewHeight(listView);


                            }
                        }else{
                            // Reply code 000004 logs the user out; any other failure shows a
                            // generic system-error toast.
                            if ("000004".equals(weightMonitorResponse.getCode())){
                                UserUtils.logout(context);
                            }else {
                                ToastUtils.showToast(context, R.string.error_system);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {

                    }
                });
    }

    /**
     * Fetches the page in pageNo for the list only and appends its records to entityList, leaving
     * the curve as it is. addDataForListView increments pageNo before calling this.
     */
    public void sendRequest(){
        Map<String,Object> map=new LinkedHashMap<>();
        final CommonDataSharedPrefes sharedPrefes =new CommonDataSharedPrefes(context);
        String userCode=sharedPrefes.getUserCode();
        final String sessionId=sharedPrefes.getUserToken();
        map.put("userCode",userCode);
        map.put("pageSize",pageSize);
        map.put("pageNo",pageNo);
        final Map<String, String> params = APIUtils.getParams(context, "hrms.healthMon.getBloodBmiByTime", map);

        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, sessionId, this, params, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                WeightMonitorResponse weightMonitorResponse;

                try {
                    weightMonitorResponse= JSON.parseObject(result, WeightMonitorResponse.class);
                } catch (Exception e) {

                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }

                if (weightMonitorResponse.isSuccess()){
                    int totalCount = weightMonitorResponse.getData().getTotalCount();
                    int records = weightMonitorResponse.getData().getPageSize();
                    int i1 = totalCount / records;
                    if (totalCount%records>0) {
                        pageTotal = i1 + 1;
                    }
                    else {
                        pageTotal=i1;
                    }
                    // As in sendCurveRequest, the page number from the reply replaces the local
                    // pageNo.
                    pageNo=weightMonitorResponse.getData().getPageNo();
                    pageNo=weightMonitorResponse.getData().getPageNo();
                    // Records are appended rather than replaced, so the list grows page by page.
                    // entityList can be empty afterwards only if it was empty before and the page
                    // had no rows.
                    entityList.addAll(weightMonitorResponse.getData().getData());
                    if (entityList==null||entityList.size()==0){
                        // With nothing to show, the footer reports no more data and hides both the
                        // retry button and the progress indicator.
                        moreTv.setText("无更多数据");
                        retryBtn.setVisibility(View.GONE);
                        loadProgressBar.setVisibility(View.INVISIBLE);
                        return;
                    }else {

                        loadSuccess();

                        adapter.notifyDataSetChanged();
                    }
                }else {
                    // Code 000004 logs the user out and returns without resizing the list.
                    if ("000004".equals(weightMonitorResponse.getCode())){
                        UserUtils.logout(context);
                        return;
                    }else {
                        // For any other failure, the retry button stays visible, so the user can
                        // repeat the load through onLimiteClick.
                        retryBtn.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(context, R.string.error_system);
                        moreTv.setText("无更多数据");
                        retryBtn.setVisibility(View.VISIBLE);
                        loadProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                // Reached after a non-empty append and after a non-logout failure; the empty-list
                // and logout paths return before this line.
                setListViewHeight(listView);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error only reveals the retry button; the footer text and progress
                // indicator are left as they were.
                retryBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Puts the footer back in its idle "tap for more" state after a page has been added.
     */
    private void loadSuccess()
    {
        moreTv.setText("点击查看更多");
        retryBtn.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds up the measured height of every row plus the dividers between rows and sets that as the
     * ListView height. Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     * Each row is built by getView without a recycled view, and measure(0, 0) passes unspecified
     * size specs, so each row reports its natural height.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    private void addDataForListView()
    {
        // Stops at the last known page; otherwise it advances pageNo and appends the next page
        // through sendRequest. Example: page 2 of 3 becomes 3, and the next tap then shows the
        // no-more-data text.
        if (pageNo == pageTotal)
        {
            moreTv.setText("暂无更多数据");
            retryBtn.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        else {
            pageNo++;
            sendRequest();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive result refreshes; a cancelled entry screen leaves the current page
        // unchanged.
        if (resultCode == RESULT_OK) {
            sendCurveRequest();
        }
    }
}
