/*
 * Runs the exercise ECG monitoring screen. It binds to BluetoothService and shows a non-cancelable
 * progress dialog until the binding is done; it then starts the device connection, initializes the
 * prescription and opens the first fragment. The first fragment is the quiet-ECG fragment, unless
 * the "AppCrash" preferences ask to continue the last sport, in which case the saved start time is
 * restored and the sport fragment opens directly. Moving from the quiet fragment to the sport
 * fragment goes through stopQuietEcg, which the manulStop flag can block. The shared flags
 * isDestory and manulStop, together with the lazily created fragment fields, decide which fragment
 * transactions still run.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.sportecg.TotalSportEcgManager;
import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.ScrollPickerAdapter;
import com.fennobex.main.quietECG.QuietEcgManager;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.sportecg.SportDIspInfo;
import com.yc.pedometer.info.SportsModesInfo;
import com.yc.pedometer.sdk.WriteCommandToBLE;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康管理运动心电监测
 */
public class EcgSportActivity_wk extends RootActivity implements ICommunication {
    /**
     * Created lazily in startWarmUpEcg, reused afterwards and cleared in onDestroy; the
     * SportsModesInfo observer and the stop popup only act on it while it is non-null.
     */
    private KrlEcgOnSportFragment_wk mKrlEcgOnSportFragment;
    /**
     * Assigned only in onServiceConnected, so it is null until binding completes;
     * getBluetoothService and loadingLastSportData depend on that order.
     */
    private BluetoothService mBluetoothService;
    private KrlServiceConnection mBluetoothServiceConnection;
    private QuietEcgManager mQuietEcgManager;
    private TotalSportEcgManager mTotalSportEcgManager;
    private EcgSportQuietFragment_wk mQuiertFragment;
    private EcgWaitStartFragment mWaitStartFragment;
    /**
     * Default CURRENT_STATUS handed to the quiet fragment when the launching intent carries no
     * such extra.
     */
    private final int DISCONNECTED = 3;
    /**
     * Set at the start of onDestroy so that startQuietEcg and startWarmUpEcg return early if
     * something calls them afterwards.
     */
    private boolean isDestory = false;


    /**
     * Set when the user picks stop in the stop popup; it makes stopQuietEcg skip the switch to the
     * sport fragment.
     */
    private boolean manulStop = false;
    private Context mContext = EcgSportActivity_wk.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, otherwise the platform
        // throws, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sportecg_krl);
        super.onCreate(savedInstanceState);
        App.getInstance().setCurrentActivity(this);
        App.getInstance().ini();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        App.setContext(getApplicationContext());

        nvSetTitle("运动");
        ImageView setting = (ImageView) nvGetRightButton();
        nvShowRightButton(true);
        setting.setImageResource(R.mipmap.ecg_set);
        //设置选择提醒时间
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindon();
            }
        });

        // The dialog cannot be cancelled and is dismissed only in onServiceConnected, and only
        // when the binder is a BluetoothServiceBinder.
        dialog = CircleProgressbar4Dialog.getInstance("正在开启蓝牙连接服务");
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
        mBluetoothServiceConnection = new KrlServiceConnection();
        // BIND_AUTO_CREATE creates the service if it is not running; the rest of the setup waits
        // for onServiceConnected.
        bindService(new Intent(this, BluetoothService.class), mBluetoothServiceConnection,
                BIND_AUTO_CREATE);
        AppTools.checkAPI(getWindow());
        AppTools.applyPermission(this);
        // The observer is tied to this activity's lifecycle; events that arrive before the sport
        // fragment exists are dropped, not queued.
        LiveEventBus.get("SportsModesInfo", SportsModesInfo.class).observe(this, new Observer<SportsModesInfo>() {
            @Override
            public void onChanged(@Nullable SportsModesInfo s) {
                if (mKrlEcgOnSportFragment != null) {
                    mKrlEcgOnSportFragment.setSportsModesInfo(s);
                }
            }
        });


    }

    /**
     * Called from onServiceConnected after mBluetoothService is set. The flag defaults to false
     * when it was never written, so a normal launch starts the quiet phase; a true flag skips
     * straight to the sport fragment.
     */
    private void initView() {
        if (getApplicationContext().getSharedPreferences("AppCrash", 0).getBoolean("continueLastSport", false)) {
            loadingLastSportData();
            startWarmUpEcg();
            return;
        }
        startQuietEcg();
    }

    private void loadingLastSportData() {
        // Static start time from SportDIspInfo; it is passed to the ECG manager so the measurement
        // time carries on from the earlier session.
        String startTime = SportDIspInfo.startTime;
        // Non-null here because initView only runs from onServiceConnected after the service field
        // is assigned.
        BluetoothService bluetoothService = getBluetoothService();
        HuierEcgManager ecgManager = bluetoothService.getHuierEcgManager();
        ecgManager.setMeasureTime(startTime);
    }

    private CircleProgressbar4Dialog dialog;

    private LinearLayout select;
    private ConstraintLayout selected;
    private Button confirm;
    private TextView voice_time;
    private CoverFlowForTimeSet coverFlow;
    private PopupWindow popupWindow;
    private SharedPreferences sp;

    private final int RATE_TEST_START = 0;

    /**
     * 提醒时间选择菜单
     */
    private void showPopWindon() {
        // The views are kept in fields so the click listeners below can toggle and read them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ecg_sport_voice_set, null);
         select = view.findViewById(R.id.ecg_voice_select);
         selected = view.findViewById(R.id.ecg_voice_selected);
         confirm = view.findViewById(R.id.confirm);
         coverFlow = view.findViewById(R.id.voice_time);//时间选择
         voice_time = view.findViewById(R.id.voice_time_selected);
        // Options in minutes. Their order must match the switch below, which maps a saved value to
        // a list position.
        List<String> times = new ArrayList<>();
        times.add("1");
        times.add("2");
        times.add("5");
        times.add("10");
        ScrollPickerAdapter scrollPickerAdapter = new ScrollPickerAdapter(times, mContext);
        coverFlow.setAdapter(scrollPickerAdapter);
        // For example, a saved 10 selects index 3, which shows "10". A saved value not in the
        // list, such as 3, falls to the default index 2 ("5"), while the text view still shows 3.
        int index = 2;
        int TimeValue = HuierPrescriptionManager.getEcgNoticeSpaceMinutes(); //获取上次选择的时间设置
        voice_time.setText(TimeValue + "");
        switch (TimeValue) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 5:
                index = 2;
                break;
            case 10:
                index = 3;
                break;
            default:
                index = 2;
                break;
        }
        coverFlow.setSelection(index);

        /**选择时间文本框*/
        voice_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the summary text swaps it for the picker. Confirm saves only while the
                // picker is visible, so dismissing without tapping keeps the old value.
                select.setVisibility(View.VISIBLE);
                selected.setVisibility(View.GONE);

            }
        });
        /**确认按钮*/
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select.getVisibility() == View.VISIBLE) {
                    // Reads the text of the currently selected item; Integer.valueOf parses one of
                    // "1", "2", "5" or "10".
                    TextView tv = (TextView) coverFlow.getSelectedView();
                    int minutes = Integer.valueOf(tv.getText().toString()); //对应的值
                    // The same minute value is stored for both the ECG notice interval and the
                    // measurement notice interval.
                    HuierPrescriptionManager.saveEcgNoticeSpaceMinutes(minutes);
                    HuierPrescriptionManager.saveMeasureNoticeSpaceMinutes(minutes);
                }
                // Dismissing fires the OnDismissListener, which restores the window alpha.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        view.setFocusableInTouchMode(true);
        // The activity window is dimmed to half opacity while the popup shows; the same attributes
        // object is set back to 1.0 on dismiss.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        // The popup is focusable and takes key events, so Back closes the popup instead of
        // reaching onBackPressed.
        view.setOnKeyListener(new View.OnKeyListener() {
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
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. On the first denied entry a non-cancelable dialog offers
        // the settings screen, and the break ends the loop so only one dialog appears even when
        // several permissions were denied.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        new AlertDialog.Builder(mContext)
                                .setCancelable(false).setMessage("您需要为本软件添加位置和存储权限！")
                                .setTitle("提示：")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getAppDetailSettingIntent(mContext);

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ToastUtils.showToast(mContext, "请设置权限以保证软件的正常运行！");
                                    }
                                })
                                .create().show();
                        break;
                    }
                }
        }
    }

    /**
     * 跳转到app详情设置界面
     */
    private void getAppDetailSettingIntent(Context context) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, this opens the system app-details screen for this package; older
        // releases use the InstalledAppDetails activity with the package name passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Returns null until the service connection has been made.
     */
    public BluetoothService getBluetoothService() {
        return mBluetoothService;
    }

    @Override
    protected void onDestroy() {
        // Set before the rest of the teardown so any later fragment start returns early.
        isDestory = true;
        super.onDestroy();
        if (mBluetoothService != null) {
            // The device connection is stopped before the service is unbound.
            mBluetoothService.stopConnectDevice();
        }
        if (mBluetoothServiceConnection != null) {
            unbindService(mBluetoothServiceConnection);
        }
        // Clearing these makes the SportsModesInfo observer and the stop popup treat the fragments
        // as absent.
        mWaitStartFragment = null;
        mKrlEcgOnSportFragment = null;
        //设置广播调整主动断开 在运动中退出======>>>>>主动断开监听
        LiveEventBus.get("disconnect_initiative").post(null);
    }

    private WriteCommandToBLE mWriteCommand;
    private Button continue_sport,stop_sport;
    /**
     * 终止运动弹框
     */
    private void showStopSportPopWindon() {
        // Built fresh on each call and kept in a local variable, so it does not replace the
        // settings popup held in popupWindow.
        View view = LayoutInflater.from(mContext).inflate(R.layout.stop_sport_inquiry, null);
        continue_sport= view.findViewById(R.id.continue_sport);
        stop_sport = view.findViewById(R.id.stop_sport);

        final PopupWindow popupWindow2 = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //继续运动
        continue_sport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
            }
        });
        //终止运动
        stop_sport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before either branch so that a later stopQuietEcg call does not open the
                // sport fragment.
                manulStop = true;
                // While a sport is running (App onSport), ending is left to the sport fragment's
                // terminate dialog; otherwise the activity finishes at once.
                if (mKrlEcgOnSportFragment != null&&App.getInstance().onSport) {
                    mKrlEcgOnSportFragment.showTerminateDialog();
                } else {
                    finish();
                }
                popupWindow2.dismiss();
            }
        });
        popupWindow2.setFocusable(true);
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow2.setAnimationStyle(R.style.anim_menu_bottombar);
        view.setFocusableInTouchMode(true);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow2.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
        popupWindow2.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private class KrlServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binders of any other type are ignored, so the progress dialog stays open.
            if (service instanceof BluetoothService.BluetoothServiceBinder) {
                dialog.dismiss();
                BluetoothService.BluetoothServiceBinder serviceBinder = (BluetoothService.BluetoothServiceBinder) service;
                mBluetoothService = serviceBinder.getService();
                // Order matters: connect the device, initialize the prescription, then initView,
                // which may read the service's ECG manager.
                mBluetoothService.startConnectDevice();
                mBluetoothService.getHuierEcgManager().iniPrescription();
                initView();
            }
        }

        /**
         * Left empty, so mBluetoothService keeps its last value after an unexpected disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentActivity(this);
        //在 onResume（）中检查手环是否已经连接，如果没有连接就开启连接服务
        if (HeartBluetoothInfo.device_connected != 1) {
            if (mBluetoothService != null) {
                mBluetoothService.startConnectDevice();
            }
        }

    }


    /**
     * Passes mAddress and CURRENT_STATUS from the launching intent to the fragment, with
     * CURRENT_STATUS defaulting to DISCONNECTED (3). The fragment is added, not replaced, into
     * R.id.content.
     */
    public void startQuietEcg() {
        if (isDestory) {
            return;
        }
        if (mQuiertFragment == null) {
            mQuiertFragment = new EcgSportQuietFragment_wk();
        }
        Intent intent = getIntent();
        String mAddress = intent.getStringExtra("mAddress");
        int CURRENT_STATUS = intent.getIntExtra("CURRENT_STATUS",DISCONNECTED);
        Bundle bundle = new Bundle();
        bundle.putString("mAddress",mAddress);
        bundle.putInt("CURRENT_STATUS",CURRENT_STATUS);
        mQuiertFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_left_out);
        transaction.add(R.id.content, mQuiertFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity state is
        // saved, for example when the service connects while the screen is in the background.
        transaction.commitAllowingStateLoss();
    }

    public void stopQuietEcg() {
        // A manual stop takes precedence, so no sport fragment is shown.
        if (manulStop) {
            return;
        }
        startWarmUpEcg();
    }



    public void startWarmUpEcg() {
        if (isDestory) {
            return;
        }
        // Created once and reused, so the LiveEventBus observer keeps forwarding to the same
        // instance.
        if (mKrlEcgOnSportFragment == null) {
            mKrlEcgOnSportFragment = new KrlEcgOnSportFragment_wk();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_left_out);
        // replace removes whatever is in R.id.content, including the quiet fragment added by
        // startQuietEcg.
        transaction.replace(R.id.content, mKrlEcgOnSportFragment);
        transaction.commitAllowingStateLoss();
    }



    /**
     * Only clears the App-wide onAfterSport flag; no fragment changes happen here.
     */
    public void stopAfterSportEcg() {
        App.getInstance().onAfterSport = false;
    }

    @Override
    public void onBackPressed() {
        // The Back key never finishes the activity directly; ending always goes through the stop
        // popup.
        showStopSportPopWindon();
    }

    @Override
    public void communicate(Object o) {
        // The argument is ignored; each call posts true on the "setMultipleSportsModes" channel.
        LiveEventBus.get("setMultipleSportsModes").post(true);
    }
}
