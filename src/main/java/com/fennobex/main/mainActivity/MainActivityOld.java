/*
 * Home screen that shows the user's stored profile, opens each feature screen from its tile, and
 * on launch recovers an interrupted sport session. onCreate finds the views, fills them from
 * preferences, posts a version check 200 ms later, and starts a worker looper thread that waits
 * one second and then inspects the "AppCrash" preferences and the last ECG minute record. That
 * check stores the session times in the activity fields and in SportDIspInfo, then posts a Y, N or
 * M message to mHandler, which dismisses the progress dialog and uploads the data or shows a
 * toast. Each onResume asks the server about arrears and may show or hide the pay button. Leaving
 * the app takes two back presses within two seconds.
 */
package com.fennobex.main.mainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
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
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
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
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.fennobex.model.comm.update.FirUpdateResponse;
import com.fennobex.model.login.OOrderResponse;
import com.fennobex.model.main.mainActivity.PointResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 首页
 */
public class MainActivityOld extends RootActivity implements PageRuler {

    //首页用户信息
    private RelativeLayout userInfo;
    /**
     * Underlined service-phone text; tapping it opens the dialer with R.string.service_call.
     */
    private TextView tvPhone;
    private TextView tvName;
    /**
     * Filled once in initData with the current date, time and weekday, and not refreshed
     * afterwards.
     */
    private TextView tvTime;
    /**
     * Shows the stored points, written by updatePoint.
     */
    private TextView tv_score;
    /**
     * Avatar; initData replaces its background only for gender 2.
     */
    private ImageView ivHeader;

    //健康评估
    private LinearLayout llAssess;

    //营养膳食
    private LinearLayout llFood;

    //更多
    private LinearLayout llNews;
    //商家合作
    private LinearLayout ll_sjx;
    /**
     * Opens AssessH5Activity with type "1".
     */
    private LinearLayout ll_zytz;

    //运动管理
    private LinearLayout llSport;
    /**
     * Bound to R.id.ll_xlcs and opens DryMeasureActivity.
     */
    private LinearLayout llXLCX;

    /**
     * Bluetooth-gated tile that leads to DeviceTypeSelectActivity.
     */
    private LinearLayout llPerformance;
    /**
     * Opens MonitorMainActivity.
     */
    private LinearLayout llSurvey;
    /**
     * Opens MeasureSpActivity.
     */
    private LinearLayout llBP;
    /**
     * Opens BloodTestBleFirstActivity.
     */
    private LinearLayout llSB;

    /**
     * Created in initData, so updatePoint and sendRequestGetPoint work only after initData has
     * run; sendRequest and getOrder build their own instance instead.
     */
    private CommonDataSharedPrefes sp;
    /*********************************
     * 权限申请相关变量
     ***********************************************/
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0x01;
    /*********************************
     * 消息类型
     ***************************************/
    private final int MSG_DIALOG_DIMISS_Y = 34, MSG_DIALOG_DIMISS_N = 35, MSG_DIALOG_DIMISS_M = 36;
    /**
     * Set on the worker thread from the last ECG row and read later by the Y and M handlers;
     * recordTime stays null when the table has no rows.
     */
    private String recordTime;
    private String startTime;
    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper;
     * the background check posts here so that dialog and toast work happens on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALOG_DIMISS_Y:
                    // Clears the static interval stored by checkLastSportDataUploadStatus before
                    // this message was posted.
                    SportDIspInfo.timeInterval = 0;
                    // The upload that follows runs only when uploadStatus is false or absent,
                    // because the default here is false; it sends every record for startTime
                    // through AppTools.upLoadAllData.
                    App.setContext(getApplicationContext());
                    //没有上传小于10 分钟数据
                    if (!getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE).getBoolean("uploadStatus", false)) {
                        //上传全部记录，无论10分时间差，是否大于10 分钟
                        APIUtils.sendJsonRequest(startTime, MainActivityOld.this, MainActivityOld.this, AppTools.upLoadAllData(startTime));
                    }
                    // Null and visibility are checked because Y is also posted from the
                    // uploadStatus branch, which never creates a dialog.
                    if (null != loadingDialog&&loadingDialog.isVisible()) {
                        loadingDialog.dismiss();
                    }

                    break;
                case MSG_DIALOG_DIMISS_N:
                    SportDIspInfo.timeInterval = 0;
                    // The message is sent one second late, which holds the dialog on screen
                    // without blocking the main looper.
                    loadingDialog.dismiss();
                    // Tells the user the last session was too short and was not resumed, so its
                    // data cannot be uploaded.
                    ToastUtils.showToast(MainActivityOld.this, "由于您上次运动的时间太短，且没有及时继续运动，数据无法上传，请您重新开始运动");
                    break;
                case MSG_DIALOG_DIMISS_M:
                    loadingDialog.dismiss();
                    // Minutes left equal 10 minus the whole minutes since recordTime, computed
                    // when the message is handled. Example: a last record 3.5 minutes ago gives
                    // 210000 ms, /60/1000 = 3, so the toast says 7.
                    ToastUtils.showToast(MainActivityOld.this, "由于您上次运动发生异常，请您在" + (10 - (System.currentTimeMillis() - AppTools.String2Utc(recordTime)) / 60 / 1000) + "分钟内继续运动或重新运动");
                    break;
                // Fetches update info without a loading view; errors are ignored, and the
                // permission request afterwards runs whether or not the request succeeds.
                case MSG_CHECK_VERSION:
                    //获取最新版本信息

                    VolleyRequest.getStringRegisterNoLoading(MainActivityOld.this, UrlConstants.URL_UPDATE, MainActivityOld.this, new VolleyInterface(MainActivityOld.this) {
                        private FirUpdateResponse updateResponse;

                        @Override
                        public void onError(VolleyError error) {
                        }

                        @Override
                        public void onSuccess(String result) {
                            updateResponse = JSON.parseObject(result, FirUpdateResponse.class);
                            // The version field must be a plain integer string, because
                            // Integer.valueOf parses it; the changelog and install URL are passed
                            // to UpdateManager unchanged.
                            new UpdateManager(MainActivityOld.this).checkUpdate(false, updateResponse.getChangelog(), Integer.valueOf(updateResponse.getVersion()), updateResponse.getInstallUrl());
                        }
                    });
                    //请求必要的权限
                    AppTools.applyPermission(MainActivityOld.this);
                    break;
            }
        }
    };

    /**
     * Created only in the crash branch of checkLastSportDataUploadStatus, then dismissed by the Y,
     * N and M handlers.
     */
    private CircleProgressbar4Dialog loadingDialog;
    private BluetoothAdapter mAdapter;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Posted 200 ms after onCreate to start the update check.
     */
    final private int MSG_CHECK_VERSION = 37;
    private int heartRate = 80;

    /**
     * Writes the stored score with the "积分：" prefix and leaves the text as it is when no score is
     * stored.
     */
    private void updatePoint(){
        if(sp.getUserScore() != null){
            tv_score.setText("积分：" + sp.getUserScore());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, or Android throws, so this
        // line comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
        setContentView(R.layout.activity_main_old);
        super.onCreate(savedInstanceState);

        App.setContext(this);
        // initView must come before initData, because initData writes into the views that initView
        // finds.
        initView();
        initData();
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, 200);
        // Started last, so the views and preferences are ready before the worker thread runs the
        // check.
        scheduleSportStatusCheck();
    }

    // 在后台线程中延迟1秒检查上次运动数据的上传状态
    protected void scheduleSportStatusCheck() {

        // The worker gets its own looper so it can delay with a Handler; its database queries stay
        // off the main thread, and results come back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A Handler built without an explicit looper needs one on the current thread, so
                // prepare must run before checkHandler is created.
                Looper.prepare();
                Handler checkHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        checkLastSportDataUploadStatus();
                        // Quitting the looper lets Looper.loop return, so run ends and the thread
                        // finishes after its single check.
                        Looper.myLooper().quit();

                    }
                };
                // The message number does not matter; handleMessage runs the check for any
                // message.
                checkHandler.sendEmptyMessageDelayed(1, 1000);
                Looper.loop();
            }
        }).start();

    }


    @Override
    public void initBar() {
        // Root screen: the back button is hidden and the pay text is shown by default; getOrder
        // may hide it later.
        nvSetTitle("享寿明天健康管理");
        nvShowLeftButton(false);
        nvShowRightTextViewPay(true);

        ((TextView) nvGetRightTextViewPay()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,  InstructionsActivity.class));
            }
        });
    }

    @Override
    public void initView() {
        initBar();

        userInfo = findViewById(R.id.main_rl);
        // Every clickable view shares getFastClickListener, and the switch in onLimiteClick
        // handles each of their ids.
        userInfo.setOnClickListener(getFastClickListener());
        tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener(getFastClickListener());
        // setFlags replaces all paint flags with the underline alone, which is why anti-aliasing
        // is turned back on in the next line.
        tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
        tvPhone.getPaint().setAntiAlias(true);   //抗锯齿
        tvName = findViewById(R.id.tv_name);
        tvTime = findViewById(R.id.tv_time);
        tv_score =  findViewById(R.id.tv_score);
        ivHeader = findViewById(R.id.iv_header);

        llAssess = findViewById(R.id.ll_assess);
        llAssess.setOnClickListener(getFastClickListener());

        llFood = findViewById(R.id.ll_food);
        llFood.setOnClickListener(getFastClickListener());

        llNews = findViewById(R.id.ll_more);
        llNews.setOnClickListener(getFastClickListener());

        ll_sjx = findViewById(R.id.ll_sjx);
        ll_sjx.setOnClickListener(getFastClickListener());

        ll_zytz = findViewById(R.id.ll_zytz);
        ll_zytz.setOnClickListener(getFastClickListener());

        llPerformance = findViewById(R.id.ll_performance);
        llPerformance.setOnClickListener(getFastClickListener());

        llSport =  findViewById(R.id.ll_sport);
        llSport.setOnClickListener(getFastClickListener());

        llSurvey = findViewById(R.id.ll_survey);
        llSurvey.setOnClickListener(getFastClickListener());
        //测血压
        llBP = findViewById(R.id.ll_bp);
        llBP.setOnClickListener(getFastClickListener());
        //血糖
        llSB = findViewById(R.id.ll_sb);
        llSB.setOnClickListener(getFastClickListener());

        //运动干体重
        llXLCX = findViewById(R.id.ll_xlcs);
        llXLCX.setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        //从本地获取用户信息
        sp = new CommonDataSharedPrefes(context);
        // Name, score, gender and date all come from local storage; no network is used here.
        tvName.setText(sp.getUserRealName());
        updatePoint();
        // Gender 2 selects the female avatar; any other value keeps the layout's default.
        if (sp.getUserGender() == 2) {
            ivHeader.setBackgroundResource(R.drawable.icon_pepole_women);
        }
        // Example output: the date as yyyy-MM-dd HH:mm:ss, then a space, then the Chinese weekday
        // name from DateUtils.
        tvTime.setText(DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + DateUtils.getDayOfWeekCN(new Date()));
    }

    /**
     * Sent to mHandler after a new score is saved.
     */
    private static final int GET_POINT = 120;
    /**
     * Posts userCode with the stored token. On success it saves the data as the score; code
     * "000004" logs the user out; a parse failure or any other code shows a toast.
     */
    private void sendRequestGetPoint() {
        String userCode = sp.getUserCode();
        String baseToken = sp.getUserToken();
        Map<String, String> params = new HashMap<>();
        params.put("userCode", userCode);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_GET_POINT, baseToken, this, params, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showToast(context, R.string.error_system);
            }

            @Override
            public void onSuccess(String result) {
                PointResponse response;
                try {
                    response = JSON.parseObject(result, PointResponse.class);
                     Log.i("tag", "onSuccess: " + result);
                }catch (Exception e){
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, "积分更新失败");
                    return;
                }

                if (response.isSuccess()) {
                    // Concatenating with "" turns any value into text, for example 150 into "150".
                    sp.setUserScore("" + response.getData());
                    mHandler.sendEmptyMessage(GET_POINT);
                }
                else if ("000004".equals(response.getCode())) {//登录超时
                    UserUtils.logout(context);
                }
                else {
                    ToastUtils.showToast(context, getResources().getString(R.string.error_system));
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the arrears dialog can show again each time.
        getOrder();
    }


    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * 权限申请回调
     *
     * @param requestCode  请求码
     * @param permissions  请求得权限
     * @param grantResults 对应权限的申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // 结果数组里有针对相应权限的授权情况
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    // The dialog cannot be cancelled, so the user must pick a button: the positive
                    // one opens the app settings page, the negative one shows a toast.
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setMessage("您需要为本软件添加位置和存储权限！")
                            .setTitle("提示:")
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getAppDetailSettingIntent(context);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.showToast(context, "请设置权限以保证软件的正常运行！");
                                }
                            })
                            .create()
                            .show();
                    break;
                }
            }
        }

    }

    /**
     * 跳转到本应用的详情设置页面
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is added so the intent can also start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two branches cover every SDK level: 9 and above use the app-details settings action
        // with a package URI, and 8 and below name the legacy settings component.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Runs on the worker thread. With the crash flag set, it shows a dialog, reloads the last
     * session, and posts Y, M or N depending on age; with no crash but uploadStatus false (absent
     * counts as true here), it reloads the session and posts Y without a dialog.
     */
    private void checkLastSportDataUploadStatus() {
        SharedPreferences crashSharedPreferences = getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        if (null != crashSharedPreferences) {
            //运动异常中断, 数据没有上传这时候时间间隔取最后一次测量的数据时间与当前时间相减
            // 如果大于10 分钟，直接上传数据
            //如果小于10 分钟，那么给用户10-(间隔时间)分钟的时间继续或者重新测量，防止数据中断

            if (crashSharedPreferences.getBoolean("crash", false)) {
                // Shows a progress dialog saying an abnormal end was found and the last results
                // are being submitted.
                loadingDialog = CircleProgressbar4Dialog.getInstance("检测到您上次运动异常结束，正在提交上次检测结果...");
                loadingDialog.show(getFragmentManager(), "");
                App.setContext(getApplicationContext());
                App.getInstance().ini();
                // Static session info is reset before being filled from the database below.
                SportDIspInfo.clear();
                Cursor cursor = EcgMinuteRecordDb.getInstance().query(null, null, null, null);
                // The last row the cursor returns is taken as the latest session; its start_time
                // identifies every minute record of that session.
                if (cursor.moveToLast()) {
                    recordTime = cursor.getString(cursor.getColumnIndex("record_time"));
                    startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    SportDIspInfo.startTime  = startTime;
                    SportDIspInfo.recordTime = recordTime;
                    // startTime is placed straight into the SQL text, so a quote character inside
                    // it would break the query. The cursor returned by this count query is closed
                    // once counted.
                    Cursor countCursor = EcgMinuteRecordDb.getInstance().query(null, "start_time = '" + startTime + "'", null, null);
                    // Number of minute records that share the session's start time.
                    SportDIspInfo.recordNum  = countCursor.getCount();
                    countCursor.close();
                }
                // The row cursor is closed whether or not a row was found.
                cursor.close();
                // If the table is empty there is nothing to upload, so the "too short" message is
                // shown instead of parsing a missing record time.
                if (null == recordTime) {
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS_N, 1000);
                    return;
                }
                // Milliseconds since the last record. Example: 12 minutes ago gives 720000, which
                // is above 600000, so Y is posted.
                SportDIspInfo.timeInterval = System.currentTimeMillis() - AppTools.String2Utc(recordTime);
                long timeInterval = 0;
                if (SportDIspInfo.recordNum == 0) {
                    timeInterval = (AppTools.String2Utc(recordTime) - AppTools.String2Utc(startTime)) / 60 / 1000;
                } else {
                    timeInterval = SportDIspInfo.recordNum;
                }

                // The 10-minute cutoff, 600000 ms: older data is uploaded (Y); newer data gets the
                // resume countdown (M). MSG_DIALOG_DIMISS_N is sent only when the table is empty.
                if (SportDIspInfo.timeInterval > 10 * 60 * 1000) {
                    // Y is posted at once; M is posted one second later.
                    mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS_Y);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS_M, 1000);
                }
            } else if (!crashSharedPreferences.getBoolean("uploadStatus", true)) {
                // This branch reads the same values as the crash branch but creates no dialog,
                // which is why the Y handler checks for null.
                Cursor cursor = EcgMinuteRecordDb.getInstance().query(null, null, null, null);
                if (cursor.moveToLast()) {
                    recordTime = cursor.getString(cursor.getColumnIndex("record_time"));
                    startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    SportDIspInfo.startTime  = startTime;
                    SportDIspInfo.recordTime = recordTime;
                    Cursor countCursor = EcgMinuteRecordDb.getInstance().query(null, "start_time = '" + startTime + "'", null, null);
                    SportDIspInfo.recordNum  = countCursor.getCount();
                    countCursor.close();
                }
                cursor.close();
                mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS_Y);

            }
        }

    }
    //多次点击事件
    @Override
    public void onLimiteClick(View v) {
        // The super call runs first, then the tile id picks the destination.
        super.onLimiteClick(v);
        switch (v.getId()) {
            case R.id.main_rl://基本信息完善
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.tv_phone://拨打电话
                //用intent启动拨打电话
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_call))));
                break;
            case R.id.ll_assess://健康评估
                startActivity(new Intent(context, AssessListActivity.class));
                break;
            case R.id.ll_bp://血压监测
                startActivity(new Intent(context, MeasureSpActivity.class));
                break;
            case R.id.ll_sb://血糖监测
                startActivity(new Intent(context, BloodTestBleFirstActivity.class));
                break;
            case R.id.ll_performance://运动体征
                // A null default adapter means the device has no Bluetooth, so the toast is shown
                // and nothing opens.
                mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter == null) {
                    // 如果没有蓝牙模块，道别
                    Toast.makeText(this, R.string.bluetooth_no, Toast.LENGTH_LONG).show();
                    break;
                }
                mAdapter.enable();
                // enable() turns Bluetooth on asynchronously, so it is often not on yet at this
                // check; the system request then opens, and onActivityResult handles the result.
                if (!mAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, HOME_REQUEST_ENABLE_BT);
                } else {
                    startActivity(new Intent(context, DeviceTypeSelectActivity.class));
                }
                break;
            case R.id.ll_survey://健康监测
                startActivity(new Intent(context, MonitorMainActivity.class));
                break;
            case R.id.ll_xlcs: //干体重排查
                startActivity(new Intent(context, DryMeasureActivity.class));
                break;
            case R.id.ll_food://营养膳食
                startActivity(new Intent(context, FoodIndexActivity.class));
                break;
            case R.id.ll_sport://运动和干重管理
                 startActivity(new Intent(context,SportIndexActivity.class));
                break;
            case R.id.ll_sjx:
                // 商家合作
                Intent intent = new Intent(context, AssessH5Activity.class);
                // The "type" extra picks the page AssessH5Activity loads; request code 10 has no
                // case in onActivityResult, so its result is ignored.
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10);
                break;

            case R.id.ll_zytz:
                // 资源投资
                Intent intent1 = new Intent(context, AssessH5Activity.class);
                intent1.putExtra("type", "1");
                startActivityForResult(intent1, 10);
                break;

            case R.id.ll_more://更多
                // This tile only shows an "in development" toast.
                ToastUtils.showToast(context, "正在开发中...");
                break;
        }
    }

    /* 再按一次退出 */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the down action of Back is handled here, so the key's up event cannot count as a
        // second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at time t shows the toast; a second press before t+2000 ms finishes
            // this screen, and LoadingActivity too if its static instance is still set.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                if (LoadingActivity.loadingActivity != null) {
                    LoadingActivity.loadingActivity.finish();
                }
            }
            // Returning true uses up every Back press, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static final int HOME_REQUEST_ENABLE_BT = 2;
    // activity  回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth-enable request is handled; opening the device list needs RESULT_OK.
        switch (requestCode) {
            case HOME_REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    //打开成功后进入设备列表
                    startActivity(new Intent(context, DeviceTypeSelectActivity.class));
                }
                break;
        }
    }

    //上传心率
    public void sendRequest(int mCurves){
        // 获取参数
        Map<String, Object> reqMap = new LinkedHashMap<>();
        // This local instance hides the field, so the method works even before initData.
        CommonDataSharedPrefes sp = new CommonDataSharedPrefes(context);
        String userCode = sp.getUserCode();
        String baseToken = sp.getUserToken();

        // 封装参数
        reqMap.put("userCode", userCode);
        // The LinkedHashMap keeps userCode ahead of heartRate when APIUtils builds the parameters.
        reqMap.put("heartRate", mCurves);

        // 请求后台
        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.hartRateUpload", reqMap);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_MAIN, baseToken, this, params, new VolleyInterface(context) {
            @Override
            public void onError(VolleyError error) {


            }

            @Override
            public void onSuccess(String result) {


            }
        });
    }

    //检测 是否 有欠费;
    private  void getOrder(){
        // Sends an empty request map under the method name through postStringRegister, the variant
        // without NoLoading in its name, so the request runs differently from the silent calls
        // above.
        String baseToken = new CommonDataSharedPrefes(context).getUserToken();
        HashMap<String, Object> reqMap = new HashMap<String, Object>();
        Map<String, String> params = APIUtils.getParams(context, "hrms.userSport.saveSportDiary", reqMap);
        VolleyRequest.postStringRegister(context, UrlConstants.MAIN_STATE, baseToken, this, params, new VolleyInterface(context) {

            @Override
            public void onError(VolleyError error) {
                Log.i("tag", "onSuccess: " +error);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("tag", "onSuccess: "+result);
                try {

                    OOrderResponse response = JSON.parseObject(result, OOrderResponse.class);
                    Log.i("tag", "onSuccess: "+result);
                    //欠费信息;
                    if(!response.getMessage().toString().equals("0")){
                        showQuiteNotice(response.getMessage().toString());
                    }

                    //显示
                    if(response.getData().getIfShowPay().toString().equals("show")){
                        nvShowRightTextViewPay(true);
                    }else if(response.getData().getIfShowPay().toString().equals("no_show")){
                        nvShowRightTextViewPay(false);
                    }

                } catch (Exception e) {
                    Logg.e(e.toString());
                }
            }


        });
    }

    /// 弹出欠费信息,弹出框
    private void showQuiteNotice(String values){
        // The dialog has only a negative "确定" button, so this listener just dismisses it; other
        // button values do nothing.
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case Dialog.BUTTON_NEGATIVE:// 按钮关闭对话框
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog alertDialog2;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityOld.this);
        alertDialog2 = builder.create();
        // The server message is used as the dialog title, and no message body is set.
        alertDialog2.setTitle(values); //显示的信息;

        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", dialogOnclicListener);
        alertDialog2.show();
    }
}
