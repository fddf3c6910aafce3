/*
 * Runs a blood-pressure measurement page that finds a wrist device over Bluetooth, opens an RFCOMM
 * socket to it and drives a command and reply exchange. System broadcasts drive discovery and
 * bonding. A ConnectThread opens the socket and posts the outcome to mHandler on the main thread.
 * Pressing start writes the connect command and starts ReceiveMessageThread, which turns each
 * socket read into a byte list and posts it to mHandler. There doWithTestData advances through the
 * connect, power, start and measuring stages using the mReceive flags. Live pressure is shown as
 * it arrives, errors stop the exchange, and a result packet opens MeasureSpDetailActivity with
 * pulse, diastolic, systolic and the selected condition label.
 */
package com.fennobex.main.bpMeasure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MeasureSpActivity extends RootActivity implements PageRuler {
    private static final String TAG = "MeasureSpActivity";
    /**
     * Discovery only handles a found device whose name contains this text. The first such device
     * is bonded or connected, and later ones are ignored.
     */
    private static final String DEVICE_FRONT_STRING = "RBP";

    /**
     * Preference key under which ConnectThread saves the name of the last device it connected to.
     * startDiscoveryBluetooth(false) reads it back to reconnect to a bonded device with exactly
     * that name.
     */
    private static final String BLUE_DEVICE_LAST_NAME = "blueDeviceLastName";

    /**
     * Lowest accepted reading from the power reply. Only a value strictly below it stops the
     * session, so exactly 3600 passes. The log prints the reading with an mv unit.
     */
    public static final int POWER_TOO_LOW = 3600;

    /**
     * Pause between reader polls. With the limit of 20 empty polls in ReceiveMessageThread,
     * roughly 2 seconds of silence (20 × 100 ms, plus read time) fails the measurement.
     */
    public static final int SLEEP_RECEIVE_TIME = 100;

    public static final int SLEEP_SEND_TIME = 100;

    /**
     * Handler message whose obj is one received packet as an ArrayList of Byte. The handler passes
     * it to doWithTestData on the main thread.
     */
    private static final int MSG_START_DATA_LIST = 100;

    // 测量异常错误的处理
    private static final int MSG_MEASURE_EXCEPTION_FAIL = 101;

    // 连接成功之后发送消息到UI线程
    private static final int MSG_CONNECT_SUCCESS = 200;

    // 连接失败
    private static final int MSG_CONNECT_FAIL = 201;

    // TAG值，用来表示按钮的状态，区分是停止测试还是开始测试
    private static final int TAG_BTN_START_TEST = 10;

    /**
     * Tag the button carries while a measurement runs, set in sendStartTestUI. A click with this
     * tag sends the stop command instead of starting a test.
     */
    private static final int TAG_BTN_STOP_TEST = 11;

    // 测量过程中，出现的一些错误
    private static final int RECEIVE_DATA_ERROR = 8;

    // 测量过程中实时压力数据的长度
    private static final int RECEIVE_DATA_ING = 13;

    // 询问电量返回的数据长度
    private static final int RECEIVE_DATA_POWER = 9;

    // 接收测量结果数据的长度（此种长度是返回的最终的校验结果数据，舒张压和收缩压数据）
    private static final int RECEIVE_DATA_RESULT = 20;

    /******************发送蓝牙数据 电量******************/
    private static final byte[] SEND_CHECK_POWER_PRESSURE = {(byte) 0xcc, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x04, (byte) 0x04, (byte) 0x00, (byte) 0x01};

/******************发送蓝牙数据 发包******************/
    /**
     * 连接到下位机
     */
    private static final byte[] SEND_CONNECT_PRESSURE = {(byte) 0xcc, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x01};
    /**
     * 开始测量
     */
    private static final byte[] SEND_START_PRESSURE = {(byte) 0xcc, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x02, (byte) 0x00, (byte) 0x02};
    /**
     * 停止测量
     */
    private static final byte[] SEND_STOP_PRESSURE = {(byte) 0xcc, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x03, (byte) 0x00, (byte) 0x03};
    /**
     * 手动关机
     */
    private static final byte[] SEND_CLOSE_PRESSURE = {(byte) 0xcc, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0x04};

/******************接收蓝牙数据 电量******************/
    /**
     * 腕表返回的电量
     */
    private static final Byte[] RECEIVE_CHECK_POWER_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x04,
            (byte) 0x04, (byte) 0x04};
    /**
     * 腕表返回连接命令
     */
    private static final Byte[] RECEIVE_CONNECT_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x01};

    /**
     * The replies are boxed Byte arrays so each element can be compared with equals against the
     * Byte items of the received list. All eight bytes of the start reply are compared when the
     * packet is eight bytes long.
     */
    private static final Byte[] RECEIVE_START_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x02, (byte) 0x00, (byte) 0x02};

    /**
     * Checked only after sendStopTest has set mRequestStopTest, and only for packets of this
     * length (8). A match ends the session.
     */
    private static final Byte[] RECEIVE_STOP_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x03, (byte) 0x00, (byte) 0x03};

    private static final Byte[] RECEIVE_CLOSE_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0x04};

    private static final Byte[] RECEIVE_TEST_DATA_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x08,
            (byte) 0x01, (byte) 0x05};
    /**
     * Only these six header bytes are compared for a 20-byte result packet. The value bytes after
     * them are read by offsets from the end of the packet.
     */
    private static final Byte[] RECEIVE_TEST_RESULT_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x0f,
            (byte) 0x01, (byte) 0x06};

    /**
     * Header of the eight-byte error packet. doWithTestData compares these six bytes and then
     * picks the message from the byte at index 6.
     */
    private static final Byte[] RECEIVE_TEST_ERROR_PRESSURE = {(byte) 0xaa, (byte) 0x80, (byte) 0x02, (byte) 0x03,
            (byte) 0x01, (byte) 0x07};
    /**
     * Standard Serial Port Profile UUID, used for both the insecure and the secure RFCOMM socket
     * attempts in ConnectThread.
     */
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * 按钮，开始检测，停止检测
     */
    private Button mStartBtn;

    /**
     * 血压数据显示的TextView
     */
    private TextView mBloodPreValueTV;

    /**
     * 腕表连接状态
     */
    private TextView mBtConStateTV;

    /**
     * 腕表连接状态图
     */
    private ImageView mBtImgBtn;

    /**
     * 并发
     */
    private static Object mLockObj = new Object();

    /**
     * 停止读的线程  true-时停止
     */
    private boolean mStopReadThread = false;

    /**
     * Static handle to the live page, set in onCreate and cleared in onDestroy. It is also the
     * context handed to ShareConfig, and getInstance returns null once the page is destroyed.
     */
    private static MeasureSpActivity mInstance = null;

    /**
     * 接收电量查询结果的标记
     */
    private boolean mReceiveCheckPower = false;

    /**
     * 接收蓝牙连接的标记
     */
    private boolean mReceiveConnect = false;

    /**
     * 接收蓝牙开始的标记
     */
    private boolean mReceiveStart = false;

    /**
     * 正在接收数据的标记
     */
    public boolean mReceiveDataIng = false;

    /**
     * 请求停止测试的标记
     */
    private boolean mRequestStopTest = false;

    /**
     * 接收数据的线程
     */
    private ReceiveMessageThread mReceiveMessageThread = null;

    /**
     * 接收线程的bluetooth数据流
     */
    private InputStream mInInputStream;
    /**
     * Fetched again from the socket on every sendTestMessage call rather than kept from the first
     * one.
     */
    private OutputStream mOutputStream;

    /**
     * 蓝牙设备的服务端
     */
    private BluetoothDevice mBluetoothDevice;

    /**
     * 蓝牙设备 的socket
     */
    private BluetoothSocket mBluetoothSocket;
    /**
     * Stays null when the device has no Bluetooth adapter. In that case checkBluetoothDevice has
     * already called finish, and onCreate skips discovery.
     */
    private BluetoothAdapter mBluetoothAdapter;
    CoverFlowForBp coverFlowForBp;
    /**
     * Labels shown in the gallery. checkTimeValues is read at the same index, so the two resource
     * arrays must line up and the values array must be at least as long.
     */
    List<String> checkTimeLabels;
    /**
     * Set by the discovery thread once the adapter reports STATE_ON, which ends its polling loop.
     */
    private boolean mIsStateOn = false;
    /**
     * True only between a discovery started here and its finished broadcast, so the receiver
     * ignores discoveries begun elsewhere.
     */
    private boolean mStartDiscovery = false;
    private TextView tvValue;
    List<String> checkTimeValues;

    /**
     * Views and data are set up before the receiver is registered. checkBluetoothDevice must fill
     * mBluetoothAdapter before discovery, which uses it. This call always asks for a fresh search,
     * so the saved-name reconnect path is not taken from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bp_measure);
        super.onCreate(savedInstanceState);
        this.initView();
        this.initData();
        mInstance = this;
        registerReceiver();
        checkBluetoothDevice();
        if (mBluetoothAdapter != null) {
            startDiscoveryBluetooth(true);
        }
    }

    @Override
    public void initBar() {
        nvSetTitle("血压测量");
        nvSetBackGroundColor(0);
    }

    @Override
    public void initView() {
        this.initBar();
        this.mBtImgBtn = (ImageView) this.findViewById(R.id.bluetooth_connect_state_imgbtn);
        this.mBtConStateTV = (TextView) this.findViewById(R.id.bluetooth_connnect_state_tv);
        this.mBloodPreValueTV = (TextView) this.findViewById(R.id.bluetooth_pressure_value_tv);
        this.mStartBtn = (Button) this.findViewById(R.id.blood_pressure_start_btn);
        this.mBtConStateTV.setText(R.string.blood_pressure_discover_device);
        this.mStartBtn.setOnClickListener(new MyViewOnClickListener());
        // setOnClickListener makes a view clickable, so the button is disabled after it. The
        // button stays disabled, with no tag, until updateStartTestState runs after a successful
        // connection; the click handler casts the tag to Integer and relies on this.
        this.mStartBtn.setClickable(false);
        tvValue = (TextView) findViewById(R.id.tv_value);
    }

    @Override
    public void initData() {
        checkTimeLabels = new ArrayList<>();
        // Labels and their display values come from two resource arrays read in the same order.
        String[] strlist = getResources().getStringArray(R.array.sp_state_time_table);
        for (int i = 0; i < strlist.length; i++) {
            checkTimeLabels.add(strlist[i]);
        }
        checkTimeValues = new ArrayList<>();
        String[] strlist2 = getResources().getStringArray(R.array.sp_state_time_table_value);
        for (int i = 0; i < strlist2.length; i++) {
            checkTimeValues.add(strlist2[i]);
        }
        coverFlowForBp = (CoverFlowForBp) findViewById(R.id.gallery_check_time);
        coverFlowForBp.setAdapter(new GalleryCheckTimeAdapter(this));
        // 默认选中第三项
        coverFlowForBp.setSelection(2);
        // The default selection at index 2 needs at least three labels. condition is seeded here
        // because the selection listener is only attached below.
        condition = checkTimeLabels.get(2);
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // condition is what MeasureSpDetailActivity later receives, and tvValue shows the
                // value entry at the same index.
                condition = checkTimeLabels.get(i);
                tvValue.setText(checkTimeValues.get(i));
                Log.d(TAG, " onItemSelected " + i + " mAutoCheckTimeSwing");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        coverFlowForBp.setOnItemSelectedListener(onItemSelectedListener);

    }

    /**
     * Label of the chosen gallery item, forwarded as the condition extra with the result.
     */
    private String condition = "";

    @Override
    public void saveData() {
    }

    @Override
    public void flushPage() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
        // The receiver registered in onCreate is removed here. The socket is closed as well as
        // its input stream.
        unregisterReceiver(this.mBluetoothReceiver);
        if (mInInputStream != null) {
            try {
                mInInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        closeBluetoothSocket();
    }

    /**
     * The field is set to null after closing, so the null checks in sendStartTest, sendStopTest
     * and sendTestMessage see the socket as gone. A close failure is only printed.
     */
    private void closeBluetoothSocket() {
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mBluetoothSocket = null;
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static MeasureSpActivity getInstance() {
        return mInstance;
    }

    /**
     * 销毁当前页面
     */
    private void destroy_2() {
        // During a measurement, back sends the stop command instead of leaving, and the page stays
        // open. Once the stop reply or an error has cleared mReceiveDataIng, a later back press
        // closes the stream and finishes.
        if (mReceiveDataIng) {
            sendStopTest();
        } else {
            if (mInInputStream != null) {
                try {
                    mInInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }


    //恢复默认血压值
    public void clearBloodPreValue() {
        this.mBloodPreValueTV.setText("000");
    }


    /**
     * 注册监听蓝牙的服务
     */
    private void registerReceiver() {
        // Discovery-finished, device-found and bond-change broadcasts all go to
        // mBluetoothReceiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(this.mBluetoothReceiver, intentFilter);
    }

    /**
     * 检查蓝牙设备
     */
    private void checkBluetoothDevice() {
        //检查蓝牙设备
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_no, Toast.LENGTH_LONG).show();
            finish();
        } else {
            //确定蓝牙设备是否可用
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(this, R.string.bluetooth_ing, Toast.LENGTH_LONG).show();
                // enable() asks the adapter to switch on by itself. The system enable dialog is
                // opened only when that call returns false. In both cases the discovery thread
                // waits for STATE_ON.
                if (!mBluetoothAdapter.enable()) {
                    startActivityForResult(new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
                }
            }
        }
    }

    /**
     * 开启搜索蓝牙设备
     */
    private void startDiscoveryBluetooth(boolean bSearch) {
        // canBle is only logged. The code below uses bonded devices and classic discovery whatever
        // its value.
        boolean canBle = UtilityBase.canBle(this);
        Log.d(TAG, "startDiscoveryBluetooth startSearch");
        Log.d(TAG, "canBle=" + canBle);
        String deviceName = ShareConfig.getConfigString(mInstance, BLUE_DEVICE_LAST_NAME, "");
        // With a saved name and bSearch false, bonded devices are scanned for an exact name match,
        // and a match is connected at once with isOldDevice true. With no match, or when bSearch
        // is true, control falls through to discovery.
        if (deviceName.length() > 0 && !bSearch) {
            Log.d(TAG, "startDiscoveryBluetooth false");
            boolean bConnect = false;
            Set<BluetoothDevice> devices = this.mBluetoothAdapter.getBondedDevices();
            if (devices != null && devices.size() > 0) {
                Iterator<BluetoothDevice> iterator = devices.iterator();
                BluetoothDevice bluetoothDevice;
                while (iterator.hasNext()) {
                    bluetoothDevice = iterator.next();
                    String bondDeviceName = bluetoothDevice.getName();
                    if (bondDeviceName != null && bondDeviceName.equals(deviceName)) {
                        Log.d(TAG, "startDiscoveryBluetooth deviceName=" + bondDeviceName);
                        this.bondBluetoothDevice(bluetoothDevice, true);
                        bConnect = true;
                        break;
                    }
                }
            }
            if (bConnect) return;
        }
        // The wait runs on a background thread because it loops on getState until the adapter is
        // on, which can take a while after enable(). The loop ends only when STATE_ON is reported;
        // it then starts discovery and marks mStartDiscovery.
        new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "startDiscoveryBluetooth true");
                mIsStateOn = false;
                while (!mIsStateOn) {
                    int state = mBluetoothAdapter.getState();
                    if (state == BluetoothAdapter.STATE_ON) {
                        mIsStateOn = true;
                        mBluetoothAdapter.startDiscovery();
                        mStartDiscovery = true;
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * 监听系统发送的广播数据，启动搜索
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        // Set by the first matching device and never reset, so a page handles one found device. It
        // also keeps the no-device message from showing after a device was found.
        boolean deviceFoundHandled = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // The no-device state is shown only if discovery was started here and nothing
                    // matched.
                    if (!deviceFoundHandled && mStartDiscovery) {
                        Log.d(TAG, "ACTION_DISCOVERY_FINISHED");
                        mStartDiscovery = false;
                        mBtImgBtn.setBackgroundResource(R.mipmap.ly1);
                        mBtConStateTV.setText(R.string.blood_pressure_no_device);
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    if (intent != null && !deviceFoundHandled) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            String deviceName = device.getName();
                            // Unnamed devices are skipped. A match goes to bondBluetoothDevice
                            // with isOldDevice false, which cancels discovery and then bonds or
                            // connects.
                            if (deviceName != null && deviceName.contains(DEVICE_FRONT_STRING)) {
                                Log.d(TAG, "ACTION_FOUND");
                                deviceFoundHandled = true;
                                bondBluetoothDevice(device, false);
                            }
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    Log.d(TAG, "ACTION_BOND_STATE_CHANGED");
                    // The bond state is read from mBluetoothDevice, the device chosen in
                    // bondBluetoothDevice, not from the device in the broadcast. Once that device
                    // is bonded a connect attempt starts, and a failure there posts
                    // MSG_CONNECT_FAIL instead of searching again.
                    if (mBluetoothDevice != null) {
                        int bondstate = mBluetoothDevice.getBondState();
                        if (bondstate == BluetoothDevice.BOND_BONDED) {
                            ConnectThread connectThread = new ConnectThread(mBluetoothDevice, false);
                            if (!connectThread.isAlive()) {
                                connectThread.start();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 蓝牙设备绑定线程
     */
    private class ConnectThread extends Thread {
        private BluetoothDevice tempDevice;
        private BluetoothGatt mBluetoothGatt;
        private boolean tempIsOldDevice;

        /**
         * isOldDevice is true only for the bonded device matched by its saved name. It decides
         * whether a double connect failure starts a new discovery.
         */
        public ConnectThread(BluetoothDevice device, boolean isOldDevice) {
            tempDevice = device;
            tempIsOldDevice = isOldDevice;
        }

        /**
         * Tries an insecure RFCOMM socket first and, if that fails, a secure one with the same
         * UUID. A success stores the device name under BLUE_DEVICE_LAST_NAME and posts
         * MSG_CONNECT_SUCCESS. This thread writes mBluetoothSocket directly, and each failed
         * attempt closes it and sets it back to null.
         */
        @Override
        @SuppressLint("NewApi")
        public void run() {
            UUID uuid = UUID.fromString(SPP_UUID);
            boolean bIsConnect = false;

            try {
                mBluetoothSocket = tempDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                mBluetoothSocket.connect();
                bIsConnect = true;
                Log.d(TAG, "ConnectThread no connect exception");
            } catch (Exception e) {
                Log.d(TAG, "ConnectThread createInsecureRfcommSocketToServiceRecord exception=====>>" + Log.getStackTraceString(e));
                closeBluetoothSocket();
            }

            Log.d(TAG, "ConnectThread createInsecureRfcommSocketToServiceRecord isConnected=" + bIsConnect);

            if (bIsConnect) {
                ShareConfig.setConfig(mInstance, BLUE_DEVICE_LAST_NAME, tempDevice.getName());
                mHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
            } else {
                try {
                    mBluetoothSocket = tempDevice.createRfcommSocketToServiceRecord(uuid);
                    mBluetoothSocket.connect();
                    bIsConnect = true;
                } catch (IOException e) {
                    Log.d(TAG, "ConnectThread createRfcommSocketToServiceRecord exception=====>>" + Log.getStackTraceString(e));
                    closeBluetoothSocket();
                }
                Log.d(TAG, "ConnectThread createRfcommSocketToServiceRecord isConnected=" + bIsConnect);
                if (bIsConnect) {
                    ShareConfig.setConfig(mInstance, BLUE_DEVICE_LAST_NAME, tempDevice.getName());
                    mHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
                } else {
                    if (tempIsOldDevice) {
                        // Called on this background thread. With true it skips the saved-name
                        // lookup and only starts a discovery thread, whose results arrive through
                        // broadcasts.
                        startDiscoveryBluetooth(true);
                    } else {
                        mHandler.obtainMessage(MSG_CONNECT_FAIL).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * 消息处理函数
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Created as a field while the activity is built on the main thread, so every message is
        // handled there, including each doWithTestData call. This lets the background threads
        // change views and show toasts through it.
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_DATA_LIST:
                    // obj is the copy made in ReceiveMessageThread, so the handler is its only
                    // user.
                    ArrayList<Byte> list = (ArrayList<Byte>) msg.obj;
                    MeasureSpActivity.this.doWithTestData(list);
                    break;
                case MSG_MEASURE_EXCEPTION_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.blood_pressure_test_exception, Toast.LENGTH_LONG).show();
                    // The reader is stopped first so it posts no further packets. The button is
                    // then reset and the input stream closed before the page finishes.
                    stopReceiveMessageThread();
                    sendStopTestUI();
                    if (mInInputStream != null) {
                        try {
                            mInInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                    break;
                case MSG_CONNECT_SUCCESS:
                    // Clears any stage flags left by an earlier reader and enables the start
                    // button. Keeping the screen on covers the measurement that follows.
                    updateStartTestState();
                    MeasureSpActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_CONNECT_FAIL:
                    MeasureSpActivity.this.mBtImgBtn.setBackgroundResource(R.drawable.bluetooth_no_device);
                    MeasureSpActivity.this.mBtConStateTV.setText(R.string.blood_pressure_no_device);
                    break;
            }
        }
    };

    /**
     * 按当前测量阶段处理腕表返回的数据包
     */
    private void doWithTestData(ArrayList<Byte> pData) {
        // The stage is picked by the first unset flag: mReceiveConnect, then mReceiveCheckPower,
        // then mReceiveStart, then measuring. An accepted connect reply sends the power query, and
        // an accepted power reply sends the start command. A null or empty list is ignored.
        int len, index;
        if (null != pData && pData.size() > 0) {
            len = pData.size();
            if (!mReceiveConnect) {
                boolean bIsError = len != RECEIVE_CONNECT_PRESSURE.length;
                // A packet of a different length skips the byte compare and sets bIsError.
                // So any packet whose size is not 8 is rejected as a connect reply.
                if (len == RECEIVE_CONNECT_PRESSURE.length) {
                    for (index = 0; index < RECEIVE_CONNECT_PRESSURE.length; index++) {
                        if (!RECEIVE_CONNECT_PRESSURE[index].equals(pData.get(index))) {
                            bIsError = true;
                            break;
                        }
                    }
                }
                if (!bIsError) {
                    mReceiveConnect = true;
                    // The power query is sent only after the connect reply matches. Its reply is
                    // handled on the next call, through the second branch.
                    sendTestMessage(SEND_CHECK_POWER_PRESSURE);
                } else {
                    Toast.makeText(this, R.string.bluetooth_fail_receive_connect, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "bluetooth_fail_receive_connect====>size=" + len);
                    stopReceiveMessageThread();
                    sendStopTestUI();
                }
            } else if (!mReceiveCheckPower) {
                boolean bIsError = len != RECEIVE_DATA_POWER;
                // The power reply is 9 bytes long, which matches RECEIVE_DATA_POWER. Only its
                // first 6 bytes are compared against the header. A packet of another length skips
                // the compare and is treated as an error.
                if (len == 9 && pData.size() > 0) {
                    Log.i("tag", "doWithTestData: " + pData.toArray());
                    for (index = 0; index < RECEIVE_CHECK_POWER_PRESSURE.length; index++) {
                        if (!RECEIVE_CHECK_POWER_PRESSURE[index].equals(pData.get(index))) {
                            Log.d(TAG, "bluetooth_fail_receive_check_power====>index=" + index);
                            bIsError = true;
                            break;
                        }
                    }
                }
                if (!bIsError) {
                    // The two bytes before the last are turned into hex text, joined and parsed as
                    // base 16. If they read 0E and 10, the text 0E10 parses to 3600, which is not
                    // below POWER_TOO_LOW, so the start command goes out. 0E0F parses to 3599 and
                    // stops the reader.
                    int power = 0;
                    String power1 = UtilityBase.getHexStringByByte(pData.get(len - 3)) + UtilityBase.getHexStringByByte(pData.get(len - 2));
                    power = Integer.parseInt(power1, 16);
                    Log.d(TAG, "bluetooth_success_receive_check_power====>power=" + power + "mv");
                    if (power < POWER_TOO_LOW) {
                        Toast.makeText(this, R.string.blood_pressure_device_no_power, Toast.LENGTH_LONG).show();
                        stopReceiveMessageThread();
                    } else {
                        mReceiveCheckPower = true;
                        Log.d(TAG, "start_pressure-------启动测量");
                        sendTestMessage(SEND_START_PRESSURE);
                    }
                } else {
                    Log.d(TAG, "bluetooth_fail_receive_check_power====>size=" + len);
                    stopReceiveMessageThread();
                    sendStopTestUI();
                }
            } else if (!mReceiveStart) {
                // The compare runs only for an eight-byte packet, so a mismatch, and with it an
                // error here, is only possible at that length.
                boolean bIsError = false;
                if (len == RECEIVE_START_PRESSURE.length) {
                    for (index = 0; index < RECEIVE_START_PRESSURE.length; index++) {
                        if (!RECEIVE_START_PRESSURE[index].equals(pData.get(index))) {
                            bIsError = true;
                            break;
                        }
                    }
                }
                if (!bIsError) {
                    mReceiveStart = true;
                    // Switches the button to its stop tag, so the next click sends the stop
                    // command.
                    sendStartTestUI();
                } else {
                    Toast.makeText(this, R.string.bluetooth_fail_receive_begin, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "bluetooth_fail_receive_begin====>size=" + len);
                    stopReceiveMessageThread();
                    sendStopTestUI();
                }
            } else {
                boolean bIsError = false;
                // While a stop is pending, every eight-byte packet is taken as the stop reply,
                // including one that would otherwise be an error packet. Match or not, the reader
                // is stopped and the button reset, and the packet goes no further.
                if (mRequestStopTest && len == RECEIVE_STOP_PRESSURE.length) {
                    for (index = 0; index < RECEIVE_STOP_PRESSURE.length; index++) {
                        if (!RECEIVE_STOP_PRESSURE[index].equals(pData.get(index))) {
                            bIsError = true;
                            Toast.makeText(this, R.string.bluetooth_fail_receive_stop, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "bluetooth_fail_receive_stop====>index=" + index);
                            stopReceiveMessageThread();
                            sendStopTestUI();
                            break;
                        }
                    }
                    if (!bIsError) {
                        stopReceiveMessageThread();
                        sendStopTestUI();
                    }
                    return;
                }
                // Set before any length check, so even a dropped packet marks the session as
                // measuring. Back press then sends a stop, and the reader counts empty polls
                // toward its limit.
                mReceiveDataIng = true;

                // A matching eight-byte error packet shows a message chosen by byte 6 and ends the
                // session. Any eight-byte packet then reaches the length check below, which logs
                // it as dropped and returns.
                if (len == RECEIVE_DATA_ERROR) {
                    int i = 0;
                    // bIsError holds only when every header byte matches.
                    bIsError = true;
                    for (i = 0; i < RECEIVE_TEST_ERROR_PRESSURE.length; i++) {
                        bIsError = bIsError && RECEIVE_TEST_ERROR_PRESSURE[i].equals(pData.get(i));
                    }
                    if (bIsError) {
                        if (pData.get(6).equals((byte) 0x01)) {
                            Toast.makeText(this, R.string.blood_pressure_state_is_right, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "=====>请检查血压计佩戴是否正确 ");
                        } else if (pData.get(6).equals((byte) 0x02)) {
                            Toast.makeText(this, R.string.blood_pressure_state_cuff_loose, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "=====>血压计袖带过松或漏气");
                        } else if (pData.get(6).equals((byte) 0x04)) {
                            Toast.makeText(this, R.string.blood_pressure_state_keep_quiet, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "=====>请保持安静 重新测量 ");
                        } else if (pData.get(6).equals((byte) 0x07)) {
                            Toast.makeText(this, R.string.blood_pressure_state_power_low, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "=====>血压计电量低，请充电 ");
                        } else {
                            Toast.makeText(this, R.string.bluetooth_fail_receive_ing, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "=====>bluetooth_fail_receive_ing 测量出错，请重新测量" + pData.get(6) + "/ " + pData.get(7));
                        }
                        stopReceiveMessageThread();
                        sendStopTestUI();
                    }
                }

                boolean bIsOkResult = false;
                // Only 13-byte live-pressure packets and 20-byte result packets go on. Any other
                // length is logged and dropped.
                if (len == RECEIVE_DATA_ING) {
                    bIsOkResult = false;
                } else if (len == RECEIVE_DATA_RESULT) {
                    bIsOkResult = true;
                } else {
                    Log.d(TAG, "发生丢包数据=========>>" + len);
                    return;
                }
                if (bIsOkResult) {
                    //返回有效数据
                    for (index = 0; index < RECEIVE_TEST_RESULT_PRESSURE.length; index++) {
                        if (!RECEIVE_TEST_RESULT_PRESSURE[index].equals(pData.get(index))) {
                            Log.d(TAG, "发生错误数据=========>>" + pData.toString());
                            return;
                        }
                    }
                    // Values are read by offsets from the end. In a 20-byte packet the systolic
                    // pair sits at indexes 13 and 14, diastolic at 15 and 16 and pulse at 17 and
                    // 18, and index 19 is not read. Each value is the XOR of its pair: if toTenInt
                    // yields 2 and 74 for the pulse pair, pul is 72.
                    int PUL_L = UtilityBase.toTenInt(pData.get(len - 2));
                    int PUL_H = UtilityBase.toTenInt(pData.get(len - 3));
                    int DIA_L = UtilityBase.toTenInt(pData.get(len - 4));
                    int DIA_H = UtilityBase.toTenInt(pData.get(len - 5));
                    int SYS_L = UtilityBase.toTenInt(pData.get(len - 6));
                    int SYS_H = UtilityBase.toTenInt(pData.get(len - 7));
                    int pul = PUL_L ^ PUL_H;
                    int dia = DIA_L ^ DIA_H;
                    int sys = SYS_L ^ SYS_H;
                    Log.d(TAG, "pul=========>>" + String.valueOf(pul));
                    Log.d(TAG, "dia=========>>" + String.valueOf(dia));
                    Log.d(TAG, "sys=========>>" + String.valueOf(sys));

                    // Stopping the reader resets the stage flags and ends the read loop before
                    // this page finishes.
                    stopReceiveMessageThread();
                    sendStopTestUI();

                    // Values travel as string extras, together with auto_test true and the
                    // selected condition label.
                    Intent inOut = new Intent(this, MeasureSpDetailActivity.class);
                    inOut.putExtra("pul", "" + pul);
                    inOut.putExtra("dia", "" + dia);
                    inOut.putExtra("sys", "" + sys);
                    inOut.putExtra("auto_test", true);
                    inOut.putExtra("condition", condition);
                    this.startActivity(inOut);
                    finish();
                } else {
                    // In a 13-byte packet, index 7 gives the high byte, and index 10 is XORed with
                    // it to give the low byte. If toTenInt yields 1 and 33, p = 256 + (33 ^ 1) =
                    // 256 + 32 = 288, shown as 288. A pressure of 5 would show as 005.
                    int p0 = UtilityBase.toTenInt(pData.get(len - 6));  //高8位
                    int p1 = UtilityBase.toTenInt(pData.get(len - 3));   //低8位
                    int p = (p0 << 8) + (p1 ^ p0);
                    //返回显示数据
                    Log.d(TAG, "p=========>>" + String.valueOf(p));
                    this.mBloodPreValueTV.setText(String.format("%03d", p));
                }
            }
        }
    }

    /**
     * 绑定腕表设备
     */
    private void bondBluetoothDevice(BluetoothDevice device, boolean isOldDevice) {
        // Discovery is cancelled first so it is not running while the socket connects. A bonded
        // device connects at once. Otherwise createBond is called through reflection, and the
        // connect waits for the bond-state broadcast; if the reflective call fails, the page
        // finishes.
        this.mBluetoothAdapter.cancelDiscovery();
        this.mBluetoothDevice = device;
        if (this.mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            new ConnectThread(this.mBluetoothDevice, isOldDevice).start();
        } else {
            try {
                Method creMethod = BluetoothDevice.class.getMethod("createBond");
                creMethod.invoke(this.mBluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.bluetooth_bond_fail, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * 蓝牙测试信息接收线程
     */
    private class ReceiveMessageThread extends Thread {
        @Override
        public void run() {
            // The whole loop runs while holding the static mLockObj, so a reader started after
            // stopReceiveMessageThread waits until the previous one has left its loop. Each pass
            // checks available(), reads only when bytes are there, and sleeps SLEEP_RECEIVE_TIME.
            int len = 0;
            int countTimes = 0;
            List<Byte> list = new ArrayList<Byte>();
            synchronized (mLockObj) {
                if (null != mBluetoothSocket) {
                    try {
                        mInInputStream = mBluetoothSocket.getInputStream();
                        while (!MeasureSpActivity.this.mStopReadThread) {
                            Log.d(TAG, "===================================mStopReadThread while begin");
                            list.clear();
                            // A single read takes at most 100 bytes, which is more than the
                            // 20-byte result packet.
                            byte[] buf = new byte[100];
                            len = 0;
                            if (null != mInInputStream && mInInputStream.available() > 0) {
                                Log.d(TAG, "mInInputStream.available()=" + mInInputStream.available());
                                len = mInInputStream.read(buf);
                            }
                            // One read becomes one packet. If a reply is split across reads, the
                            // pieces are handled as separate packets. The handler only logs
                            // packets of unknown length once measuring has begun, while the connect
                            // and power stages reject them and the start stage accepts them.
                            for (int index = 0; index < len; index++) {
                                list.add(buf[index]);
                                Log.d(TAG, UtilityBase.getHexStringByByte(buf[index]) + "=======>len=" + len);
                            }
                            if (len > 0) {
                                // A copy of the list is sent, so clearing the list on the next
                                // pass does not affect this message.
                                mHandler.obtainMessage(MSG_START_DATA_LIST, new ArrayList<Byte>(list)).sendToTarget();
                                // Any data resets the silence counter, so the limit of 20 applies
                                // to consecutive empty polls only.
                                countTimes = 0;
                                Log.d(TAG, "===================================" + list.size());
                            } else {
                                // Empty polls are counted while measuring, or whenever the stream
                                // reports nothing available. Twenty in a row post
                                // MSG_MEASURE_EXCEPTION_FAIL and end the loop.
                                if (mReceiveDataIng || mInInputStream.available() <= 0) {
                                    countTimes++;
                                    Log.d(TAG, "=================================== len=0");
                                    if (countTimes >= 20) {
                                        Log.d(TAG, "ReceiveMessageThread  retryCount=" + countTimes);
                                        Log.i(TAG, "sendStartTest: 4");
                                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                                        break;
                                    }
                                }
                            }
                            // interrupt() from stopReceiveMessageThread cuts this sleep short. The
                            // exception is printed, and the loop then checks mStopReadThread.
                            try {
                                Thread.sleep(SLEEP_RECEIVE_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "===================================mStopReadThread while end");
                        }
                    } catch (IOException e) {
                        // A read failure ends the loop and fails the measurement through the
                        // handler, which also finishes the page.
                        e.printStackTrace();
                        Log.d(TAG, "ReceiveMessageThread  exception");
                        mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                    }
                } else {
                    Log.d(TAG, "ReceiveMessageThread  mBluetoothSocket null");
                    mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                }
            }
        }
    }

    /**
     * 启动处理血压监听线程
     */
    private void startReceiveMessageThread() {
        // Only one reader runs at a time. A new one is created only after stopReceiveMessageThread
        // has set the field to null.
        if (null == mReceiveMessageThread) {
            mReceiveMessageThread = new ReceiveMessageThread();
            mReceiveMessageThread.start();
            Log.d(TAG, "===================================startReceiveMessageThread");
        }
    }

    /**
     * 停止处理血压监听线程
     */
    private void stopReceiveMessageThread() {
        if (null != mReceiveMessageThread) {
            // Resetting the stage flags sends the next session back to the connect stage;
            // mReceiveCheckPower is reset in sendStartTest instead. When no reader exists, nothing
            // is reset.
            mReceiveConnect = false;
            mReceiveStart = false;
            mReceiveDataIng = false;
            mRequestStopTest = false;
            // The loop sees this flag on its next pass. interrupt only shortens a sleep in
            // progress.
            mStopReadThread = true;
            if (mReceiveMessageThread.isAlive()) {
                mReceiveMessageThread.interrupt();
            }
            mReceiveMessageThread = null;
            Log.d(TAG, "===================================stopReceiveMessageThread");
        }
    }

    /**
     * 开始血压测试-发送连接腕表信息
     */
    private void sendStartTest() {
        // Does nothing while a reader exists. The connect command is written first. Only after a
        // successful write are the stop flag and the power flag cleared and the reader started.
        if (null == mReceiveMessageThread) {
            if (null == mBluetoothSocket) {
                mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
            } else {
                if (sendTestMessage(SEND_CONNECT_PRESSURE)) {
                    Log.d(TAG, "sendStartTest");
                    mStopReadThread = false;
                    mReceiveCheckPower = false;
                    startReceiveMessageThread();
                } else {
                    Log.i(TAG, "sendStartTest: 1");
                    mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
                }
            }
        }
    }

    /**
     * 测量开始后，按钮切换为停止检测的显示
     */
    private void sendStartTestUI() {
        this.mStartBtn.setBackgroundResource(R.drawable.bg_btn_login);
        this.mStartBtn.setText(R.string.blood_pressure_stop_test);
        this.mStartBtn.setTextColor(getResources().getColor(R.color.color_white));
        this.mStartBtn.setTag(TAG_BTN_STOP_TEST);
    }

    /**
     * 处理连接成功之后的UI改变
     */
    private void updateStartTestState() {
        // Calling stopReceiveMessageThread here clears stage flags left from an earlier session.
        // It has no effect when no reader exists.
        stopReceiveMessageThread();
        this.mBtImgBtn.setBackgroundResource(R.mipmap.ly);
        this.mBtConStateTV.setText(R.string.blood_pressure_connnect_device);
        this.mStartBtn.setBackgroundResource(R.drawable.bg_btn_login);
        this.mStartBtn.setClickable(true);
        this.mStartBtn.setTag(TAG_BTN_START_TEST);
    }

    /**
     * 停止测量的操作
     */
    public void sendStopTest() {
        // Sending the stop command only marks mRequestStopTest. The session ends when
        // doWithTestData receives an eight-byte reply. A missing socket or a failed write fails
        // the measurement instead.
        if (null == mBluetoothSocket) {
            Log.i(TAG, "sendStartTest: 2");
            mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
        } else {
            if (sendTestMessage(SEND_STOP_PRESSURE)) {
                Log.d(TAG, "sendStopTest");
                mRequestStopTest = true;
            } else {
                Log.i(TAG, "sendStartTest: 3");
                mHandler.sendEmptyMessage(MSG_MEASURE_EXCEPTION_FAIL);
            }
        }
    }

    /**
     * Resets the button to its start text and tag at the end of every session, successful or not,
     * so the next click calls sendStartTest.
     */
    private void sendStopTestUI() {
        this.mStartBtn.setBackgroundResource(R.drawable.bg_btn_login);
        this.mStartBtn.setText(R.string.blood_pressure_start_test);
        this.mStartBtn.setTextColor(getResources().getColor(R.color.white));
        this.mStartBtn.setTag(TAG_BTN_START_TEST);
    }

    /**
     * 发送测试信息
     */
    private boolean sendTestMessage(byte[] msg) {
        boolean isSend = false;
        try {
            // Every send first sleeps 100 ms on the calling thread, which for sends made from
            // doWithTestData is the main thread. The input stream fetched below is used only for a
            // log line. The reply is left to the reader thread.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (null == mBluetoothSocket) {
            Toast.makeText(this, "蓝牙尚未连接", Toast.LENGTH_LONG).show();
        } else {
            try {
                mOutputStream = mBluetoothSocket.getOutputStream();
                InputStream in = mBluetoothSocket.getInputStream();
                if (null != mOutputStream) {
                    mOutputStream.flush();
                    mOutputStream.write(msg);
                    isSend = true;
                }
                Log.i("tag", "sendTestMessage: " + in.available());
            } catch (Exception e) {
                // On a write error the output stream is flushed and closed, and false is returned.
                // The start and stop paths then post MSG_MEASURE_EXCEPTION_FAIL.
                e.printStackTrace();
                try {
                    if (null != mOutputStream) {
                        mOutputStream.flush();
                        mOutputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isSend;
    }

    @Override
    public void onBackPressed() {
        destroy_2();
    }

    class MyViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.blood_pressure_start_btn:
                    // The tag is an Integer set by updateStartTestState, sendStartTestUI or
                    // sendStopTestUI. The button cannot be clicked before the first of these has
                    // run.
                    int tag = (Integer) view.getTag();
                    if (tag == TAG_BTN_START_TEST) {
                        MeasureSpActivity.this.sendStartTest();
                    } else if (tag == TAG_BTN_STOP_TEST) {
                        MeasureSpActivity.this.sendStopTest();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class GalleryCheckTimeAdapter extends BaseAdapter {

        private Context myContext;

        private GalleryCheckTimeAdapter(Context myContext) {
            this.myContext = myContext;
        }

        @Override
        public int getCount() {
            // One gallery item per label, so the count follows checkTimeLabels.
            return checkTimeLabels.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned. getView reads the label from checkTimeLabels.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            TextView tv;
            // Recycled views are reused as TextViews. New ones get text size 25 once, and every
            // view gets its label and bottom gravity on each call.
            if (view == null) {
                tv = new TextView(myContext);
                tv.setTextSize(25);
            } else {
                tv = (TextView) view;
            }
            tv.setText(checkTimeLabels.get(pos));
            tv.setGravity(Gravity.BOTTOM);
            return tv;
        }
    }

}
