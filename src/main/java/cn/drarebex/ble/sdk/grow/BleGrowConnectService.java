/*
 * Runs an Android bound service that links one Bluetooth LE scale to the app over GATT, relays
 * every GATT event as an in-package broadcast, and handles those broadcasts in its own receiver.
 * After connect(), the callback reports connection and starts service discovery. Discovery then
 * enables notifications, picks the write characteristic and starts the date-sync command. Incoming
 * notifications are turned into hyphen-separated hex strings, which the receiver parses into
 * command acknowledgements or GrowMeasure objects and rebroadcasts. Each outgoing command repeats
 * on a 200 ms handler loop until its acknowledgement flag is set, and a shared 500 ms send gap
 * plus the mBusy flag space out the writes.
 */
package cn.drarebex.ble.sdk.grow;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cn.drarebex.ble.sdk.BluetoothBuffer;
import cn.drarebex.ble.sdk.GrowMeasure;
import cn.drarebex.ble.sdk.LOG;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves one device connection at a time, because mBluetoothGatt holds a single GATT
 * client and connect() closes any earlier one before creating a new one.
 */
public class BleGrowConnectService extends Service {

    /**
     * Set by initialize(), and read by the static getters below, which dereference it and so need
     * initialize() to have run first.
     */
    private static BleGrowConnectService mThis = null;
    /**
     * Acknowledgement flags, one per command. Each send clears its flag, and a notification whose
     * second byte matches the command sets it, which ends that command's retry loop.
     */
    private boolean mAddUser = false;
    private boolean mDeleUser = false;
    private boolean mSeleUser = false;
    private boolean mDeepSys = false;
    private boolean mShallowSys = false;
    private boolean mSynchronizeDate = false;
    /**
     * Each command has its own handler so that restarting one command's retry loop cancels only
     * that command's pending runnable. They are created in onBind, so the command methods must not
     * be called before binding.
     */
    private Handler mAddUserHandler;
    private Handler mDeleUserHandler;
    private Handler mSeleUserHandler;
    private Handler mDeepSysHandler;
    private Handler mShallowSysHandler;
    private Handler mSynchronizeDateHandler;
    /**
     * The characteristic all commands are written to, chosen during service discovery. While it is
     * null, every command method skips both the send and the retry.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Time of the last accepted send attempt, shared by all six commands, so a send of one command
     * also holds back the others for SendTimePeriod.
     */
    private long sendTime;
    private boolean mConnect = false;
    /**
     * Random per service instance and attached to every GATT broadcast. The receiver drops intents
     * whose token differs, so it acts only on events raised by this instance.
     */
    private final String mBroadcastToken = UUID.randomUUID().toString();

    private static final String TAG = "BleGrowConnectService";

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * True while a read, write or descriptor write is outstanding. checkGatt refuses new GATT
     * operations until a callback or any broadcast helper clears it.
     */
    private volatile boolean mBusy = false;
    /**
     * Minimum gap in milliseconds between command writes. A send happens only when strictly more
     * than 500 ms have passed since sendTime.
     */
    private final long SendTimePeriod = 500;

    private final static String ACTION_GATT_CONNECTED = "cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_NOTIFY = "cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY";
    private final static String ACTION_DATA_READ = "cn.drarebex.ble.sdk.ACTION_DATA_READ";
    private final static String ACTION_DATA_WRITE = "cn.drarebex.ble.sdk.ACTION_DATA_WRITE";
    private final static String EXTRA_STATUS = "cn.drarebex.ble.sdk.EXTRA_STATUS";
    private final static String EXTRA_DATA = "cn.drarebex.ble.sdk.EXTRA_DATA";
    private final static String EXTRA_ADDRESS = "cn.drarebex.ble.sdk.EXTRA_ADDRESS";
    private final static String EXTRA_TOKEN = "cn.drarebex.ble.sdk.EXTRA_TOKEN";
    private final static String ACTION_Display_DATA = "cn.drarebex.ble.sdk.ACTION_Display_DATA";
    private final static String Display_DATA = "cn.drarebex.ble.sdk.Display_DATA";
    private final static String ACTION_Measure_DATA = "cn.drarebex.ble.sdk.ACTION_Measure_DATA";
    private final static String Measure_DATA = "cn.drarebex.ble.sdk.Measure_DATA";

    /**
     * Full 128-bit UUID strings compared with the lower-case output of UUID.toString(), so they
     * must stay in lower case to match.
     */
    private final static String Appfff0 = "0000fff0-0000-1000-8000-00805f9b34fb";
    private final static String Appfff1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final static String Appfff2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    private final static String Appffb0 = "0000ffb0-0000-1000-8000-00805f9b34fb";
    private final static String Appffb2 = "0000ffb2-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Client Characteristic Configuration descriptor, whose value switches notifications
     * on or off.
     */
    private final static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // Implements callback methods for GATT events that the app cares about. For example,
    // connection change and services discovered.
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
	// status 133 : current disconnect or connect Aborted
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	    // close() sets mBluetoothGatt to null, so callbacks that arrive after a close are ignored
	    // here.
	    if (mBluetoothGatt == null) {
		LOG.logE(TAG, "mBluetoothGatt not created!");
		return;
	    }

	    BluetoothDevice device = gatt.getDevice();
	    String address = device.getAddress();
	    LOG.logD(TAG, "onConnectionStateChange (" + address + ") " + newState + " status: " + status);

	    try {
		// The cases are the Android values STATE_DISCONNECTED (0) and STATE_CONNECTED (2). Other
		// states, such as connecting, are only logged.
		switch (newState) {
		case 0:
		    // disconnect() runs before close() because close() nulls mBluetoothGatt, after which
		    // disconnect() would only log and return.
		    disconnect();
		    close();
		    broadcastUpdate(ACTION_GATT_DISCONNECTED, address, status);
		    break;
		case 2:
		    // A connected state that reports status 133 is handled exactly like a disconnect: the
		    // client is released and listeners get ACTION_GATT_DISCONNECTED.
		    if (status == 133) {
			disconnect();
			close();
			broadcastUpdate(ACTION_GATT_DISCONNECTED, address, status);
		    } else {
			// Clearing the flag lets the date-sync retry loop run again on this connection, after
			// a disconnect set it to true to stop the loop.
			mSynchronizeDate = false;
			broadcastUpdate(ACTION_GATT_CONNECTED, address, status);
			// Discovery finishes asynchronously in onServicesDiscovered, which leads through the
			// receiver to displayGattServices and the first date sync.
			mBluetoothGatt.discoverServices();
		    }
		    break;
		default:
		    LOG.logE(TAG, "New state not processed: " + newState);
		    break;
		}
	    } catch (NullPointerException e) {
		e.printStackTrace();
	    }
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
	    BluetoothDevice device = gatt.getDevice();

	    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(), status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
	    broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	    broadcastUpdate(ACTION_DATA_READ, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	    broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
	    // Descriptor callbacks only clear mBusy. This release lets commands proceed once enabling
	    // notifications has finished.
	    mBusy = false;
	    LOG.logI(TAG, "onDescriptorRead");
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
	    mBusy = false;
	    LOG.logI(TAG, "onDescriptorWrite");
	}
    };

    /**
     * Connection-level broadcast carrying the device address and GATT status. Like every broadcast
     * helper here, it clears mBusy after sending.
     */
    private void broadcastUpdate(final String action, final String address, final int status) {
	final Intent intent = new Intent(action);
	// Restricting the intent to this package keeps GATT events inside the app, and the token lets
	// the receiver tell this instance's events apart.
	intent.setPackage(getPackageName());
	intent.putExtra(EXTRA_TOKEN, mBroadcastToken);
	intent.putExtra(EXTRA_ADDRESS, address);
	intent.putExtra(EXTRA_STATUS, status);
	sendBroadcast(intent);
	mBusy = false;
    }

    // 读从蓝牙发来的数据
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, final int status) {
	final Intent intent = new Intent(action);
	intent.setPackage(getPackageName());
	intent.putExtra(EXTRA_TOKEN, mBroadcastToken);
	// Writes the data formatted in HEX.
	final byte[] data = characteristic.getValue();
	// Values shorter than 8 bytes are sent without EXTRA_DATA, and the receiver ignores
	// notifications with no data.
	if (data != null && data.length >= 8) {
	    final StringBuilder stringBuilder = new StringBuilder(data.length);
	    // Each byte becomes two upper-case hex digits followed by a hyphen, so bytes 0xAA, 0xA5
	    // give "AA-A5-". The trailing hyphen leaves no empty element after String.split("-").
	    for (byte byteChar : data)
		stringBuilder.append(String.format("%02X ", byteChar).trim() + "-");
	    intent.putExtra(EXTRA_DATA, stringBuilder.toString());
	}
	sendBroadcast(intent);
	mBusy = false;
    }

    // 用于显示指令状态
    private void broadcastDisplay(final String action, final String status) {
	// Sends a status text such as "result-status-connect" for the UI. It has no token, and the
	// receiver does not listen for this action.
	final Intent intent = new Intent(action);

	intent.setPackage(getPackageName());
	intent.putExtra(Display_DATA, status);
	sendBroadcast(intent);
	mBusy = false;
    }

    // 发出对象
    private void broadcastMesureObject(final String action, final GrowMeasure object) {
	// GrowMeasure is put into the intent as an extra, so it must be Serializable or Parcelable for
	// putExtra to accept it.
	final Intent intent = new Intent(action);
	intent.setPackage(getPackageName());
	intent.putExtra(Measure_DATA, object);
	sendBroadcast(intent);
	mBusy = false;
    }

    /**
     * Guard shared by every GATT operation. It returns false when no adapter or client exists, or
     * while a previous operation is still pending.
     */
    private boolean checkGatt() {
	if (mBtAdapter == null) {
	    LOG.logW(TAG, "BluetoothAdapter not initialized");
	    return false;
	} else if (mBluetoothGatt == null) {
	    LOG.logW(TAG, "BluetoothGatt not initialized");
	    return false;
	} else if (mBusy) {
	    LOG.logW(TAG, "LeService busy");
	    return false;
	}
	return true;
    }

    /**
     * Returned from onBind so that in-process clients can call the public methods directly.
     */
    public class LocalBinder extends Binder {
	public BleGrowConnectService getService() {
	    return BleGrowConnectService.this;
	}
    }

    @Override
    public IBinder onBind(Intent intent) {
	// The manager and adapter are obtained at bind time too, so connect() works even when
	// initialize() has not been called.
	mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	mBtAdapter = mBluetoothManager.getAdapter();

	// The receiver is registered on every bind and unregistered in onUnbind, so the two calls must
	// stay paired.
	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	mAddUserHandler = new Handler();
	mDeleUserHandler = new Handler();
	mSeleUserHandler = new Handler();
	mDeepSysHandler = new Handler();
	mShallowSysHandler = new Handler();
	mSynchronizeDateHandler = new Handler();
	return binder;
    }

    private void displayGattServices(List<BluetoothGattService> gattServices) {
	if (gattServices == null)
	    return;

	String uuid;
	BluetoothGattService gattService;
	// Loops through available GATT Services.
	for (BluetoothGattService gattService2 : gattServices) {
	    gattService = gattService2;
	    uuid = gattService.getUuid().toString();

	    // On the fff0 service, fff1 gets notifications enabled and fff2 becomes the write target.
	    if (uuid.equals(Appfff0)) {
		List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
		// Loops through available Characteristics.
		for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
		    uuid = gattCharacteristic.getUuid().toString().trim();

		    // setCharacteristicNotification sets mBusy until onDescriptorWrite, so a second
		    // notification request made before that callback is refused by checkGatt.
		    if (uuid.equals(Appfff1))
			setCharacteristicNotification(gattCharacteristic, true);
		    if (uuid.equals(Appfff2))
			mWriteCharacteristic = gattCharacteristic;
		}
	    }

	    // On the ffb0 service, ffb2 both gets notifications enabled and becomes the write target.
	    // If both services are present, the one iterated last sets mWriteCharacteristic.
	    if (gattService.getUuid().toString().equals(Appffb0)) {
		List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
		// Loops through available Characteristics.
		for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
		    uuid = gattCharacteristic.getUuid().toString().trim();

		    if (uuid.equals(Appffb2))
			setCharacteristicNotification(gattCharacteristic, true);
		    if (uuid.equals(Appffb2))
			mWriteCharacteristic = gattCharacteristic;
		}
	    }
	}
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_NOTIFY: received notification data from the device.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Intents from other instances, or without a token, stop here.
	    if (!mBroadcastToken.equals(intent.getStringExtra(EXTRA_TOKEN)))
		return;
	    final String action = intent.getAction();

	    if (ACTION_GATT_CONNECTED.equals(action)) {
		mConnect = true;
		broadcastDisplay(ACTION_Display_DATA, "result-status-connect");
	    }

	    else if (ACTION_GATT_DISCONNECTED.equals(action)) {
		mConnect = false;
		broadcastDisplay(ACTION_Display_DATA, "result-status-disconnect");
		// Setting the flag after a disconnect makes the pending date-sync runnable stop instead of
		// re-sending.
		mSynchronizeDate = true;
	    }

	    else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
		// Runs after broadcastUpdate has cleared mBusy, so the notification setup that follows can
		// pass checkGatt.
		displayGattServices(getSupportedGattServices());
		// The first attempt usually finds mBusy set by the descriptor write, so
		// writeCharacteristic returns false. The 200 ms retry loop then re-sends once
		// onDescriptorWrite has cleared mBusy.
		SynchronizeDateBuffer();
	    }

	    else if (ACTION_DATA_NOTIFY.equals(action)) {
		String data = intent.getStringExtra(EXTRA_DATA);
		if (data != null) {
		    LOG.logD("DIS", data);
		    // Elements are the two-digit hex bytes, and element 1 selects the message type. For
		    // example, "AA-50-…" marks the add-user command as acknowledged.
		    String[] stringbuf = data.split("-");
		    if (stringbuf.length < 2)
			return;
		    if (stringbuf[1].equals("50"))
			mAddUser = true;
		    if (stringbuf[1].equals("51"))
			mDeleUser = true;
		    if (stringbuf[1].equals("52"))
			mSeleUser = true;
		    if (stringbuf[1].equals("60"))
			mSynchronizeDate = true;
		    if (stringbuf[1].equals("61"))
			mShallowSys = true;
		    if (stringbuf[1].equals("6A"))
			mDeepSys = true;

		    // "AA-A5-00-48-00-00-00-9F-02-A1-A8"
		    // 返回测量数据 小体重机
		    if (stringbuf.length > 10 && stringbuf[1].equals("A5")) {
			// Live weighing frame with at least 11 bytes. Bytes 2–3, 4–5 and 6–7 are big-endian
			// 16-bit values. For "AA-A5-00-48-00-00-00-9F-02-A1-A8": kg 0x0048 = 72, lb 0, height
			// 0x009F = 159, unit byte "02" gives lbUnit with symbol true, and byte 10 "A8" is not
			// "A0", so the reading is stable.
			GrowMeasure growMeasure = new GrowMeasure();
			growMeasure.setWeightKg(Integer.valueOf(stringbuf[2] + stringbuf[3], 16));
			growMeasure.setWeightLb(Integer.valueOf(stringbuf[4] + stringbuf[5], 16));
			growMeasure.setHeightCm(Integer.valueOf(stringbuf[6] + stringbuf[7], 16));
			if (stringbuf[10].equals("A0"))
			    growMeasure.setIfStable(false);
			else
			    growMeasure.setIfStable(true);
			// Unit bytes other than 01–04 leave unit type and symbol unset on the GrowMeasure.
			if (stringbuf[8].equals("01")) {
			    growMeasure.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
			    growMeasure.setSymbol(true);
			} else if (stringbuf[8].equals("03")) {
			    growMeasure.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
			    growMeasure.setSymbol(false);
			} else if (stringbuf[8].equals("02")) {
			    growMeasure.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
			    growMeasure.setSymbol(true);
			} else if (stringbuf[8].equals("04")) {
			    growMeasure.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
			    growMeasure.setSymbol(false);
			}
			growMeasure.setDataType(GrowMeasure.DataTypeEnum.DataTypeWeigh);
			broadcastMesureObject(ACTION_Measure_DATA, growMeasure);
		    }

		    // 返回历史数据 小体重机
		    if (stringbuf.length > 11 && stringbuf[1].equals("75") && stringbuf[0].equals("FF")) {
			// History frame with at least 12 bytes, starting FF-75. Byte 2 is the year minus 2000,
			// bytes 3–4 are the day of year, and bytes 5–12 are read as weight, height, user
			// serial, record serial and record count.
			GrowMeasure growMeasure = new GrowMeasure();
			int year = Integer.valueOf(stringbuf[2], 16) + 2000;
			int day = Integer.valueOf(stringbuf[3] + stringbuf[4], 16);
			// Starts from the current time, so the hour of day and milliseconds come from now,
			// while minutes and seconds are zeroed.
			Calendar now = Calendar.getInstance();
			now.set(Calendar.YEAR, year);
			// Day of year is applied after January is chosen. For example, bytes "01-2C" give day
			// 300 of the decoded year.
			now.set(Calendar.MONTH, 0);
			now.set(Calendar.DAY_OF_YEAR, day);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			growMeasure.setHistoryDate(now.getTime());
			growMeasure.setHistoryWeightKg(Integer.valueOf(stringbuf[5] + stringbuf[6], 16));
			growMeasure.setHistoryHeightCm(Integer.valueOf(stringbuf[7] + stringbuf[8], 16));
			growMeasure.setHistoryUserSerimal(Integer.valueOf(stringbuf[9], 16));
			growMeasure.setHistoryDataSerimal(Integer.valueOf(stringbuf[10], 16));
			growMeasure.setHistoryDataAmount(Integer.valueOf(stringbuf[11], 16));
			growMeasure.setDataType(GrowMeasure.DataTypeEnum.DataTypeHistory);
			broadcastMesureObject(ACTION_Measure_DATA, growMeasure);
		    }
		}
	    }
	}
    };

    /**
     * Lists only the four GATT actions. Display and measure broadcasts are for other receivers.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
	final IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(ACTION_GATT_CONNECTED);
	intentFilter.addAction(ACTION_GATT_DISCONNECTED);
	intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
	intentFilter.addAction(ACTION_DATA_NOTIFY);
	return intentFilter;
    }

    /**
     * Sends the add-user command and keeps re-sending it every 200 ms while connected, until a
     * notification with second byte 50 sets mAddUser. Each call replaces the previous pending
     * retry, so at most one retry loop runs per command.
     */
    public void AddUserBuffer(final int serialNum) {
	mAddUserHandler.removeCallbacksAndMessages(null);
	mAddUserHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		// The runnable calls this method again, which reschedules itself, so the loop ends only on
		// acknowledgement, disconnect, a missing write characteristic, or onUnbind.
		if (!mAddUser && mConnect && mWriteCharacteristic != null) {
		    AddUserBuffer(serialNum);
		}
	    }
	}, 200);

	if (this.mWriteCharacteristic != null) {
	    mAddUser = false;
	    // Converting to hex and back yields the same number, so serial 5 becomes "5" and then byte
	    // 5. Values above 255 are cut to their low byte by the cast.
	    String hex = Long.toHexString(serialNum);
	    BluetoothBuffer.GrowAddUserBuffer[2] = (byte) Integer.parseInt(hex, 16);
	    // Byte 8 is the checksum, the byte sum of bytes 1 and 2 with the overflow dropped. For
	    // example, 0x50 + 0xC0 = 0x110 is stored as 0x10.
	    BluetoothBuffer.GrowAddUserBuffer[8] = (byte) (BluetoothBuffer.GrowAddUserBuffer[1] + BluetoothBuffer.GrowAddUserBuffer[2]);
	    // With 200 ms retries and a 500 ms gap, an unacknowledged command is actually written
	    // about every third retry. sendTime is updated even when writeCharacteristic refuses
	    // because mBusy is set.
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowAddUserBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /**
     * Delete-user variant of the same retry-and-throttle loop, acknowledged by a notification
     * whose second byte is 51.
     */
    public void DeleUserBuffer(final int serialNum) {
	mDeleUserHandler.removeCallbacksAndMessages(null);
	mDeleUserHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (!mDeleUser && mConnect && mWriteCharacteristic != null) {
		    DeleUserBuffer(serialNum);
		}
	    }
	}, 200);

	if (this.mWriteCharacteristic != null) {
	    mDeleUser = false;
	    String hex = Long.toHexString(serialNum);
	    BluetoothBuffer.GrowDeleUserBuffer[2] = (byte) Integer.parseInt(hex, 16);
	    BluetoothBuffer.GrowDeleUserBuffer[8] = (byte) (BluetoothBuffer.GrowDeleUserBuffer[1] + BluetoothBuffer.GrowDeleUserBuffer[2]);
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowDeleUserBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /**
     * Select-user variant, acknowledged by second byte 52. Byte 2 carries the serial and byte 8
     * the sum of bytes 1 and 2.
     */
    public void SeleUserBuffer(final int serialNum) {
	mSeleUserHandler.removeCallbacksAndMessages(null);
	mSeleUserHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (!mSeleUser && mConnect && mWriteCharacteristic != null) {
		    SeleUserBuffer(serialNum);
		}
	    }
	}, 200);
	if (this.mWriteCharacteristic != null) {
	    mSeleUser = false;
	    String hex = Long.toHexString(serialNum);
	    BluetoothBuffer.GrowSeleUserBuffer[2] = (byte) Integer.parseInt(hex, 16);
	    BluetoothBuffer.GrowSeleUserBuffer[8] = (byte) (BluetoothBuffer.GrowSeleUserBuffer[1] + BluetoothBuffer.GrowSeleUserBuffer[2]);
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowSeleUserBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /** 发送深度获取历史数据指令给小体重机 */
    public void DeepSysBuffer(final int serialNum) {
	mDeepSysHandler.removeCallbacksAndMessages(null);
	mDeepSysHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (!mDeepSys && mConnect && mWriteCharacteristic != null) {
		    DeepSysBuffer(serialNum);
		}
	    }
	}, 200);
	// Same send pattern, acknowledged by second byte 6A. Records answering it arrive as FF-75
	// history frames.
	if (this.mWriteCharacteristic != null) {
	    mDeepSys = false;
	    String hex = Long.toHexString(serialNum);// 转换成历史数据序列号
	    BluetoothBuffer.GrowDataDeepBuffer[2] = (byte) Integer.parseInt(hex, 16);
	    BluetoothBuffer.GrowDataDeepBuffer[8] = (byte) (BluetoothBuffer.GrowDataDeepBuffer[1] + BluetoothBuffer.GrowDataDeepBuffer[2]);
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowDataDeepBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /** 发送浅度获取历史数据指令给小体重机 */
    public void ShallowSysBuffer(final int serialNum) {
	// Same send pattern, acknowledged by second byte 61, with the serial placed in byte 2.
	mShallowSysHandler.removeCallbacksAndMessages(null);
	mShallowSysHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (!mShallowSys && mConnect && mWriteCharacteristic != null) {
		    ShallowSysBuffer(serialNum);
		}
	    }
	}, 200);
	if (this.mWriteCharacteristic != null) {
	    mShallowSys = false;
	    String hex = Long.toHexString(serialNum);// 转换成用户编号

	    BluetoothBuffer.GrowDataShallowBuffer[2] = (byte) Integer.parseInt(hex, 16);
	    BluetoothBuffer.GrowDataShallowBuffer[8] = (byte) (BluetoothBuffer.GrowDataShallowBuffer[1] + BluetoothBuffer.GrowDataShallowBuffer[2]);
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowDataShallowBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /** 发送同步时间指令给小体重机 */
    public void SynchronizeDateBuffer() {

	// Started from the receiver after discovery, and it may also be called directly. It is
	// acknowledged by second byte 60, and a disconnect also stops it by setting the flag.
	mSynchronizeDateHandler.removeCallbacksAndMessages(null);
	mSynchronizeDateHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if (!mSynchronizeDate && mConnect && mWriteCharacteristic != null) {
		    SynchronizeDateBuffer();
		}
	    }
	}, 200);

	if (mWriteCharacteristic != null) {
	    mSynchronizeDate = false;
	    Calendar cal = Calendar.getInstance();
	    String year = String.valueOf(cal.get(Calendar.YEAR));

	    // Uses the last two decimal digits of the year as the byte value: a year string ending
	    // "24" stores 24 (0x18).
	    BluetoothBuffer.GrowSynchronizeDateBuffer[2] = (byte) Integer.parseInt(Long.toHexString(Integer.valueOf(year.substring(2))), 16);
	    // The day of year is padded to four hex digits and split into two bytes. For example, day
	    // 300 = 0x12C gives "012C", so byte 3 is 0x01 and byte 4 is 0x2C.
	    String day = Long.toHexString(cal.get(Calendar.DAY_OF_YEAR));
	    if (day.length() == 1)
		day = "000" + day;
	    else if (day.length() == 2)
		day = "00" + day;
	    else if (day.length() == 3)
		day = "0" + day;
	    String strDay_00 = day.substring(0, 2);
	    BluetoothBuffer.GrowSynchronizeDateBuffer[3] = (byte) Integer.parseInt(strDay_00, 16);
	    int i_strDay_00 = Integer.valueOf(strDay_00, 16);
	    String strDay_02 = day.substring(2, 4);
	    BluetoothBuffer.GrowSynchronizeDateBuffer[4] = (byte) Integer.parseInt(strDay_02, 16);
	    int i_strDay_02 = Integer.valueOf(strDay_02, 16);
	    /** 写入时 */
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    // Hour, minute and second are stored as their plain numeric values, because the hex round
	    // trip does not change them.
	    BluetoothBuffer.GrowSynchronizeDateBuffer[5] = (byte) Integer.parseInt(Long.toHexString(hour), 16);
	    /** 写入分 */
	    int minute = cal.get(Calendar.MINUTE);
	    BluetoothBuffer.GrowSynchronizeDateBuffer[6] = (byte) Integer.parseInt(Long.toHexString(minute), 16);
	    /** 写入秒 */
	    int second = cal.get(Calendar.SECOND);
	    BluetoothBuffer.GrowSynchronizeDateBuffer[7] = (byte) Integer.parseInt(Long.toHexString(second), 16);
	    int i_year = Integer.valueOf(year.substring(2));
	    /** 获取校验和是否正确 */
	    int len1 = (i_year + 64 + 32) + i_strDay_00 + i_strDay_02 + hour + minute + second;
	    // The checksum is the sum of the year digits, a fixed 96, both day bytes, hour, minute and
	    // second. Because the sum is at least 96, its hex form has at least two digits, and the
	    // last two (the low byte) are stored. For example, 0x1A3 gives "A3".
	    String checkLen = Long.toHexString(len1);
	    BluetoothBuffer.GrowSynchronizeDateBuffer[8] = (byte) Integer.parseInt(checkLen.substring(checkLen.length() - 2, checkLen.length()), 16);
	    if (System.currentTimeMillis() - this.sendTime > SendTimePeriod) {
		this.mWriteCharacteristic.setValue(BluetoothBuffer.GrowSynchronizeDateBuffer);
		this.writeCharacteristic(this.mWriteCharacteristic);
		this.sendTime = System.currentTimeMillis();
	    }
	}
    }

    /**
     * Stops all command retry loops and releases the GATT client, so a later bind starts from a
     * fresh connect().
     */
    @Override
    public boolean onUnbind(Intent intent) {
	unregisterReceiver(mGattUpdateReceiver);
	mAddUserHandler.removeCallbacksAndMessages(null);
	mDeleUserHandler.removeCallbacksAndMessages(null);
	mSeleUserHandler.removeCallbacksAndMessages(null);
	mDeepSysHandler.removeCallbacksAndMessages(null);
	mShallowSysHandler.removeCallbacksAndMessages(null);
	mSynchronizeDateHandler.removeCallbacksAndMessages(null);
	close();
	return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     * 
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
	LOG.logD(TAG, "initialize");
	// Static access through getInstance and the getters works only after this assignment.
	mThis = this;
	// Get a reference to BluetoothAdapter through BluetoothManager.
	if (mBluetoothManager == null) {
	    mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    if (mBluetoothManager == null) {
		LOG.logE(TAG, "Unable to initialize BluetoothManager.");
		return false;
	    }
	}

	// The adapter is fetched again even when the manager exists, so it reflects the current
	// adapter.
	mBtAdapter = mBluetoothManager.getAdapter();
	if (mBtAdapter == null) {
	    LOG.logE(TAG, "Unable to obtain a BluetoothAdapter.");
	    return false;
	}

	return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// START_STICKY asks the system to recreate the service after it is killed, with a null intent.
	LOG.logI(TAG, "Received start id " + startId + ": " + intent);
	// We want this service to continue running until it is explicitly
	// stopped, so return sticky.
	return START_STICKY;
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	LOG.logD(TAG, "onDestroy() called");
	// Disconnects and releases any remaining client. onUnbind normally already did this through
	// close().
	if (mBluetoothGatt != null) {
	    mBluetoothGatt.disconnect();
	    mBluetoothGatt.close();
	    mBluetoothGatt = null;
	}
    }

    /**
     * The result arrives through onCharacteristicRead as an ACTION_DATA_READ broadcast, and that
     * broadcast clears mBusy.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
	if (!checkGatt())
	    return;
	mBusy = true;
	mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Returns false without writing while another operation is pending. The caller's retry loop is
     * what re-attempts the write.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
	if (!checkGatt())
	    return false;
	mBusy = true;
	return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
	if (mBluetoothGatt == null)
	    return null;

	return mBluetoothGatt.getServices();
    }

    /**
     * Enables the notification locally and then writes the configuration descriptor. It returns
     * the result of that descriptor write, or false when the descriptor is absent.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
	if (!checkGatt())
	    return false;

	boolean result = false;

	if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
	    LOG.logW(TAG, "setCharacteristicNotification failed");
	    return false;
	}

	BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
	if (descriptor != null) {
	    if (enabled) {
		LOG.logI(TAG, "enable notification");
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	    } else {
		LOG.logI(TAG, "disable notification");
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	    }
	    // Stays busy until onDescriptorWrite, which blocks commands until the device has confirmed
	    // the subscription.
	    mBusy = true;
	    result = mBluetoothGatt.writeDescriptor(descriptor);
	}
	return result;
    }

    /**
     * Checks the descriptor's locally held value without reading from the device, and returns
     * false while another operation is pending.
     */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
	if (!checkGatt())
	    return false;

	BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
	if (descriptor != null) {
	    byte[] val = descriptor.getValue();
	    if (Arrays.equals(val, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
		return true;
	}

	return false;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * 
     * @param address
     *            The device address of the destination device.
     * 
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(final String address) {
	// Returns false without connecting when the device already has a GATT connection, is
	// connecting, or is disconnecting.
	if (mBtAdapter == null || address == null) {
	    LOG.logW(TAG, "BluetoothAdapter not initialized or unspecified address.");
	    return false;
	}

	BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
	int connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
	if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
	    LOG.logW(TAG, "Attempt to connect in state: " + connectionState);
	    return false;
	}

	// Releases any earlier client so that only one GATT connection is owned at a time.
	if (mBluetoothGatt != null) {
	    disconnect();
	    close();
	}

	if (device == null) {
	    LOG.logW(TAG, "Device not found.  Unable to connect.");
	    return false;
	}

	// We want to directly connect to the device, so we are setting the
	// autoConnect
	// parameter to false.
	LOG.logD(TAG, "Create a new GATT connection.");
	// With autoConnect false, Android attempts a single direct connection. The outcome arrives in
	// onConnectionStateChange.
	mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);

	return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
	// Only asks the client to disconnect and keeps mBluetoothGatt; close() is what releases it.
	if (mBtAdapter == null || mBluetoothGatt == null) {
	    LOG.logW(TAG, "BluetoothAdapter not initialized");
	    return;
	}
	mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */

    public void close() {
	// After this, mBluetoothGatt is null, so later callbacks are ignored and checkGatt refuses
	// operations until connect() runs again.
	if (mBluetoothGatt != null) {
	    LOG.logI(TAG, "close");
	    mBluetoothGatt.close();
	    mBluetoothGatt = null;
	}
    }

    /**
     * A single binder per service instance, returned from each onBind.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Returns null while no connection exists.
     */
    public static BluetoothGatt getBtGatt() {
	return mThis.mBluetoothGatt;
    }

    public static BluetoothManager getBtManager() {
	return mThis.mBluetoothManager;
    }

    /**
     * Returns null until initialize() has run on some instance.
     */
    public static BleGrowConnectService getInstance() {
	return mThis;
    }

    /**
     * Reflects the last connect or disconnect broadcast handled by the receiver, not a direct
     * query of the adapter.
     */
    public boolean ismConnect() {
	return mConnect;
    }

}
