/*
 * Runs one sport ECG session. onCreate shows a non-cancelable progress dialog and binds
 * BluetoothService; when the binder arrives, KrlServiceConnection dismisses the dialog, starts the
 * device connection, initialises the prescription and calls initView. initView either resumes an
 * interrupted sport straight into the on-sport fragment or first shows the quiet ECG fragment, and
 * stopQuietEcg later advances to the on-sport fragment unless the user chose to stop, tracked by
 * manulStop. isDestory makes fragment switches requested after destruction return early. The
 * settings button opens a picker for the voice notice interval, and the back key opens the
 * stop-sport popup.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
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

import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.sportecg.TotalSportEcgManager;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.ScrollPickerAdapter;
import com.fennobex.main.quietECG.QuietEcgManager;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.sportecg.SportDIspInfo;

import java.util.ArrayList;
import java.util.List;

public class EcgSportActivity extends RootActivity {
	/**
	 * Set only in onServiceConnected; it stays null until the service is bound, so
	 * getBluetoothService returns null before then.
	 */
	private BluetoothService mBluetoothService;

	private TotalSportEcgManager mTotalSportEcgManager;
	private KrlServiceConnection mBluetoothServiceConnection;
	private QuietEcgManager mQuietEcgManager;

	private EcgWaitStartFragment mWaitStartFragment;

	private EcgSportQuietFragment mQuiertFragment;
	private KrlEcgOnSportFragment mKrlEcgOnSportFragment;

	/**
	 * Set at the start of onDestroy; startQuietEcg and startWarmUpEcg return early once it is
	 * true.
	 */
	private boolean isDestory = false;
	/**
	 * Set when the user taps stop in the stop-sport popup; it keeps stopQuietEcg from moving on to
	 * the on-sport fragment.
	 */
	private boolean manulStop = false;
	
	private Button continue_sport,stop_sport;
	private PopupWindow popupWindow;
	private Context mContext = this;
	private CircleProgressbar4Dialog dialog;
	private Button confirm;
	// 语音通知间隔时间，默认5分钟。
	private TextView voice_time;
	private LinearLayout select;
	private ConstraintLayout selected;
	private CoverFlowForTimeSet coverFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sportecg_krl);
		super.onCreate(savedInstanceState);
		App.getInstance().setCurrentActivity(this);
		App.getInstance().ini();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		App.setContext(getApplicationContext());

		nvSetTitle("运动");
		ImageView mIv_set_list = (ImageView) nvGetRightButton();
		nvShowRightButton(true);
		mIv_set_list.setImageResource(R.mipmap.ecg_set);
		mIv_set_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//初始化弹出windon的布局
				showPopWindon();
			}
		});
		// The dialog cannot be cancelled, so it covers the screen until onServiceConnected
		// dismisses it.
		dialog = CircleProgressbar4Dialog.getInstance("正在开启蓝牙连接服务");
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(),"");
		mBluetoothServiceConnection = new KrlServiceConnection();
		Intent intent = new Intent(this, BluetoothService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the rest of the setup
		// continues in KrlServiceConnection once the binder is delivered.
		bindService(intent, mBluetoothServiceConnection, BIND_AUTO_CREATE);
		AppTools.checkAPI(getWindow());
		/**
		 * 确认动态权限
		 */
		AppTools.applyPermission(EcgSportActivity.this);
	}

	private void initView(){
		// The continueLastSport flag in the AppCrash preferences picks the path: true skips the
		// quiet ECG and goes straight to the on-sport fragment after reloading the last record's
		// start time.
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
		boolean continueLastSport = preferences.getBoolean("continueLastSport", false);
		if (continueLastSport) { // 上次异常退出。
			loadingLastSportData();// 获取上次运动的信息重构心心电数据曲线。
			startWarmUpEcg(); // 不启动静态心电。
		} else {
			startQuietEcg(); // 启动静态心电。
		}
	}

	private void loadingLastSportData() { // 获取上次运动的信息重构心心电数据曲线。
		String startTime = SportDIspInfo.startTime;
		// Only reached from initView, which runs from onServiceConnected, so the bound service is
		// already set here.
		getBluetoothService().getHuierEcgManager().setMeasureTime(startTime);
	}

	private void showPopWindon(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.ecg_sport_voice_set, null);
		select = (LinearLayout) view.findViewById(R.id.ecg_voice_select);
		selected = (ConstraintLayout) view.findViewById(R.id.ecg_voice_selected);
		confirm = (Button) view.findViewById(R.id.confirm);
		//coverflow  本地的时间数组
		coverFlow = (CoverFlowForTimeSet) view.findViewById(R.id.voice_time);
		voice_time = (TextView) view.findViewById(R.id.voice_time_selected);
		// Picker entries are interval minutes; their list positions 0 to 3 are what the switch
		// below maps the saved value to.
		List<String> list = new ArrayList<>();
		list.add("1");
		list.add("2");
		list.add("5");
		list.add("10");
		ScrollPickerAdapter adapter = new ScrollPickerAdapter(list, mContext);
		coverFlow.setAdapter(adapter);
		//回显通知时间间隔
		int showTime = HuierPrescriptionManager.getEcgNoticeSpaceMinutes();
		voice_time.setText(showTime+"");
		// Position 2, the 5-minute entry, is kept for any saved value not in the list, while the
		// text view still shows the raw saved number; e.g. 10 selects position 3, 7 stays at
		// position 2.
		int time = 2;
		switch (showTime){
			case 1:
				time = 0;
				break;
			case 2:
				time = 1;
				break;
			case 5:
				time = 2;
				break;
			case 10:
				time = 3;
				break;
			default:
				break;
		}
		coverFlow.setSelection(time);
		voice_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//出现滚轮选择器，消失文字显示的框
				select.setVisibility(View.VISIBLE);
				selected.setVisibility(View.GONE);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存选择的通知消息間隔时间
				if (select.getVisibility() == View.VISIBLE){
					TextView selectTime = (TextView) coverFlow.getSelectedView();
					int time = Integer.valueOf(selectTime.getText().toString());
					HuierPrescriptionManager.saveEcgNoticeSpaceMinutes(time);
					HuierPrescriptionManager.saveMeasureNoticeSpaceMinutes(time);
				}
				popupWindow.dismiss();
			}
		});
		//设置popWindow
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置popWindow的焦点，要加在之前
		popupWindow.setFocusable(true);
		//设置popWindon外可点击，需要实例化一个空的colorDrawable()
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		//设置popWindon进入的动画
		popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		//此view要有焦点
		view.setFocusableInTouchMode(true);
		//背景变暗
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The window is dimmed to half opacity while the popup is open; dismissal by any route
		// restores full opacity through the dismiss listener below.
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);
		//注册物理返回键
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the back key after closing the popup; other keys pass
				// on.
				if (keyCode == KeyEvent.KEYCODE_BACK){
					popupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		//让背景重新变亮
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Stops at the first denied permission and shows a single dialog: Yes opens the app's
		// system settings page, No only shows a toast; nothing is shown when all are granted or
		// for other request codes.
		if (requestCode == 1){
			for (int i = 0; i < grantResults.length; i++){
				if (grantResults[i] == PackageManager.PERMISSION_DENIED){
					new AlertDialog.Builder(mContext)
							.setCancelable(false)
							.setMessage("您需要为本软件添加位置和存储权限！")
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
									ToastUtils.showToast(mContext,"请设置权限以保证软件的正常运行！");
								}
							}).create().show();
                    return;
				}
			}
		}
	}

	private void getAppDetailSettingIntent(Context context){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The else-if covers every level not matched above, so one of the two intents is always
		// built: API 9 and later use the application details settings action with a package URI,
		// older levels open the settings app's details screen by class name.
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
	@Override
	protected void onDestroy() {
		// Set before teardown so fragment switches requested from pending callbacks are ignored.
		isDestory = true;
		super.onDestroy();
		// The device connection is stopped before unbinding; mBluetoothService is non-null only if
		// the binder arrived.
		if (mBluetoothService != null) {
			mBluetoothService.stopConnectDevice();
		}
		if (mBluetoothServiceConnection != null) {
			unbindService(mBluetoothServiceConnection);
		}
		mWaitStartFragment = null;
		mKrlEcgOnSportFragment = null;
	}

	public BluetoothService getBluetoothService() {
		return mBluetoothService;
	}
	private class KrlServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only this service's binder type is accepted; for any other binder the dialog stays
			// up and nothing starts.
			if (service instanceof BluetoothService.BluetoothServiceBinder) {
				dialog.dismiss();
				BluetoothService.BluetoothServiceBinder bluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
				mBluetoothService = bluetoothServiceBinder.getService();
				mBluetoothService.startConnectDevice();
				mBluetoothService.getHuierEcgManager().iniPrescription();
				initView();
			}
		}

		/**
		 * Disconnect is not handled, so mBluetoothService keeps its last reference.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private void showStopSportPopWindon() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.stop_sport_inquiry, null);
		continue_sport = (Button) view.findViewById(R.id.continue_sport);
		stop_sport = (Button) view.findViewById(R.id.stop_sport);
		final PopupWindow stopPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		continue_sport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPopupWindow.dismiss();
			}
		});
		stop_sport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked first so that a later stopQuietEcg will not start the on-sport fragment;
				// during an active sport with the on-sport fragment created, ending goes through
				// its terminate dialog, otherwise the activity finishes at once.
				manulStop = true;
				if (mKrlEcgOnSportFragment != null && App.getInstance().onSport == true) {
					mKrlEcgOnSportFragment.showTerminateDialog();
				} else {
					EcgSportActivity.this.finish();
				}
				stopPopupWindow.dismiss();
			}
		});
		//设置popWindow的焦点，要加在之前
		stopPopupWindow.setFocusable(true);
		//设置popWindon外可点击，需要实例化一个空的colorDrawable()
		stopPopupWindow.setOutsideTouchable(true);
		stopPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		//设置popWindon进入的动画
		stopPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		//此view要有焦点
		view.setFocusableInTouchMode(true);
		//背景变暗
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);
		//注册物理返回键
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					stopPopupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		//让背景重新变亮
		stopPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		stopPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.getInstance().setCurrentActivity(this);
		// Reconnects on each resume while the device is not reported connected (flag other than
		// 1); before the service is bound there is nothing to call, and the connection callback
		// starts the link instead.
		if (HeartBluetoothInfo.device_connected != 1) { // 通过服务启动蓝牙。
			if (mBluetoothService != null) {
				mBluetoothService.startConnectDevice();
			}
		}
	}

	public void startQuietEcg() {
		if (isDestory) {
			return;
		}
		// Each fragment is created once and reused on later switches.
		if (mQuiertFragment == null) {
			mQuiertFragment = new EcgSportQuietFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.push_left_in,
				R.animator.push_left_out);
		// The quiet fragment is added to the container; startWarmUpEcg later uses replace, which
		// removes it.
		transaction.add(R.id.content, mQuiertFragment);
		// commitAllowingStateLoss lets the switch run even after the activity state has been
		// saved, at the cost of the transaction not being kept in that saved state.
		transaction.commitAllowingStateLoss();
	}
	public void stopQuietEcg() {
		// Moves on to the on-sport fragment only when the user did not stop manually.
		if (!manulStop) {
			startWarmUpEcg();
		}
	}

	public void startWarmUpEcg() {
		if (isDestory) {
			return;
		}
		if (mKrlEcgOnSportFragment == null) {
			mKrlEcgOnSportFragment = new KrlEcgOnSportFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.push_left_in,
				R.animator.push_left_out);

		transaction.replace(R.id.content, mKrlEcgOnSportFragment);
		transaction.commitAllowingStateLoss();
	}
	
	public void stopAfterSportEcg() {
		// Only clears the global after-sport flag; no fragment or service is touched.
		App.getInstance().onAfterSport = false;
	}
	
	@Override
	public void onBackPressed() {
		// The back key never finishes the activity directly; it always asks through the stop-sport
		// popup.
		showStopSportPopWindon();
	}
}
