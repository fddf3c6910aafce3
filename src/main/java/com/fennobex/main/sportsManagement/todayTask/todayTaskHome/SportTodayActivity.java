/*
 * Shows today's exercise prescription and is the entry point for starting a monitored workout. On
 * creation it builds the views and starts a looping slide animation on two images. It shows a
 * disclaimer until the user accepts it once, posts a request for the user's evaluation list and
 * asks for the two location permissions. The server reply sets hasPrescription and fills the
 * targets; the heart button reads that flag before checking Bluetooth and opening one of two
 * device-connection screens, chosen by Constant.IS_WANKANG. Request code 2 is used to enable
 * Bluetooth and code 0 to return from the system settings page, and onActivityResult tells the two
 * apart.
 */
package com.fennobex.main.sportsManagement.todayTask.todayTaskHome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.Constant;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.DestinyUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.utils.XinDianUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.SpecialFontTextView;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity_wk;
import com.fennobex.model.main.sportsManagement.todayTask.todayTaskHome.SportyTodayResponse;
import com.fennobex.utils.LogUtil;
import com.fennobex.utils.PermissionUtils;
import com.fennobex.utils.SPUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SportTodayActivity extends RootActivity implements PageRuler {

    private static final int PERMISSION_ASK_CODE = 0;
    private TextView tvCxsj;
    private TextView tvYdfs;
    private TextView todaySportStatus;
    private SpecialFontTextView target_step;
    private SpecialFontTextView target_hr;
    /**
     * Starts false and becomes true only when the server reply is a success with non-null data;
     * the heart button refuses to start exercise while it is false.
     */
    private boolean hasPrescription;
    private int comFlag;
    private Button btnHeart;
    private PermissionUtils mPermissionUtils;
    /**
     * One animation shared by both moving images; it is cancelled in onPause and restarted in
     * onResume so it does not run while the screen is hidden.
     */
    private Animation animation;
    private ImageView move_1,move_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call has to
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sport_today);
        super.onCreate(savedInstanceState);
        // initView runs before initData because the request callbacks write to btnHeart and the
        // text views, which initView assigns.
        initView();
        initData();
        //连接设备先申请权限
        mPermissionUtils = new PermissionUtils(this);
        mPermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Toast.makeText(SportTodayActivity.this, "Success", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                Toast.makeText(SportTodayActivity.this, "Failure:" + permissions.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                // Shown when a permission was refused with "don't ask again"; the positive button
                // opens this app's system details page and the negative button closes the screen.
                new AlertDialog.Builder(SportTodayActivity.this)
                        .setMessage("请打开已禁止的权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                try {
                                    // Request code 0 lets onActivityResult recognise the return
                                    // from the settings page; if no activity can handle the
                                    // intent, the exception is caught and only its stack trace is
                                    // printed.
                                    startActivityForResult(intent, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    }

    @Override
    public void initBar() {
        nvSetTitle("今日运动");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(animation!=null){
            animation.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(animation!=null){
            animation.start();
        }
    }

    @Override
    public void initView() {
        initBar();
        tvCxsj = (TextView) findViewById(R.id.tv_cxsj);
        tvYdfs = (TextView) findViewById(R.id.tv_ydfs);
        todaySportStatus = (TextView) findViewById(R.id.todaySportStatus);
        target_step = (SpecialFontTextView) findViewById(R.id.tv_target_step);
        target_hr = (SpecialFontTextView) findViewById(R.id.tv_target_hr);
        move_1 = (ImageView) findViewById(R.id.imageView44);
        move_2 = (ImageView) findViewById(R.id.imageView45);
        // The X offset runs from 0 to what DestinyUtils.dp2px returns for 400. With the default
        // restart mode and infinite repeats, the images slide right for 3000 ms at constant speed
        // and then jump back to the start.
        animation = new TranslateAnimation(0, DestinyUtils.dp2px(this,400), 0, 0);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        // Both images use the same Animation object, so they move in step and are paused and
        // resumed together.
        move_1.setAnimation(animation);
        move_2.setAnimation(animation);
        animation.startNow();


        btnHeart = (Button) findViewById(R.id.btn_heart);
        btnHeart.setOnClickListener(getFastClickListener());

        // The stored flag defaults to false on first run and is set true only by the accept
        // button, so the disclaimer reappears on every visit until it is accepted.
        boolean is_shown = (boolean) SPUtils.get(getBaseContext() ,"show_disclaimer" ,false);
        if(!is_shown) {
            final Dialog dialog = new Dialog(context);
            // Non-cancelable, so back and outside touches do nothing; the user has to choose
            // accept or decline.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.sport_disclaimer, null);
            TextView tvContent = (TextView)dialogView.findViewById(R.id.tv_content);
            String s = tvContent.getText().toString();
            // When Constant.IS_WANKANG is set, every occurrence of one name in the layout's
            // disclaimer text is replaced by another; otherwise the text is shown as is.
            tvContent.setText(Constant.IS_WANKANG ? s.replace("惠尔", "万康") : s);
            dialogView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SPUtils.put(getBaseContext(),"show_disclaimer",true);
                }
            });

            dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining does not store the flag, so the disclaimer is shown again next
                    // time, and the screen closes.
                    finish();
                }
            });
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.show();

        }
    }

    @Override
    public void initData() {
        // Only starts the network request; the targets and the button state are filled in later by
        // its callbacks.
        sendRequest();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View view) {
        switch (view.getId()) {
            case R.id.btn_heart:
                // Without a prescription the button shows a toast and nothing else, whatever the
                // Bluetooth state.
                if (hasPrescription) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (!adapter.isEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 2 makes onActivityResult open the connection screen after
                        // the user turns Bluetooth on.
                        startActivityForResult(intent, 2);
                    } else {
                        if(Constant.IS_WANKANG){
                            startActivity(new Intent(this, DeviceConnectActivity_wk.class));
                        }else {
                            startActivity(new Intent(this, DeviceConnectActivity.class));
                        }
                    }
                } else {
                    ToastUtils.showToast(context, "没有处方，无法开始运动");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Follows the Bluetooth enable request made with code 2: cancelling shows a failure toast,
        // and OK picks the same connection screen as onLimiteClick does.
        if (requestCode == 2) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    ToastUtils.showToast(context, "蓝牙开启失败");
                    break;
                case Activity.RESULT_OK:
                    if(Constant.IS_WANKANG){
                        startActivity(new Intent(this, DeviceConnectActivity_wk.class));
                    }else{
                    startActivity(new Intent(this, DeviceConnectActivity.class));}
                    break;
            }
        } else if (requestCode == 0) {
            // Code 0 is the return from the app details settings page opened by the permission
            // dialog.
            Toast.makeText(this, "系统权限页返回", Toast.LENGTH_LONG).show();
        }
    }

    public void sendRequest() {
        // LinkedHashMap keeps the parameters in insertion order when they are handed to
        // APIUtils.getParams.
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes commonDataSharedPrefes = new CommonDataSharedPrefes(context);
        String cardNo = commonDataSharedPrefes.getUserCode();
        String token = commonDataSharedPrefes.getUserToken();
        params.put("userCode", cardNo);
        // Builds the request headers for the method name "hrms.userSport.evalList" from the user
        // code; the token is passed separately to the POST.
        Map<String, String> mapheader = APIUtils.getParams(context, "hrms.userSport.evalList", params);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, token, this,
                mapheader, new VolleyInterface(context) {
                    @Override
                    public void onError(VolleyError error) {
                        // A network error greys out the button but leaves hasPrescription
                        // unchanged, so a failed first load keeps exercise blocked.
                        btnHeart.setBackgroundResource(R.drawable.bg_btn_login_diable);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logg.i(result);
                        SportyTodayResponse todayResponse;
                        try {
                            // A reply that cannot be parsed counts as having no prescription and
                            // shows a data format error.
                            todayResponse = JSON.parseObject(result, SportyTodayResponse.class);
                        } catch (Exception e) {
                            Logg.e(e.toString());
                            hasPrescription = false;
                            ToastUtils.showToast(context,
                                    getResources().getString(R.string.data_format_error));
                            btnHeart.setBackgroundResource(R.drawable.bg_btn_login_diable);
                            return;
                        }

                        // Success with no data means there is no prescription for today: the
                        // button is greyed out and no toast is shown.
                        if (todayResponse.isSuccess() && todayResponse.getData() == null) {
                            hasPrescription = false;
                            btnHeart.setBackgroundResource(R.drawable.bg_btn_login_diable);
                            return;
                        }

                        if (todayResponse.isSuccess()) {
                            // A comFlag of 1 switches the status line to the completed message.
                            if(todayResponse.getData().getComFlag()==1){
                                todaySportStatus.setText("您已经完成了今日运动");
                                todaySportStatus.setTextColor(Color.WHITE);
                            }

                            hasPrescription = true;
                            // Called before the HuierPrescriptionManager minute values are read
                            // below for logging and for the duration text.
                            XinDianUtils.configXinDian(context, todayResponse.getData());
                            LogUtil.i(getSportType(todayResponse.getData().getSportType()));
                            LogUtil.i(todayResponse.getData().getGoalHeartRateMin() + "~" + todayResponse
                                    .getData().getGoalHeartRateMax());
                            LogUtil.i("getWarmUpMinutes= " + HuierPrescriptionManager.getWarmUpMinutes());
                            LogUtil.i("getSportMinutes=" + HuierPrescriptionManager.getSportMinutes());
                            LogUtil.i("getAfterSportMinutes()=" + HuierPrescriptionManager.getAfterSportMinutes
                                    ());

                            tvYdfs.setText(getSportType(todayResponse.getData().getSportType()));
                            // Targets are shown as "min~max"; for example, a minimum of 100 and a
                            // maximum of 130 display as 100~130.
                            target_hr.setText(todayResponse.getData().getGoalHeartRateMin() + "~" + todayResponse
                                    .getData().getGoalHeartRateMax());
                            target_step.setText(todayResponse.getData().getGoalWalkMin() + "~" + todayResponse.getData().getGoalWalkMax());
                            // The duration is warm-up plus exercise plus cool-down minutes, for
                            // example 5+30+5 giving "40". The leading "" makes the sum a String,
                            // because setText with an int would look up a string resource id
                            // instead.
                            tvCxsj.setText((""+(HuierPrescriptionManager.getWarmUpMinutes() + HuierPrescriptionManager.getSportMinutes() + HuierPrescriptionManager.getAfterSportMinutes())));
                        } else {
                            // Response code "000004" logs the user out; any other failure blocks
                            // exercise and shows a system error toast.
                            if ("000004".equals(todayResponse.getCode())) {
                                UserUtils.logout(context);
                            } else {
                                hasPrescription = false;
                                btnHeart.setBackgroundResource(R.drawable.bg_btn_login_diable);
                                ToastUtils.showToast(context, R.string.error_system);
                            }
                        }
                    }
                });
    }

    /**
     * Maps type 1 to the walk/run label; any other value gives an empty string, so tvYdfs is left
     * blank.
     */
    private String getSportType(int sportType) {
        String sportTypeStr = "";
        switch (sportType) {
            case 1:
                sportTypeStr = "走，跑";
                break;
        }
        return sportTypeStr;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionUtils can call the success, failure or never-ask-again
        // callback registered in onCreate.
        mPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
