/*
 * Runs a resting heart-rate measurement over a Bluetooth chest strap. The activity binds
 * BluetoothService, and the start button builds a QuietEcgManager around the service's
 * HuierEcgDataManager, connects the device and starts measuring. The manager's callbacks are
 * posted to messageHandler, which updates the countdown and feeds heart-rate samples. When
 * measuring ends, the handler computes the average, saves it through QuietAvgHrManager, uploads it
 * and opens the record list five seconds later. mBluetoothService arrives asynchronously through
 * KrlServiceConnection, so the start button does nothing until the binding has delivered it.
 */
package com.fennobex.main.quietECG;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.ecgdata.HuierEcgDataManager;
import com.fennobex.comm.ecgemerview.RealEcgSurfaceView;
import com.fennobex.comm.ecgemerview.StaticEcgHRRuler;
import com.fennobex.comm.log.LOG;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.HorizontalDynamicWave;
import com.fennobex.main.monitoringData.monitoringDataDetail.heartRate.EcgQuietRecordListActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.BluetoothService;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceManageActivity;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.model.main.bpMeasure.SpMeasureResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EcgQuietActivity extends RootActivity implements
		HuierEcgDataManager.HuierEcgMeasureListener, QuietEcgManager.QuietEcgMeasureListener {

	/**
	 * Null until the first start; a new instance is built on each start in onStartMeasureClick,
	 * and every handler case that uses it is reached only after that.
	 */
	private QuietEcgManager mQuiretEcgManager;
	private StaticEcgHRRuler mHrView;
	private RealEcgSurfaceView mRealView;
	private TextView tv_lefttime;
	private View view_measureInfo;
	private TextView tv_measureTime;
	private ImageView view_device_status;
	private Button btn_startmeasure;
	private Button btn_bindDevice;
	private HorizontalDynamicWave quiet_measure;
	private Context mContext = this;
	/**
	 * Assigned by KrlServiceConnection once the bind completes and null before that.
	 */
	private BluetoothService mBluetoothService;
	private KrlServiceConnection mBluetoothServiceConnection = new KrlServiceConnection();
	/**
	 * Set right after bindService so that onDestroy unbinds at most once.
	 */
	private boolean mServiceBound = false;
	private ProgressDialog mProgressDialog;

	private int errorTimes;

	/**
	 * Message codes for messageHandler; for MSG_UPDATE_CONNECT_STATUS, arg1 carries the seconds
	 * left.
	 */
	private final int MSG_UPDATE_CONNECT_STATUS = 1;
	private final int MSG_MEASUREFINISH = 3;
	private final int MSG_MEASURERROR = 4;
	private final int MSG_SHOW_REPORT = 2;
	/**
	 * Latches the first onQuietEcgMeasureOk, so a repeated callback cannot post a second finish
	 * message, upload twice or stop the record again.
	 */
	private boolean measureFinis = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stop before any view is set up or the service is bound. onDestroy then finds
		// mServiceBound false and skips the unbind.
		if (HuierPrescriptionManager.needini()) {
			Toast.makeText(this, "请先初始化信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Android requires window features to be requested before setContentView adds content, so
		// this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quiretecg);
		btn_startmeasure = (Button) findViewById(R.id.btn_startmeasure);
		quiet_measure = (HorizontalDynamicWave) findViewById(R.id.quiet_measure);
		tv_lefttime = (TextView) findViewById(R.id.quiet_left_time);
		tv_measureTime = (TextView) findViewById(R.id.quiet_measure_time);
		mHrView = (StaticEcgHRRuler) findViewById(R.id.hr_ruler);
		mRealView = (RealEcgSurfaceView) findViewById(R.id.quiet_real_ecg);

		Intent intent = new Intent(this, BluetoothService.class);
		// BIND_AUTO_CREATE starts the service if needed; the binder is delivered later to
		// KrlServiceConnection.onServiceConnected, not during this call.
		bindService(intent, mBluetoothServiceConnection,
				BIND_AUTO_CREATE);
		mServiceBound = true;
		AppTools.checkAPI(getWindow());

		//动态获取权限
		AppTools.applyPermission(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 is examined; other codes fall through with no action.
		switch (requestCode) {
			case 1:
				for (int i = 0; i < grantResults.length; i++) {
					// The first denied permission shows one non-cancelable dialog and returns, so
					// several denials still produce a single prompt.
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						AlertDialog andialog = new AlertDialog.Builder(mContext)
								.setCancelable(false)
								.setMessage("您需要为本软件添加位置和存储权限！").setTitle("提示：")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										getAppDetailSettingIntent(mContext);
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {

										ToastUtils.showToast(mContext, "请设置权限以保证软件的正常运行！");
									}
								}).create();
						andialog.show();
						return;
					}
				}
				break;
		}
	}

	/**
	 * 跳转至应用的设置进行手动设置
	 */
	private void getAppDetailSettingIntent(Context mContext) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The two branches cover every SDK level: API 9 and above use the app-details settings
		// action with a package URI, and older ones launch the settings InstalledAppDetails
		// component by class name.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService runs only when bindService was called. Unbinding without a
		// connection would throw.
		if (mBluetoothService != null) {
			// Ends the strap connection while the service reference is still held, before the
			// binding is released below.
			mBluetoothService.stopConnectDevice();
		}
		if (mServiceBound) {
			mServiceBound = false;
			unbindService(mBluetoothServiceConnection);
		}
		// Drops pending messages, including the delayed MSG_SHOW_REPORT, so the handler does not
		// update views or open the record list after the activity is gone.
		messageHandler.removeMessages(MSG_UPDATE_CONNECT_STATUS);
		messageHandler.removeMessages(MSG_SHOW_REPORT);
		messageHandler.removeMessages(MSG_MEASUREFINISH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the app-wide current activity each time it returns to the
		// foreground.
		App.getInstance().setCurrentActivity(this);
	}

	class KrlServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the service's own local binder is accepted; any other binder leaves
			// mBluetoothService null and starting stays disabled.
			if (service instanceof BluetoothService.BluetoothServiceBinder) {
				BluetoothService.BluetoothServiceBinder bluetoothServiceBinder = (BluetoothService.BluetoothServiceBinder) service;
				mBluetoothService = bluetoothServiceBinder.getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothService.stopConnectDevice();
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so every case below may touch
	 * views; measurement callbacks reach the UI only through here.
	 */
	final Handler messageHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			LOG.D("安静心率测试--------》》》", msg.toString());
			switch (msg.what) {
				case MSG_UPDATE_CONNECT_STATUS:
					// The first message, from onStartMeasureClick, is empty, so lefttime is 0
					// until the manager reports a real countdown.
					int lefttime = msg.arg1;
					// A heart-rate sample is added only while the strap is connected: one sample
					// per tick, taken from EcgDispInfo.heartrate (passed as both values) and
					// stamped with the current time.
					if (HeartBluetoothInfo.device_connected == 1) {
						tv_lefttime.setText("剩余时间--:" + lefttime + "s");
						mQuiretEcgManager.addNewHr(EcgDispInfo.heartrate, EcgDispInfo.heartrate, System.currentTimeMillis());
					}

					// The start time is refreshed on every tick, whether or not the strap is
					// connected.
					String time = mQuiretEcgManager.getStartTime();
					tv_measureTime.setText(time);
					break;
				// Fires five seconds after the finish message. It closes the dialog, opens the
				// record list with the start time as the "time" extra, clears the queue and
				// finishes.
				case MSG_SHOW_REPORT:
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
					}
					Intent intent = new Intent(EcgQuietActivity.this,
							EcgQuietRecordListActivity.class);
					intent.putExtra("time", mQuiretEcgManager.getStartTime());
					startActivity(intent);
					messageHandler.removeMessages(MSG_MEASUREFINISH);
					messageHandler.removeMessages(MSG_SHOW_REPORT);
					messageHandler.removeMessages(MSG_UPDATE_CONNECT_STATUS);
					finish();
					break;
				case MSG_MEASUREFINISH:
					mRealView.setVisibility(View.GONE);
					btn_startmeasure.setText("测量完成");
					// The average heart rate feeds the target-rate calculation, the ruler, the
					// stored preference and the upload. For example, an average of 62 is sent as
					// the string "62".
					int avghr = mQuiretEcgManager.getAvgSportHr();
					mQuiretEcgManager.calcTargetHr(avghr);
					mHrView.setHeartRate(avghr);
					QuietAvgHrManager.saveAvgHr(avghr);
					LOG.E("安静心率", avghr);
					String pulse = avghr + "";
					sendRequest(pulse);
					// Removes queued countdown ticks so a late tick cannot overwrite the finished
					// state.
					messageHandler.removeMessages(MSG_UPDATE_CONNECT_STATUS);
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
					}
					mProgressDialog = new ProgressDialog(EcgQuietActivity.this);
					mProgressDialog.setMessage("5秒后进入监测列表");
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					// The report step is delayed so the 5-second dialog stays on screen before the
					// list opens.
					messageHandler.sendEmptyMessageDelayed(MSG_SHOW_REPORT,
							5000);
					break;
			}

		}

		;
	};

	public void onBackBtnClick(View v) {
		showQuiteNotice();
	}

	public void onBindDeviceBtnClick(View v) {
		startActivity(new Intent(EcgQuietActivity.this,
				DeviceManageActivity.class));
	}


	public void onStartMeasureClick(View v) {
		// While recording, the button acts as stop and goes through the same confirm dialog as
		// back.
		if (mQuiretEcgManager != null && mQuiretEcgManager.isStartRecord()) {
			showQuiteNotice();
		} else if (mBluetoothService != null) {
			// Listeners are attached before startMeasure so no early callback is lost; if the
			// service is not bound yet, the click is ignored.
			mQuiretEcgManager = new QuietEcgManager(mBluetoothService.getHuierEcgManager());
			mQuiretEcgManager.setMeasureListener(this);
			mQuiretEcgManager.setHuierMeasureListener(this);
			mBluetoothService.startConnectDevice();
			mQuiretEcgManager.startMeasure();
			// An immediate tick shows the start time before the manager's first countdown
			// callback.
			messageHandler.sendEmptyMessage(MSG_UPDATE_CONNECT_STATUS);
			tv_lefttime.setText("正在连接心率带");
			btn_startmeasure.setText("停止测量");
			btn_startmeasure.setTextColor(
					getResources().getColor(R.color.activity_title_bg_krl));
		}
	}

	@Override
	public void onBackPressed() {
		showQuiteNotice();
	}

	/**
	 * 退出测试提示信息
	 */
	private void showQuiteNotice() {
		// One listener serves both buttons, but only the negative button ("确定") acts; the positive
		// button just closes the dialog.
		DialogInterface.OnClickListener onCancleTest = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case AlertDialog.BUTTON_NEGATIVE:
						// A non-null manager implies mBluetoothService was non-null when it was
						// built. The manager stops recording manually, the strap is disconnected,
						// and the record list opens; without a manager the screen simply closes.
						if (mQuiretEcgManager != null) {
							mQuiretEcgManager.stopRecordManul();
							mBluetoothService.stopConnectDevice();
							Intent intent = new Intent(EcgQuietActivity.this,
									EcgQuietRecordListActivity.class);
							startActivity(intent);
							finish();
						} else {
							finish();

						}
						break;
					default:
						break;
				}
			}
		};

		AlertDialog diaog = new AlertDialog.Builder(this).create();
		diaog.setTitle("确定退出");
		diaog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", onCancleTest);
		diaog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", onCancleTest);
		diaog.show();

	}

	@Override
	public void onQuietEcgMeasureOk() {
		if (!measureFinis) {
			measureFinis = true;
			// The finish work runs later on the main thread through the handler; this callback
			// only stops the record and the device connection.
			messageHandler.sendEmptyMessage(MSG_MEASUREFINISH);
			Log.i("tag", "onQuietEcgMeasureOk: ");
			mQuiretEcgManager.stopRecord();
			mBluetoothService.stopConnectDevice();
		}
	}

	@Override
	public void onMesureLeftTimeChange(int leftTime) {
		// Forwards the countdown to the main thread, with arg1 holding the seconds left.
		Message msg = messageHandler.obtainMessage(MSG_UPDATE_CONNECT_STATUS);
		msg.arg1 = leftTime;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onQuietEcgMeasureError() {
	}

	public void sendRequest(final String pularte) {
		// LinkedHashMaps keep the key order. The body is {"mdata":{"HR":[{userCode, env, mdate,
		// dataSource, heartRate}]}} with exactly one record, and it is wrapped by
		// APIUtils.getParams under the method name "well.app.userMonitor.upload".
		Map<String, Object> mapdata = new LinkedHashMap<String, Object>();
		String userCode = new CommonDataSharedPrefes(EcgQuietActivity.this).getUserCode();
		Map<String, Object> HR = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> listLinkedHashMap = new ArrayList<>();
		Map<String, Object> HRMap = new LinkedHashMap<String, Object>();
		HRMap.put("userCode", userCode);
		HRMap.put("env", "11");
		// mdate is the upload moment, not the measurement start time.
		HRMap.put("mdate", DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
		HRMap.put("dataSource", "心率带");
		HRMap.put("heartRate", pularte);
		listLinkedHashMap.add(HRMap);
		HR.put("HR", listLinkedHashMap);
		mapdata.put("mdata", HR);
		Map<String, String> map = APIUtils.getParams(EcgQuietActivity.this, "well.app.userMonitor.upload", mapdata);

		VolleyRequest.postString(EcgQuietActivity.this, UrlConstants.URL_MAIN,
				EcgQuietActivity.this, map, new VolleyInterface(
						EcgQuietActivity.this) {
					@Override
					public void onError(VolleyError arg0) {
						ToastUtils.showToast(EcgQuietActivity.this,
								R.string.error_system);
					}

					@Override
					public void onSuccess(String response) {
						SpMeasureResponse spMeasureResponse;
						// A response that fails to parse shows a format-error toast and returns
						// before isSuccess is read.
						try {
							spMeasureResponse = JSON.parseObject(response,
									SpMeasureResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(EcgQuietActivity.this,
									getResources().getString(
											R.string.data_format_error));
							return;
						}
						if (spMeasureResponse.isSuccess()) {
							Logg.e("上传安静心率值成功：" + pularte);
						} else {
							// The response code "000004" sends the user to log in again; any other
							// failure shows a system-error toast.
							if ("000004".equals(spMeasureResponse
									.getCode())) {
								UserUtils.reLogin(EcgQuietActivity.this);
							} else {
								ToastUtils.showToast(EcgQuietActivity.this,
										R.string.error_system);
							}
						}
					}
				});
	}

}
