/*
 * Runs a Looper thread that serializes start and stop requests for ECG collection through a
 * Handler. A start creates one HeartBluetoothThreadBle on first use and asks it to connect; the
 * static onmonit flag then turns further starts into no-ops until a stop clears it. A stop ends
 * data processing in EcgDataMamager, asks the BLE object to disconnect and resets the flags. The
 * thread must be started so that run() creates the Handler that delivers these requests.
 */
package com.fennobex.comm.blutooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fennobex.comm.ecgdata.EcgDataMamager;
import com.fennobex.comm.log.LOG;

public class HeartBluetoothController extends Thread implements BluetoothInterface {
	private HeartBluetoothThreadBle mBluetoothThreadBle;
	private String TAG = getClass().getName();
	private DeviceManager mDeviceManager = new DeviceManager();;
	private long startutc = 0;

	public static boolean onMonit() {
		return onmonit;
	}

	/**
	 * Static, so the monitoring state is shared by every controller instance and readable through
	 * onMonit().
	 */
	private static boolean onmonit = false;
	private EcgDataMamager mEcgDataManager = EcgDataMamager.getInstance();
	/**
	 * Volatile because the request methods read it from other threads without holding the lock.
	 */
	private volatile Handler mHandler;
	// Set when a connect is requested before run() has created mHandler; guarded by this.
	private boolean mPendingConnect = false;
	
	public EcgDataMamager getEcgDataManager() {
		return mEcgDataManager;
	}

	public String getSportEcgMeasureTime() {
		return mEcgDataManager.getSportMeasureTime();
	}

	public HeartBluetoothThreadBle getmBluetoothThreadBle() {
		return mBluetoothThreadBle;
	}

	private void connectDevice() {
			startConnectDevicetBle();
	}
	
	
	private void startConnectDevicet() {
		Log.i("tag", "startConnectBluetooth2.0: ");
	}
	
	private void startConnectDevicetBle() {
		LOG.D(TAG, "是否正在检测:" + onmonit);
		if (!onmonit) {
			startutc = 0;
			if (mBluetoothThreadBle == null) {
				mBluetoothThreadBle = new HeartBluetoothThreadBle(
						mEcgDataManager, this);
			}
			mBluetoothThreadBle.connectDevice();
			onmonit = true;
		}
	}
	
	/**
	 * 请求开启连接蓝牙
	 */
	public void reqConnectDevicet() {
		LOG.D(TAG, "通知采集数据");
		 // Checking and flagging under the same lock that run() takes after creating mHandler
		 // means a request either sees the Handler or is picked up by run(), and is not lost
		 // between the two.
		 synchronized (this) {
			 if (mHandler == null) {
				 mPendingConnect = true;
				 return;
			 }
		 }
		 mHandler.sendEmptyMessage(MSG_START_CONNECT);
	}

	private synchronized void startDyamnicEcg() {
		startutc = System.currentTimeMillis();
		mEcgDataManager.startDynamicEcg();
	}

	public void stopConnectDevice() {
		Log.i("tag", "stopConnectDevice: 停止采集");
		if (mEcgDataManager != null) {
			mEcgDataManager.stopProcess();
		}
		if (mBluetoothThreadBle != null) {
			mBluetoothThreadBle.reqStopConnect();
		}
		startutc = 0;
		onmonit = false;
	}

	final int MSG_START_CONNECT=1;
	final int MSG_STOP_CONNECT=2;
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case MSG_START_CONNECT:
					// Drops any further queued starts, so a burst of requests leads to a single
					// connect.
					mHandler.removeMessages(MSG_START_CONNECT);
					connectDevice();
					break;
				case MSG_STOP_CONNECT:
					mHandler.removeMessages(MSG_STOP_CONNECT);
					stopConnectDevice();
					break;
				default:
					break;
				}
			}
		};
		synchronized (this) {
			if (mPendingConnect) {
				mPendingConnect = false;
				mHandler.sendEmptyMessage(MSG_START_CONNECT);
			}
		}
		Looper.loop();
	}
	
	/**
	 * 请求停止连接蓝牙
	 */
	public void reqStopConnectDevice() {
		Log.i("tag", "reqStopConnectDevice: 通知停止采集数据");
		mHandler.sendEmptyMessage(MSG_STOP_CONNECT);
	}
    
	@Override
	public void onConnectSucess() {
	}

	@Override
	public void onConnectFailed() {
	}

	@Override
	public void onConnecting() {
	}
}
