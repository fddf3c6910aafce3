/*
 * Base activity for screens that talk to a BLE body-fat scale through two bound services. onCreate
 * registers two broadcast receivers on the application context. The common receiver turns
 * connection, service-discovery, bond and error broadcasts into overridable hook methods.
 * setBluetoothDevice binds BLEService, whose connection builds a subclass-supplied
 * AbsDeviceControl and connects the stored device. onDeviceSelected starts and binds WBYService,
 * whose connection stores the typed binder, copies its history list into recordlist and calls
 * onServiceBound. onDestroy unregisters both receivers, stops the started service and unbinds both
 * connections.
 */
package com.fennobex.main.bfMeasure.bleprofile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.main.bfMeasure.impl.OnBodyFatDataListener;
import com.fennobex.main.bfMeasure.impl.OnDeviceSelectedListener;
import com.fennobex.main.bfMeasure.utils.L;
import com.fennobex.main.bfMeasure.wby.WBYService;
import com.fennobex.model.main.bfMeasure.BodyFatData;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BleProfileServiceReadyActivity<E extends BleProfileService.LocalBinder>extends
		RootActivity implements OnBodyFatDataListener, OnDeviceSelectedListener{
	/**
	 * Binder from the WBYService connection, or null while unbound; onConnectClicked uses its
	 * null-ness to choose between scanning and disconnecting.
	 */
	private E mService; 
	/**
	 * Set true by either service connection and cleared on disconnect; unBindBleService checks it
	 * together with binder and bleService.
	 */
	private boolean flag;
	private BluetoothDevice mBluetoothDevice;
	private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.icare.itmp.BROADCAST_CONNECTION_STATE".equals(action)) {
				// A missing extra defaults to 0, so it is handled as a disconnect; states other
				// than -1, 0 and 1 are ignored.
				int state = intent.getIntExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 0);
				switch (state) {
				case -1:
					onLinklossOccur();
					break;
				case 0:
					onDeviceDisconnected(); // 断开连接
					break;
				case 1:
					onDeviceConnected(); // 已连接
					break;
				}
			} else if ("com.icare.itmp.BROADCAST_SERVICES_DISCOVERED".equals(action)) {
				// Without the primary flag the device is reported unsupported; with it, the
				// secondary flag is passed on as optionalServicesFound.
				boolean primaryService = intent.getBooleanExtra(
						"com.icare.itmp.EXTRA_SERVICE_PRIMARY", false);
				boolean secondaryService = intent.getBooleanExtra(
						"com.icare.itmp.EXTRA_SERVICE_SECONDARY", false);
				if (primaryService) {
					onServicesDiscovered(secondaryService);
				} else
					onDeviceNotSupported();
			} else if ("com.icare.itmp.BROADCAST_BOND_STATE".equals(action)) {
				// A missing extra defaults to BOND_NONE, which triggers no callback.
				int bondState = intent.getIntExtra("com.icare.itmp.EXTRA_BOND_STATE", BluetoothDevice.BOND_NONE);

				switch (bondState) {
				case BluetoothDevice.BOND_BONDING: // 正在和终端创建绑定关系
					onBondingRequired();
					break;
				case BluetoothDevice.BOND_BONDED: // 已和终端绑定
					onBonded();
					break;
				case BluetoothDevice.BOND_NONE:
				}
			} else if ("com.icare.itmp.BROADCAST_ERROR".equals(action)) {
				String message = intent.getStringExtra("com.icare.itmp.EXTRA_ERROR_MESSAGE");
				int errorCode = intent.getIntExtra("com.icare.itmp.EXTRA_ERROR_CODE", 0);
				onError(message, errorCode);
			}
		}
	};

	protected abstract void onServiceBound(E binder);
	protected abstract void onServiceUnbound();
	protected abstract UUID getServiceUuid();
	public abstract BroadcastReceiver getReceiver();
	protected abstract void startScan2();
	protected abstract void prepareScan();
	public abstract void onServicesDiscovered(boolean optionalServicesFound);
	/**
	 * Replaced by the WBYService history list each time that service binds.
	 */
	public ArrayList<BodyFatData> recordlist = new ArrayList<>();

	public ArrayList<BodyFatData> getRecordlist() {
		return recordlist;
	}
	public void setRecordlist(ArrayList<BodyFatData> recordlist) {
		this.recordlist = recordlist;
	}

	/**
	 * Actions for the subclass receiver returned by getReceiver, registered alongside the common
	 * receiver in onCreate.
	 */
	public static IntentFilter getGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_READ_CHARACTERISTIC");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_SYSTEMID");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_WEIGHT_DATA");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_WRITE_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_XUEYA_DATA");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_XUETANG_DATA");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_BRA_DATA");
		intentFilter.addAction("com.example.bluetooth.le.BRA_GET_ALARM");
		intentFilter.addAction("com.example.bluetooth.le.BRA_SET_ALARM");
		intentFilter.addAction("com.example.bluetooth.le.BRA_CHANGE_SLEEP");
		return intentFilter;
	}

	/**
	 * The device must be stored before binding, because conn's onServiceConnected reads
	 * mBluetoothDevice to connect.
	 */
	public void setBluetoothDevice(BluetoothDevice device) {
		mBluetoothDevice = device;
		bindBleService();
	}
	public void bindBleService(){
		Intent intent = new Intent(this, BLEService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules closing, so the steps below still run on devices without BLE.
		ensureBLESupported();
		if (!isBluetoothEnabled()) {
			requestBluetoothEnable();
		}
		initState();
		// getReceiver is called again in onDestroy, so it must return the same instance each time
		// for the unregister to match.
		getApplication().registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
		getApplication().registerReceiver(getReceiver(), getGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("tag", "onDestroy: bleReadyActivity");
		// unregisterReceiver and unbindService throw IllegalArgumentException when nothing is
		// registered or bound; the catch swallows it, and any such throw skips the remaining
		// steps.
		try{			
			getApplication().unregisterReceiver(mCommonBroadcastReceiver);
			getApplication().unregisterReceiver(getReceiver());
			if (serviceIntent != null) {
				stopService(serviceIntent);
			}
			unBindBleService();
			mService = null;
			onServiceUnbound();
		}catch(IllegalArgumentException e){}
	}
	/**
	 * Unbinds the connections that are bound: the WBYService one (binder set) and the BLEService one.
	 */
	public void unBindBleService(){
		// A non-null binder means mServiceConnection is bound, and a non-null bleService means
		// conn is bound; each is unbound only in that case.
		if (flag || binder != null || bleService != null) {
			if (binder != null) {
				unbindService(mServiceConnection);
				binder = null;
			}
			if (bleService != null) {
				unbindService(conn);
				bleService = null;
			}
			flag = false;
		}
	}
	/**
	 * The four actions dispatched by mCommonBroadcastReceiver.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.icare.itmp.BROADCAST_CONNECTION_STATE");
		intentFilter.addAction("com.icare.itmp.BROADCAST_SERVICES_DISCOVERED");
		intentFilter.addAction("com.icare.itmp.BROADCAST_BOND_STATE");
		intentFilter.addAction("com.icare.itmp.BROADCAST_ERROR");
		return intentFilter;
	}
	protected BleProfileService.LocalBinder getLocalBinder() {
		return mService;
	}
	protected void initState() {

	}
	
	protected void onResume() {
		super.onResume();
		// Each resume disconnects a binder that is already bound.
		if (mService != null)
			mService.disconnect();
	}
	public void onConnectClicked(final View view) {
		L.i("Suzy", "BleProfileServiceReadyActivity.onConnectClicked");
		// prepareScan runs before the choice; with no bound binder a scan starts, otherwise the
		// current link is dropped.
		if (isBluetoothEnabled()) {
			prepareScan();
			if (mService == null) { 
				startScan2();
				showDeviceScanningDialog(getServiceUuid(), shouldReconnect());
			} else {
				mService.disconnect();
			}
		} else
			requestBluetoothEnable();
	}
	public void onSendTime(final View view) {
		if (isBluetoothEnabled()) {
			// Assumes the bound binder is a WBYBinder; while unbound this is null and nothing is
			// sent.
			final WBYService.WBYBinder binder = (WBYService.WBYBinder) getLocalBinder();
			if (binder != null) {
				binder.sendTime();
			}
		} else
			requestBluetoothEnable();
	}

	@Override
	public void onDeviceSelected(BluetoothDevice device, String name) {
		// Kept in a field so onDestroy can stop the service; it is started as well as bound, so it
		// is not destroyed merely by unbinding.
		serviceIntent = new Intent(this, WBYService.class);
		serviceIntent.putExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS",
				device.getAddress());
		startService(serviceIntent);
		bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDialogCanceled() {
	}

	public void onDeviceConnected() {
	}

	public void onDeviceDisconnected() {
		L.i("Suzy", "onDeviceDisconnected");
	}

	public void onLinklossOccur() {
	}

	public void onBondingRequired() {
	}

	public void onBonded() {
	}

	public void onDeviceNotSupported() {
	}

	/**
	 * Shows the message with its code, for example "timeout (133)", then runs the disconnect hook.
	 */
	public void onError(String message, int errorCode) {
		showToast(message + " (" + errorCode + ")");
		onDeviceDisconnected();
	}

	protected void showToast(final String message) {
		// Posts to the UI thread so callers on other threads can show a toast.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BleProfileServiceReadyActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	protected boolean shouldReconnect() {
		return false;
	}

	private void showDeviceScanningDialog(UUID filter, boolean reconnectOnDisconnect) {
	}

	private void ensureBLESupported() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	protected boolean isBluetoothEnabled() {
		final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter adapter = manager.getAdapter();
		// False both when the device has no adapter and when Bluetooth is switched off.
		return adapter != null && adapter.isEnabled();
	}
	protected void requestBluetoothEnable() {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Request code 2; the enable dialog's result arrives in onActivityResult.
		startActivityForResult(enableIntent, 2);
	}

	protected AbsDeviceControl control;
	public ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Records the BLEService binding so unBindBleService will release it.
			flag = true;
			BLEService.MyBinder mybinder = (BLEService.MyBinder) service;
			bleService = mybinder.getService();
			// The subclass creates the control for this service, and connecting starts at once
			// with the device given to setBluetoothDevice.
			control = getControl(bleService);			
			control.connectDevice(mBluetoothDevice);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			flag = false;
			bleService = null;
		}
	};
	public abstract AbsDeviceControl getControl(BLEService bleService);

	// 对于体脂数据
	private WBYService.WBYBinder binder = null;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			flag = true;
			binder = (WBYService.WBYBinder) service;
			// The history list is taken from the binder before onServiceBound runs, so subclasses
			// see it already filled.
			recordlist = binder.getHistoryList();
			setRecordlist(recordlist);
			// Unchecked cast: E must match the binder type WBYService returns, or subclasses fail
			// when they use it.
			mService = (E) service;
			onServiceBound(mService);
			// Covers binding to a service that is already connected, where no connection broadcast
			// would follow.
			if (((BleProfileService.LocalBinder) service).isConnected())
				onDeviceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			flag = false;
			mService = null;
			onServiceUnbound();
		}
	};
	private Intent serviceIntent;
	private BLEService bleService;
}
