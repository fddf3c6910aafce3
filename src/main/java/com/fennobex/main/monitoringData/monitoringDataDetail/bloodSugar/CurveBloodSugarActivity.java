/*
 * Shows one user's blood sugar readings as a paged spline chart with a matching list below it, and
 * offers manual entry or device binding from a popup. On start, the device-indicator call runs
 * first and then triggers sendCurveRequest, which loads one page of readings for both the chart
 * and the list. The chart arrows and the list's "more" footer all move the single shared pageNo
 * field, bounded by pageTotal, which is worked out from each response. Returning from manual entry
 * with RESULT_OK reloads the current page.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.MyCallback;
import com.fennobex.comm.constants.Constants;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyInterfaceAbs;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.main.bindDevice.BindDeviceActivity;
import com.fennobex.model.base.BaseBean;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.MonitorMainData;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodSugar.BSMonitorResponse;
import com.fennobex.utils.LogUtil;
import com.fennobex.widget.MyDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;
import org.xclcharts.renderer.XEnum;

@SuppressLint("NewApi")
public class CurveBloodSugarActivity extends RootActivity implements PageRuler,MyCallback{

    private TextView date_tv_pre;
    private TextView date_tv_next;
    private ImageButton btn_previous;
    private ImageButton btn_next;
    private CurveBsRight curveRight;
    private CurveBsLeft curveLeft;
    private HorizontalScrollView hsv;
    private ListView listView;
    private Button retryBtn;
    private View loadProgressBar;
    private TextView moreTv;
    private View footerLayout;
    /**
     * Server page index, starting at 1; the chart arrows and the list footer both read and change
     * it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Rows shown by the list adapter; it holds the same objects as curveEntityList, but in the
     * order the server returned them.
     */
    private List<BSMonitorResponse.Data.DataBean> entityList ;
    private ListBsAdapter adapter;
    private String indicatorId;
    private Handler mHandler = new Handler();

    private ImageButton btnPrevious;
    private ImageButton btnNext;

    /**
     * Not read or written anywhere in this class.
     */
    private List<BSMonitorResponse.Data.DataBean> entityRealList;
    /**
     * Current page in chart order, which is the server order reversed; getData and configChart
     * read from it.
     */
    private List<BSMonitorResponse.Data.DataBean> curveEntityList ;

    /**
     * Axis labels padded by dealLabelList; nothing in this class reads them back.
     */
    private List<String> labelList;
    private List<String> tempLabelList;

    private List<SplineData> dataList;

    private CustomImageView civCollet;
    private TextView tvDate;
    private PopupWindow popupWindow;
    private TextView lrTv;
    private TextView clTv;
    private String startDate;
    private String endDate;
    private MyDialog mMyDialog;
    /**
     * Page count worked out from the last successful response; it stays 0 until then.
     */
    private int pageTotal;
    /**
     * Request code for the manual-entry screen; onActivityResult reloads on any RESULT_OK without
     * checking this code.
     */
    private final int BSENTRY = 10;
    private final int BSMEASURE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // view already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_curve_bs);
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }


    @Override
    public void initBar(){
        nvSetTitle("血糖监测");
    }

    @Override
    public void initView() {
        initBar();
        civCollet = (CustomImageView) nvGetRightButton();
        civCollet.setVisibility(View.VISIBLE);
        civCollet.setImageResource(R.mipmap.tj);
        // This button and the arrow buttons share one throttled listener; their clicks end up in
        // the view-id switch of onLimiteClick.
        civCollet.setOnClickListener(getFastClickListener());

        btn_previous = (ImageButton)findViewById(R.id.btn_previous);
        btn_next = (ImageButton)findViewById(R.id.btn_next);

        btn_previous.setOnClickListener(getFastClickListener());
        btn_next.setOnClickListener(getFastClickListener());


        date_tv_pre = (TextView)findViewById(R.id.monitor_weight_date_tv_pre);
        date_tv_next = (TextView)findViewById(R.id.monitor_weight_date_tv_next);

        hsv = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
        hsv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The 50px left padding offsets the scrolling right-hand chart from the fixed left-hand
        // axis view.
        hsv.setPadding(50,0,0,0);
        curveLeft = (CurveBsLeft)findViewById(R.id.curve_left);
        curveRight = (CurveBsRight)findViewById(R.id.curve_right);

        listView = (ListView)findViewById(R.id.weight_monitor_lv);
    }

    @Override
    public void initData() {
        entityList = new ArrayList<>();
        curveEntityList = new ArrayList<>();

        adapter = new ListBsAdapter(context);
        adapter.setEntityList(entityList);
        listView.setAdapter(adapter);

        getDeviceIndicators();
    }

    /**
     * Posts an empty parameter map and uses the response only to pick indicatorId, which is later
     * passed to the bind-device screen.
     */
    private void getDeviceIndicators() {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        CommonDataSharedPrefes pref = new CommonDataSharedPrefes(context);
        String token = pref.getUserToken();
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_DEVICE_INDICATORS, token, this, paramMap, new VolleyInterfaceAbs<List<MonitorMainData>>(context) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(BaseBean<List<MonitorMainData>> bean) {
                List<MonitorMainData> list = bean.data;
                if (list != null) {
                    // Only the first indicator in the list is used, and the curve request waits
                    // until the list is known.
                    if (!list.isEmpty()) {
                        MonitorMainData data = list.get(0);
                        indicatorId = data.indicatorId;
                        LogUtil.i("indicatorId=     " + indicatorId + "        indicatorName=   " + data.indicatorName);
                    }
                    // Runs even when the indicator list is empty, so the chart still loads with
                    // indicatorId left null; a null list or an error response stops the chain and
                    // loads nothing.
                    sendCurveRequest();
                }
            }
        });
    }

    @Override
    public void saveData() {
    }

    @Override
    public void flushPage() {
    }


    /**
     * Handles every click routed through the fast-click listener, keyed by view id.
     */
    @Override
    public void onLimiteClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Page 1 is the lower bound, so the "next" arrow shows "no more data" there
                // instead of asking for page 0.
                if (pageNo == 1) {
                    ToastUtils.showToast(context, "无更多数据");
                    return;
                }
                --pageNo;
                sendCurveRequest();
                break;
            case R.id.btn_previous:
                // pageTotal is 0 until the first curve response arrives, so before that this check
                // always matches and pageNo stays put.
                if (pageNo >= pageTotal) {
                    ToastUtils.showToast(context, "无更多数据");
                    return;
                }
                ++pageNo;
                sendCurveRequest();
                break;

            // The navigation bar's right button opens the entry/measure popup.
            case R.id.navigation_right_button:
                showPopWindon();
                break;

            case R.id.lr:
                Intent intent = new Intent(CurveBloodSugarActivity.this, BSManualEntryActivity.class);
                // Started for a result so that a saved entry can trigger a chart reload in
                // onActivityResult.
                startActivityForResult(intent,BSENTRY);
                popupWindow.dismiss();
                break;
            case R.id.cl:
                Intent intent1 = new Intent(CurveBloodSugarActivity.this, BindDeviceActivity.class);
                // The bind-device screen needs indicatorId, which is null if the indicator list
                // came back empty.
                intent1.putExtra("indicatorId", indicatorId);
                startActivity(intent1);
                popupWindow.dismiss();
                break;
            // The footer and the retry button both load the next list page; the "loading..." text
            // and spinner are reset by sendRequest's callbacks.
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
            default:
                break;
        }
    }



    /**
     * Builds a new PopupWindow on every call and stores it in popupWindow, which the lr and cl
     * click cases dismiss. The window is dimmed to half alpha while the popup is open, and the
     * dismiss listener restores full alpha.
     */
    private void showPopWindon() {
        View popView = LayoutInflater.from(context).inflate(R.layout.xt_pop_window,null);
        lrTv = (TextView) popView.findViewById(R.id.lr);
        clTv = (TextView) popView.findViewById(R.id.cl);
        lrTv.setOnClickListener(getFastClickListener());
        clTv.setOnClickListener(getFastClickListener());

        popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets an outside touch dismiss the popup, together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popView.setFocusableInTouchMode(true);
        // The dismiss listener later reuses these attributes, so closing the popup restores the
        // same object with alpha set to 1.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);

        // The view is focusable in touch mode so that it can receive the back key and close the
        // popup instead of the activity.
        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });
        popupWindow.showAsDropDown(nvGetRightButton());
    }

    /**
     * Enables both arrow buttons once the current page has readings.
     */
    public void configButton() {
        if (curveEntityList == null || curveEntityList.size() == 0) {
            btnPrevious.setEnabled(false);
            btnNext.setEnabled(false);
        } else {
            btn_next.setEnabled(true);
            btn_previous.setEnabled(true);
        }
    }

    /**
     * Turns curveEntityList into one spline series. Each reading becomes a point at x = position +
     * 1 (1, 2, 3, ...) with its blood sugar value as y. Passing the value through a string lets
     * Double.valueOf accept any numeric type that getBSug returns.
     */
    public void getData() {
        dataList = new ArrayList<SplineData>();
        List<PointD> linePoint1 = new ArrayList<PointD>();
        for (int i = 0; i < curveEntityList.size(); i++) {
            String number = curveEntityList.get(i).getBSug() + "";
            PointD pointD = new PointD(i + 1, Double.valueOf(number));
            linePoint1.add(pointD);
        }
        SplineData dataSeries1 = new SplineData("血糖", linePoint1, Color.parseColor("#80b425"));
        conifgCurve(dataSeries1);
        dataList.add(dataSeries1);
    }

    /**
     * Shared styling for the spline: 3px line, ring dots of radius 5, and value labels drawn at
     * each dot.
     */
    public void conifgCurve(SplineData mLine) {
        mLine.getLinePaint().setStrokeWidth(3);
        mLine.setDotRadius(5);
        mLine.setDotStyle(XEnum.DotStyle.RING);
        mLine.setLabelVisible(true);
        mLine.getDotLabelPaint().setTextAlign(Constants.CURVE_DATA_ALIGN);
    }

    /**
     * Copies the labels with an empty entry added at each end, so the first and last points are
     * not drawn on the chart edges. Each non-empty label loses its first two characters, so
     * "xx1234" becomes "1234"; null and empty labels are copied unchanged.
     */
    public void dealLabelList(List<String> labelList) {
        this.labelList = new ArrayList<>();
        this.labelList.add("");
        for (int i = 0; i < labelList.size(); i++) {
            if (labelList.get(i) != null && !labelList.get(i).equals("")) {
                this.labelList.add(labelList.get(i).substring(2));
            } else {
                this.labelList.add(labelList.get(i));
            }
        }
        this.labelList.add("");
    }


    /**
     * Must run after curveEntityList is filled. The date range shows the entry time of the first
     * and last reading in chart order.
     */
    public void configChart() {
        configButton();

        if (curveEntityList.size() > 0) {
            startDate = curveEntityList.get(0).getEntryTime();
            endDate = curveEntityList.get(curveEntityList.size() - 1).getEntryTime();
            date_tv_pre.setText(startDate);
            date_tv_next.setText(endDate);
        } else {
            // Placeholder text for an empty page; the shown success path only calls configChart
            // when the page has readings.
            date_tv_pre.setText("0000-00-00 00:00:00");
            date_tv_next.setText("0000-00-00 00:00:00");
        }

        curveRight.setConfigChart();
    }

    /**
     * Loads page pageNo for the chart and replaces both the chart data and the list contents with
     * that single page. On success, any request failure is ignored and leaves the screen
     * unchanged.
     */
    public void sendCurveRequest() {
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userCode = prefes.getUserCode();
        String token = prefes.getUserToken();
        params.put("userCode", userCode);
        params.put("pageSize", pageSize);
        params.put("pageNo", pageNo);
        // The API method name and the plain parameters are wrapped by APIUtils.getParams into the
        // form the main endpoint expects.
        Map<String, String> jsonParams = APIUtils.getParams(context, "hrms.healthMon.getBloodSugByTime", params);

        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, token, this, jsonParams, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                BSMonitorResponse responseEntity;
                try {
                    responseEntity = JSON.parseObject(result, BSMonitorResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (responseEntity != null && responseEntity.isSuccess()) {
                    // Ceiling division gives pageTotal: 25 readings at page size 10 is 25/10 = 2
                    // with remainder 5, so 3 pages; 20 readings gives exactly 2.
                    int total = responseEntity.getData().getTotalCount();
                    int tempSize = responseEntity.getData().getPageSize();
                    int tempTotal = total / tempSize;
                    if ((total % tempSize > 0)) {
                        pageTotal = tempTotal + 1;
                    } else {
                        pageTotal = tempTotal;
                    }
                    // The page number comes back from the server, so the local counter follows
                    // whatever page was actually served.
                    pageNo = responseEntity.getData().getPageNo();
                    curveEntityList.clear();
                    if (responseEntity.getData().getData() != null) {
                        curveEntityList.addAll(responseEntity.getData().getData());
                    }
                    // An empty page opens the dialog, created once and reused. The chart and the
                    // list keep what they showed before, even though curveEntityList has been
                    // cleared.
                    if (curveEntityList == null || curveEntityList.size() == 0) {
                        if (mMyDialog == null) {
                            mMyDialog = new MyDialog(CurveBloodSugarActivity.this, R.layout.my_dialog, R.style.DialogTheme);
                        }
                        mMyDialog.showDialog();
                    } else {
                        // The order is reversed for the chart; entityList is reversed again
                        // afterwards, so the list shows the rows in server order.
                        Collections.reverse(curveEntityList);
                        getData();
                        // The new series is handed to the chart view, then configChart sets the
                        // dates and axes before invalidate redraws it.
                        curveRight.setData(dataList);
                        configChart();
                        curveRight.invalidate();
                        entityList.clear();
                        entityList.addAll(curveEntityList);
                        Collections.reverse(entityList);
                        adapter.notifyDataSetChanged();
                        // The list height is recomputed after the adapter changes, because it is
                        // fixed to the total height of the rows.
                        setListViewHeight(listView);

                    }
                } else {
                    // This specific response code logs the user out; any other failure shows a
                    // generic system-error toast.
                    if (responseEntity != null && "000004".equals(responseEntity.getCode())) {
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, R.string.error_system);
                    }
                }

            }
        });

    }

    /**
     * Loads page pageNo for the list only and appends its rows to entityList, leaving the chart
     * untouched. Unlike sendCurveRequest, a network error here shows the retry button.
     */
    public void sendRequest() {
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userCode = prefes.getUserCode();
        String token = prefes.getUserToken();
        params.put("userCode", userCode);
        params.put("pageSize", pageSize);
        params.put("pageNo", pageNo);
        Map<String, String> jsonParams = APIUtils.getParams(context, "hrms.healthMon.getBloodSugByTime", params);

        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, token, this, jsonParams, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                retryBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                BSMonitorResponse responseEntity;
                try {
                    responseEntity = JSON.parseObject(result, BSMonitorResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (responseEntity != null && responseEntity.isSuccess()) {
                    // Same ceiling division as in sendCurveRequest, so both paths keep pageTotal
                    // consistent.
                    int totalCount = responseEntity.getData().getTotalCount();
                    int tempSize = responseEntity.getData().getPageSize();
                    int tempCount = totalCount / tempSize;
                    if (totalCount % tempSize > 0) {
                        pageTotal = tempCount + 1;
                    } else {
                        pageTotal = tempCount;
                    }
                    pageNo = responseEntity.getData().getPageNo();
                    pageNo = responseEntity.getData().getPageNo();
                    // Appends rather than replaces, so entityList grows with each footer tap until
                    // the last page.
                    entityList.addAll(responseEntity.getData().getData());
                    // The "no more data" branch only fires when the list is still empty after the
                    // append.
                    if (entityList == null || entityList.size() == 0) {
                        moreTv.setText("无更多数据");
                        retryBtn.setVisibility(View.GONE);
                        loadProgressBar.setVisibility(View.INVISIBLE);
                        return;
                    } else {
                        loadSuccess();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (responseEntity != null && "000004".equals(responseEntity.getCode())) {
                        UserUtils.logout(context);
                        return;
                    } else {
                        retryBtn.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(context, R.string.error_system);
                        moreTv.setText("无更多数据");
                        retryBtn.setVisibility(View.VISIBLE);
                        loadProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                // Reached on success and on a non-logout failure, so the list is resized either
                // way.
                setListViewHeight(listView);
            }
        });
    }

    /**
     * Puts the footer back in its idle "tap to see more" state and hides the retry button and the
     * spinner.
     */
    private void loadSuccess() {
        moreTv.setText("点击查看更多");
        retryBtn.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixes the ListView height to the sum of all row heights plus dividers, so every row shows at
     * once without the list scrolling on its own. Three rows of 100px with a 2px divider give 300
     * + 2 × 2 = 304.
     */
    private void setListViewHeight(ListView myList) {

        ListAdapter listAdapter = myList.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, myList);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = myList.getLayoutParams();
        params.height = totalHeight
                + (myList.getDividerHeight() * (listAdapter.getCount() - 1));

        myList.setLayoutParams(params);
    }

    /**
     * Stops at pageTotal with a "no more data" footer. Otherwise it moves the shared pageNo
     * forward, which also changes which page the chart arrows work from.
     */
    private void addDataForListView() {
        if (pageNo == pageTotal) {
            moreTv.setText("暂无更多数据");
            retryBtn.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.INVISIBLE);
        } else {
            ++pageNo;
            sendRequest();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            sendCurveRequest();
        }
    }

    @Override
    public void cancleCallback(Object obj) {

    }

    @Override
    public void okCallback(Object obj) {
        showPopWindon();
    }
}
