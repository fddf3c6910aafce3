/*
 * Runs the app's home screen: a paged RecyclerView list fetched over HTTP with pull-to-refresh and
 * load-more, tiles that open measurement and management screens, and a startup check of the last
 * sport session. onCreate builds the views, loads page 1, starts a background thread that reads
 * the "AppCrash" preferences and the ECG minute record table after one second, and posts to
 * mHandler 200 ms later to check for an app update. That background check posts one of three
 * dialog messages to mHandler, which runs them on the main thread to dismiss the progress dialog
 * and then either upload the saved data or show a toast. Each onResume posts an order request
 * whose reply may show a notice and toggles the pay button in the bar. The refresh callbacks share
 * mPage and homeDataList.
 */
package com.fennobex.main.mainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.fennobex.R;
import com.fennobex.aboutus.SettingActivity;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.update.UpdateManager;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyInterfaceAbs;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.loading.LoadingActivity;
import com.fennobex.login.InstructionsActivity;
import com.fennobex.main.DryMeasure.DryMeasureActivity;
import com.fennobex.main.bfMeasure.DeviceTypeSelectActivity;
import com.fennobex.main.bpMeasure.MeasureSpActivity;
import com.fennobex.main.bsMeasure.BloodTestBleFirstActivity;
import com.fennobex.main.commAssessH5.AssessH5Activity;
import com.fennobex.main.foodManagement.foodHome.FoodIndexActivity;
import com.fennobex.main.healthAssessment.AssessListActivity;
import com.fennobex.main.monitoringData.monitoringDataHome.MonitorMainActivity;
import com.fennobex.main.sportsManagement.sportsHome.SportIndexActivity;
import com.fennobex.model.base.BaseBean;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.model.comm.update.FirUpdateResponse;
import com.fennobex.model.login.OOrderResponse;
import com.fennobex.model.main.mainActivity.HomeData;
import com.fennobex.model.main.mainActivity.OverseasInfo;
import com.fennobex.utils.LogUtil;
import com.fennobex.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * initView and initData from PageRuler are called directly in onCreate, and saveData and flushPage
 * are left empty.
 */
public class MainActivity extends RootActivity implements  PageRuler {
    private static final int GET_POINT = 120;
    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private HomeDataAdapter mHomeDataAdapter;
    /**
     * Request code checked in onRequestPermissionsResult; no other code is handled there.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private CircleProgressbar4Dialog loadingDialog;
    /**
     * startTime and recordTime take the start_time and record_time columns of the last ECG minute
     * record. checkLastSportDataUploadStatus writes them on its background thread, and mHandler
     * reads them later on the main thread.
     */
    private String startTime;
    private String recordTime;
    /**
     * Message codes for mHandler: Y uploads the last session, N reports there is nothing to
     * upload, and M asks the user to resume within ten minutes.
     */
    private final int MSG_DIALOG_DIMISS_Y = 34;
    private final int MSG_DIALOG_DIMISS_N = 35;
    private final int MSG_DIALOG_DIMISS_M = 36;
    private final int MSG_CHECK_VERSION = 37;

    /**
     * 返回键监听
     */
    private long mExitTime;
    /**
     * Filled only when the performance tile is tapped.
     */
    private BluetoothAdapter mAdapter;
    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread. Messages posted from the background check therefore run where dialogs and toasts may
     * be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Upload path: the interval is reset, then all data for startTime is sent unless
                // uploadStatus is already true. A missing uploadStatus key counts as false here,
                // so it does trigger an upload.
                case MSG_DIALOG_DIMISS_Y:
                    SportDIspInfo.timeInterval = 0;
                    App.setContext(getApplicationContext());
                    boolean uploadStatus = getApplicationContext()
                            .getSharedPreferences("AppCrash", Context.MODE_PRIVATE).getBoolean("uploadStatus", false);
                    if (!uploadStatus) {
                        APIUtils.sendJsonRequest(startTime, MainActivity.this, MainActivity.this,
                                AppTools.upLoadAllData(startTime));
                    }
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_DIALOG_DIMISS_N:
                    SportDIspInfo.timeInterval = 0;
                    // The message is sent one second late instead of blocking the main thread.
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(MainActivity.this, "由于您上次运动的时间太短，且没有及时继续运动，数据无法上传，请您重新开始运动");
                    break;
                case MSG_DIALOG_DIMISS_M:
                    LogUtil.i("loadingDialog.isAdded()=     " + loadingDialog.isAdded());
                    if (loadingDialog != null && loadingDialog.isVisible()) {
                        loadingDialog.dismiss();
                    }
                    // Remaining minutes are 10 minus the whole minutes since recordTime. A record
                    // 4 min 30 s old gives 270000 / 60000 = 4 by integer division, so the toast
                    // says 6.
                    ToastUtils.showToast(MainActivity.this, "由于您上次运动发生异常，请您在" +
                            (10 - ((System.currentTimeMillis() - AppTools.String2Utc(recordTime)) / 60000) + "分钟内继续运动或重新运动"));
                    break;
                // Fetches update info without a loading indicator and ignores errors. The version
                // string must hold an integer for Integer.valueOf. The permission request below
                // sits outside the callback, so it runs whether or not the request succeeds.
                case MSG_CHECK_VERSION:
                    VolleyRequest.getStringRegisterNoLoading(MainActivity.this, UrlConstants.URL_UPDATE, MainActivity.this, new VolleyInterface(MainActivity.this) {
                        private FirUpdateResponse updateResponse;

                        @Override
                        public void onError(VolleyError error) {

                        }

                        @Override
                        public void onSuccess(String result) {
                            /*App升级*/
                            updateResponse = JSON.parseObject(result, FirUpdateResponse.class);
                            UpdateManager updateManager = new UpdateManager(MainActivity.this);
                            updateManager.checkUpdate(false, updateResponse.getChangelog(), Integer.valueOf(updateResponse.getVersion()), updateResponse.getInstallUrl());
                        }
                    });
                    //动态权限校验
                    AppTools.applyPermission(MainActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before content is set, so it must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        App.setContext(MainActivity.this);
        initView();
        initData();
        // The upload check fires about one second after creation and the version check about 200
        // ms after, so the update request is normally sent first.
        scheduleUploadCheck();
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, 200);
    }

    /**
     * 延时1秒后在后台线程检查上次运动数据上传状态
     */
    protected void scheduleUploadCheck() {
        // Runs checkLastSportDataUploadStatus off the main thread because it queries the database;
        // the check posts its results back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This background thread gets its own Looper so the delayed message can fire on
                // it. The looper quits once the check has run, so Looper.loop() returns and the
                // thread ends.
                Looper.prepare();
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        checkLastSportDataUploadStatus();
                        Looper.myLooper().quit();
                    }
                };
                // The message code is not examined; any message triggers the check once.
                handler.sendEmptyMessageDelayed(1, 1000);
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void initBar() {
        // Hides the back button and shows the pay text view at start; getOrder may hide it again
        // after the server replies.
        nvSetTitle("安心助手");
        nvShowLeftButton(false);
        nvShowRightTextViewPay(true);
        ((TextView) nvGetRightTextViewPay()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击支付按钮，跳转到说明页面
                startActivity(new Intent(context, InstructionsActivity.class));
            }
        });
    }

    @Override
    public void initView() {
        initBar();
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //使用一个能够自适应 item 高度的 LayoutManger
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
        // Two item layouts are handed to the adapter: one for the top block and one for the bottom
        // block.
        List<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.layout.item_activity_main_top);
        layoutIds.add(R.layout.item_activity_main_bottom);
        mHomeDataAdapter = new HomeDataAdapter(MainActivity.this, layoutIds);
        recyclerView.setAdapter(mHomeDataAdapter);
        //初始化下拉刷新头
        final ProgressLayout headerView = new ProgressLayout(this);
        refreshLayout.setHeaderView(headerView);
        //初始化上拉加载View
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                LogUtil.i("下拉刷新");
                // A refresh restarts at page 1 and clears the list before asking, so a failed
                // refresh leaves the list empty.
                mPage = 1;
                homeDataList.clear();
                getRelatedOverseasInfo(mPage, 1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                LogUtil.i("下拉加载更多");
                // Load-more advances the page before requesting it, and onError steps it back on
                // failure.
                mPage++;
                getRelatedOverseasInfo(mPage, 2);
            }
        });
    }

    /**
     * 获取首页数据
     */
    private void getRelatedOverseasInfo(int page, final int refreshType) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("?page=").append(page)
                .append("&pagesize=").append(10)
                .append("&lang=2");
        VolleyRequest.getStringRegisterNoLoading(context, UrlConstants.URL_RELATED_OVERSEAS_INFO + sbUrl.toString(),
                UrlConstants.URL_RELATED_OVERSEAS_INFO, new VolleyInterfaceAbs<HomeData>(context) {
                    @Override
                    public void onError(VolleyError error) {
                        // 首页头数据请求失败，关闭刷新状态
                        changeRefreshLayoutState(refreshType);
                        // Rollback keeps mPage on the last page that loaded. If loading page 3
                        // fails, mPage returns to 2, so the next load-more asks for 3 again; mPage
                        // never drops below 1.
                        if (1 == refreshType) {
                            mPage = 1;
                        } else {
                            if (mPage > 1) {
                                mPage--;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(BaseBean<HomeData> bean) {
                        // 首页头数据请求成功，关闭刷新状态
                        changeRefreshLayoutState(refreshType);
                        HomeData overseasInfoBean = bean.data;
                        // When the body or its list is null, the list stays as it was, but the
                        // spinner is still closed above.
                        if (null != overseasInfoBean && null != overseasInfoBean.data) {
                            LogUtil.i("overseasInfoBean.data.size()=   " + overseasInfoBean.data.size());
                            // 重新下拉刷新，清空已有数据
                            if (1 == refreshType) {
                                homeDataList.clear();
                            }
                            homeDataList.addAll(overseasInfoBean.data);
                            // The adapter receives the same list instance each time, with new
                            // items appended at the end unless this is a refresh.
                            mHomeDataAdapter.setData(homeDataList);
                        }
                    }
                });
    }

    /**
     * Called from both success and error so the refresh or load-more spinner always stops.
     */
    private void changeRefreshLayoutState(int refreshType) {
        if (1 == refreshType) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    //创建页面数据
    @Override
    public void initData() {
        LogUtil.i("initData");
        getRelatedOverseasInfo(mPage, 1);
    }

    @Override
    public void onResume() {
        // getOrder runs on every resume, including the first one after onCreate, so the pay button
        // and notice follow the latest server reply.
        super.onResume();
        // 调用我们的接口
        getOrder();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {
    }


    /**
     * A single denied entry is enough to show the dialog once and return. The positive button
     * opens the app's settings page, and the negative button only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //权限请求失败
                        //提醒用户去开启权限
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setMessage("您需要为本软件添加位置和存储权限！")
                                .setTitle("提示:")
                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //设置页面
                                        getAppDetailSettingIntent(context);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ToastUtils.showToast(context, "请设置权限以保证软件的正常运行！");
                                    }
                                }).create().show();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * On SDK 9 and above this opens the system app-details screen for this package through a
     * package: URI. Older versions use the legacy InstalledAppDetails component with the package
     * name as an extra. FLAG_ACTIVITY_NEW_TASK lets the passed context start it.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * 检查上次运动数据上传状态
     */
    private void checkLastSportDataUploadStatus() {
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        if (null != mSharedPreferences) {
            boolean mCrash = mSharedPreferences.getBoolean("crash", false);
            if (mCrash) {
                loadingDialog = CircleProgressbar4Dialog.getInstance("检测到您上次运动异常结束，正在提交上次检测结果...");
                App.setContext(getApplicationContext());
                App.getInstance().ini();
                SportDIspInfo.clear();
                //需要重新确定时间间隔
                Cursor cursor = EcgMinuteRecordDb.getInstance().query(null, null,
                        null, null);
                // moveToLast takes the final row in query order. recordNum becomes the number of
                // rows sharing that row's start_time, which is the minute count for that session.
                if (cursor.moveToLast()) {
                    recordTime = cursor.getString(cursor.getColumnIndex("record_time"));
                    startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    SportDIspInfo.startTime = startTime;
                    SportDIspInfo.recordTime = recordTime;
                    Cursor countCursor = EcgMinuteRecordDb.getInstance().query(null, "start_time = '" + startTime + "'",
                            null, null);
                    SportDIspInfo.recordNum = countCursor.getCount();
                    countCursor.close();
                }
                cursor.close();
                // If the table is empty there is nothing to upload, so the "too short" message is
                // shown instead of parsing a missing record time.
                if (null == recordTime) {
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS_N, 1000);
                    return;
                }
                // Minutes since the last saved ECG minute record; with a record 4 minutes ago this
                // is 240000 ms.
                SportDIspInfo.timeInterval = System.currentTimeMillis() - AppTools.String2Utc(recordTime);
                if (SportDIspInfo.recordNum == 0) {
                    final long time = (AppTools.String2Utc(recordTime) - AppTools.String2Utc(startTime)) / 60000;
                } else {
                    final long time = SportDIspInfo.recordNum;
                }
                // The limit is ten minutes (600000 ms). A last record 12 minutes old is uploaded
                // at once, while one 4 minutes old gets the delayed resume prompt.
                if (SportDIspInfo.timeInterval > 10 * 60 * 1000) {
                    mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS_Y);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS_M, 1000);
                }
            } else {
                // Here a missing uploadStatus counts as true, so nothing runs unless a false value
                // was saved. The same record lookup as in the crash branch fills startTime before
                // the upload message is sent.
                if (!mSharedPreferences.getBoolean("uploadStatus", true)) {
                    Cursor cursor = EcgMinuteRecordDb.getInstance().query(null, null,
                            null, null);
                    if (cursor.moveToLast()) {
                        recordTime = cursor.getString(cursor.getColumnIndex("record_time"));
                        startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                        SportDIspInfo.startTime = startTime;
                        SportDIspInfo.recordTime = recordTime;
                        Cursor countCursor = EcgMinuteRecordDb.getInstance().query(null, "start_time = '" + startTime + "'",
                                null, null);
                        SportDIspInfo.recordNum = countCursor.getCount();
                        countCursor.close();
                    }
                    cursor.close();
                    mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS_Y);
                }
            }
        }
    }

    /**
     * 重写View点击事件
     */
    @Override
    public void onLimiteClick(View view) {
        super.onLimiteClick(view);
        // Tile taps arrive through onLimiteClick from RootActivity and each one opens a screen by
        // view id; the more tile only shows a toast.
        switch (view.getId()) {
            case R.id.ll_assess://健康评测
                startActivity(new Intent(context, AssessListActivity.class));
                break;
            case R.id.ll_survey://监测数据
                startActivity(new Intent(context, MonitorMainActivity.class));
                break;
            case R.id.ll_food://食物管理
                startActivity(new Intent(context, FoodIndexActivity.class));
                break;
            case R.id.ll_sport://运动管理
                startActivity(new Intent(context, SportIndexActivity.class));
                break;
            case R.id.ll_more:
                ToastUtils.showToast(context, "正在开发中...");
                break;
            case R.id.tv_phone:
                // ACTION_DIAL opens the dialer with the service number filled in; it does not
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_call)));
                startActivity(intent);
                break;
            case R.id.ll_sjx:
                // Both assessment tiles open the same H5 screen and differ only in the "type"
                // extra ("0" or "1"). Their request code 10 falls to the default branch in
                // onActivityResult, so the result is ignored.
                intent = new Intent(context, AssessH5Activity.class);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_zytz://中医体质
                intent = new Intent(context, AssessH5Activity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_xlcs:
                intent = new Intent(context, DryMeasureActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_bp://血压测试
                startActivity(new Intent(context, MeasureSpActivity.class));
                break;
            case R.id.ll_sb:
                startActivity(new Intent(context, BloodTestBleFirstActivity.class));
                break;
            case R.id.main_rl://个人信息
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.ll_performance:
                // 体能测试
                mAdapter = BluetoothAdapter.getDefaultAdapter();
                /*无法获取蓝牙*/
                if (mAdapter == null) {
                    Toast.makeText(MainActivity.this, R.string.bluetooth_no, Toast.LENGTH_LONG).show();
                    return;
                }
                /*打开蓝牙*/
                mAdapter.enable();
                if (!mAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2);
                } else {
                    startActivity(new Intent(context, DeviceTypeSelectActivity.class));
                }
                break;
        }
    }

    /**
     * 点击按钮两次才退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press toasts and stores the time unless the previous press was within 2000 ms.
        // mExitTime starts at 0, so the first press always toasts. Presses at t = 0 and t = 1500
        // ms finish both this screen and the loading screen, while presses at 0 and 2500 ms only
        // toast again. The event is consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // 判断两次按钮中间停留的时间，超出2秒则将按钮情况后按钮时间保存

            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

                // 在2秒内按二次按钮则退出程序
            } else {
                finish();
                //当主页面finish的时候，启动页面动画界面finish
                if (LoadingActivity.loadingActivity != null) {
                    LoadingActivity.loadingActivity.finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 2, the Bluetooth enable prompt, is acted on.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(new Intent(context, DeviceTypeSelectActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private int defaultHeartRate = 80;

    /**
     * Uploads one heart-rate value with the stored user code under the
     * "hrms.userSport.hartRateUpload" method. The LinkedHashMap keeps userCode ahead of heartRate
     * when APIUtils.getParams builds the request. Both callbacks are empty, so the result is
     * dropped.
     */
    public void sendRequest(int heartRate) {
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes dataSharedPrefes = new CommonDataSharedPrefes(context);
        String userCode = dataSharedPrefes.getUserCode();
        String userToken = dataSharedPrefes.getUserToken();
        params.put("userCode", userCode);
        params.put("heartRate", heartRate);
        Map<String, String> paramsMap = APIUtils.getParams(context, "hrms.userSport.hartRateUpload", params);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, userToken, this,
                paramsMap, new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onSuccess(String result) {
                    }
                });

    }

    /**
     * Holds every page loaded so far. It is cleared by a refresh and appended to by each
     * successful load.
     */
    public List<OverseasInfo> homeDataList = new ArrayList<>();

    /**
     * Page number of the last requested page; it is changed by the refresh listeners and rolled
     * back in the request error handler.
     */
    private int mPage = 1;

    //订单
    private void getOrder() {
        String userToken = new CommonDataSharedPrefes(context).getUserToken();
        HashMap<String, Object> params = new HashMap<String, Object>();
        Map<String, String> paramsMap = APIUtils.getParams(context, "hrms.userSport.saveSportDiary", params);
        VolleyRequest.postStringRegister(context, UrlConstants.MAIN_STATE, userToken, this, paramsMap, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                Log.i("tag", "onSuccess: " + error);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: " + result);
                // Any parse failure or null field in the reply is caught and logged, so the screen
                // stays as it was.
                try {
                    // 解析json
                    OOrderResponse baseResponse = JSON.parseObject(result, OOrderResponse.class);
                    Log.i("tag", "onSuccess: " + result);
                    if (!baseResponse.getMessage().toString().equals("0")) {
                        showQuiteNotice(baseResponse.getMessage().toString());
                    }
                    if (baseResponse.getData().getIfShowPay().toString().equals("show")) {
                        nvShowRightTextViewPay(true);
                    } else if (baseResponse.getData().getIfShowPay().toString().equals("no_show")) {
                        nvShowRightTextViewPay(false);
                    }
                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }
        });
    }

    /**
     * Shows the server message as the dialog title, with one negative button whose listener
     * dismisses the dialog.
     */
    private void showQuiteNotice(String message) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        };
        AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
        alert.setTitle(message);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", listener);
        alert.show();
    }

    /**
     * Returns the activity itself, the same object passed as the tag in the requests above.
     */
    @Override
    protected Object getRequestTag() {
        return this;
    }
}
