/*
 * Manages the BLE link to the ECG device through BleManager and feeds its notifications into
 * EcgDataMamager. connectDevice powers the adapter on if needed, closes any existing GATT
 * connection, reads the saved device address and connects to it. On success, services are
 * discovered, and then notifications are enabled on the heart rate characteristic on the UI
 * thread. Each notification's bytes go to putData. Connection state is published through the
 * static HeartBluetoothInfo.device_connected. reqStopConnect unsubscribes and closes the GATT
 * connection.
 */
package com.fennobex.comm.blutooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.fennobex.comm.ecgdata.EcgDataMamager;
import com.fennobex.comm.fastble.BleManager;
import com.fennobex.comm.fastble.conn.BleCharacterCallback;
import com.fennobex.comm.fastble.conn.BleGattCallback;
import com.fennobex.comm.fastble.exception.BleException;
import com.fennobex.comm.tts.TTSFactory;
import com.fennobex.comm.utils.App;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;

@SuppressLint("NewApi")
public class HeartBluetoothThreadBle {

	//hr
	public static final String SERVICEUUID = "0000180d-0000-1000-8000-00805f9b34fb";
	/**
	 * Together with SERVICEUUID these are the full 128-bit forms of the standard Heart Rate
	 * service (0x180D) and its Heart Rate Measurement characteristic (0x2A37).
	 */
	public static final String CHARACTERUUID = "00002a37-0000-1000-8000-00805f9b34fb";
	
	public static final String ACTION_ECG_DEVICE_CONNECT_SUCESS="ACTION_ECG_DEVICE_CONNECT_SUCESS";
	public static final String ACTION_ECG_DEVICE_CONNECT_FAILED="ACTION_ECG_DEVICE_CONNECT_FAILED";

	private BluetoothGattService mBlueotothGattService;
	/**
	 * Values written to HeartBluetoothInfo.device_connected; the GATT callbacks write the literals
	 * 1 and 2, which match CONNECTSUCESS and CONNECTSTOP.
	 */
	public static final byte BLUETOOTHSTATE_CONNECTSUCESS = 1;
	public static final byte BLUETOOTHSTATE_CONNECTSTOP = 2;
	public static final byte BLUETOOTHSTATE_CONNECTING = 3;
	public static final byte MODEL_HEART = 0;
	public static final byte MODEL_BLOOD = 1;
	public static final byte MODEL_REGISTER = 2;

	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private String TAG = "heartble:" + getClass().getName();
	byte[] requestFrame = { (byte) 0xff, (byte) 0xff, 0x14, 0x00 };

	private EcgDataMamager mEcgDataManager;
	DeviceManager deviceManager = new DeviceManager();
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private boolean reqConnect = false;
	private boolean connectSucess = false;

	public HeartBluetoothThreadBle(EcgDataMamager ecgDataManager,
			HeartBluetoothController controller) {
		mEcgDataManager = ecgDataManager;
		// The controller argument is not kept; BleManager is built with the application context.
		bleManager=new BleManager(App.getInstance().getContext());
	}

	private BleManager bleManager;
	private BroadcastReceiver mAdapterOnReceiver;
	
	public BleManager getBleManager() {
		return bleManager;
	}

	
	/**
	 * 连接蓝牙
	 */
	@SuppressLint("NewApi")
	public synchronized void connectDevice() {
		Log.e(TAG,"连接蓝牙 BLE.....");
		// enable() only requests power-on; the connect is issued once the adapter reports STATE_ON.
		// Connects asked for while it is still off wait on the one receiver already registered.
		if (!bluetoothAdapter.isEnabled()) {
			if (mAdapterOnReceiver == null) {
				mAdapterOnReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// With ERROR as the default, an intent lacking the extra never matches
						// STATE_ON, and intermediate states such as turning on leave the receiver
						// registered.
						if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
							// Unregistering and clearing the field before calling connectDevice
							// again lets the repeated call, now with the adapter on, go on to
							// connect, and lets a later power-off register a fresh receiver.
							App.getInstance().getContext().unregisterReceiver(this);
							mAdapterOnReceiver = null;
							connectDevice();
						}
					}
				};
				App.getInstance().getContext().registerReceiver(mAdapterOnReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			}
			bluetoothAdapter.enable();
			return;
		}

		bleManager.enableBluetooth();
		// Closing an existing GATT connection first makes the new attempt start from a fresh
		// connection.
		if(bleManager.isConnectingOrConnected()){
			bleManager.closeBluetoothGatt();
			}
		
		// Marked as connecting before the asynchronous connect; the callbacks below later
		// overwrite this with success or stopped.
		HeartBluetoothInfo.device_connected = BLUETOOTHSTATE_CONNECTING;
		mDeviceAddr=new DeviceManager().readBluetoothDevice(DeviceManager.Device_Ecg_Addr);
		// getRemoteDevice throws IllegalArgumentException if no valid address has been saved under
		// Device_Ecg_Addr.
		connectSpecialDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDeviceAddr));
	}
	
	private String mDeviceAddr;
	private void connectSpecialDevice(BluetoothDevice device){
		bleManager.connectDevice(device,true,new BleGattCallback() {
			@Override
			public void onNotFoundDevice() {
				Toast.makeText(App.getInstance().getContext(), "没有可用设备，请检查设备是否已被占用", Toast.LENGTH_LONG).show();
		  	}
			@Override
			public void onConnectSuccess(BluetoothGatt gatt, int status) {
				// Services must be discovered before notifications can be enabled; discovery
				// reports back through onServicesDiscovered.
				gatt.discoverServices();
				Log.i("tag", "onConnectSuccess: ");
				connectSucess = true;
				HeartBluetoothInfo.device_connected = 1;
			}
			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {		
				Log.i("tag", "onServicesDiscovered: ");
				// Enabling notifications is posted to the current activity's UI thread rather than
				// run on the GATT callback thread.
				App.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startNotify(SERVICEUUID, CHARACTERUUID);

					}
				});
			}
			@Override
			public void onConnectFailure(BleException exception) {
				bleManager.handleException(exception);
				Log.i("tag", "onConnectFailure: 关闭连接");
				TTSFactory.reqSpeak("设备已断开", App.getInstance().getCurrentActivity());
				// 2 is BLUETOOTHSTATE_CONNECTSTOP.
				HeartBluetoothInfo.device_connected = 2;
			}
		});
	}
	
	/**
	 * Scans for a device by name instead of using the saved address; unlike connectSpecialDevice,
	 * it leaves device_connected unchanged and enables notifications directly on the callback
	 * thread.
	 */
	private boolean connectNameDevice(String name){
		return bleManager.scanNameAndConnect(name,10000,false,new BleGattCallback() {
			@Override
			public void onNotFoundDevice() {
				Toast.makeText(App.getInstance().getContext(), "没有可用设备，请检查设备是否已被占用", Toast.LENGTH_LONG).show();
				Log.i("tag", "onNotFoundDevice: ");
		  	}
			@Override
			public void onConnectSuccess(BluetoothGatt gatt, int status) {
				gatt.discoverServices();
				Log.i("tag", "onConnectSuccess: ");
				connectSucess = true;
			}
			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				startNotify("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
			}
			@Override
			public void onConnectFailure(BleException exception) {
				bleManager.handleException(exception);
			}
		});
	}

	public boolean startNotify(String serviceUUID, String characterUUID) {
		Log.i("tag", "startNotify: ");
		return bleManager.notify(serviceUUID, characterUUID, new BleCharacterCallback() {
					@Override
					public void onSuccess(
							BluetoothGattCharacteristic characteristic) {
						Log.d(TAG, "notify success： \n" + "");
						// The characteristic's whole raw value is passed on together with its
						// length, with no parsing here.
						byte[] data = characteristic.getValue();
						mEcgDataManager.putData(data, data.length);
					}

					@Override
					public void onFailure(BleException exception) {
						bleManager.handleException(exception);
					}
				});
	}

	/**
	 * 关闭通讯
	 */
	@SuppressLint("NewApi")
	private void stopConnect() {
		if (bleManager != null) {
			Log.i("tag", "stopConnect: 关闭蓝牙.....");
			// Removes the listener first, then disables notification, then closes GATT, so that no
			// further data reaches putData once the connection is closed.
			stopListen(CHARACTERUUID);
			bleManager.stopNotify(SERVICEUUID,CHARACTERUUID);

			if (bleManager != null) {
				bleManager.closeBluetoothGatt();
			}

			// Cleared so that later code does not treat the closed link as connected.
			connectSucess = false;
		}
	}

	private void stopListen(String characterUUID) {
		Log.i(TAG, "stopListen");
		bleManager.stopListenCharacterCallback(characterUUID);
	}

	public void reqStopConnect() {
		reqConnect = false;
		Log.i("tag", "reqStopConnect: ");
		stopConnect();
	}
}
