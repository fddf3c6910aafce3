/*
 * Lists Bluetooth devices the user can connect to: devices remembered in history, devices already
 * connected over GATT, and devices found by a repeating scan. History is kept as two "&"-joined
 * strings, one of names and one of addresses, in the same order. A tapped row goes through
 * saveWatchName, which connects only when the name contains "honor watch". On success,
 * connectSpecialDevice saves the device, appends it to history and opens EcgSportActivity. The
 * shared isConnectting flag makes every row refuse taps while an attempt is running.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.fastble.BleManager;
import com.fennobex.comm.fastble.conn.BleGattCallback;
import com.fennobex.comm.fastble.exception.BleException;
import com.fennobex.comm.fastble.scan.ListScanCallback;
import com.fennobex.comm.preference.DeviceSaveSP;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.widget.WaitingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备连接界面
 */
public class DeviceConnectActivity extends RootActivity {
    private final static String TAG = DeviceConnectActivity.class
            .getSimpleName();
    private TextView search;
    private LinearLayout layout_device_list;
    private LinearLayout history_device_list;
    /**
     * Taken once in onCreate and shown again at the top of every scan round, so devices connected
     * later are not in it.
     */
    private List<BluetoothDevice> connectedDevices;
    /**
     * Holds the history as two parallel "&"-terminated strings, one of names and one of addresses;
     * showHistoryDevices pairs them by index.
     */
    private DeviceSaveSP knownDevice;
    private WaitingBar waitingBar;
    private BleManager bleManager;
    private Handler mHandler = new Handler();
    /**
     * Set by connectSpecialDevice before it connects and cleared by each of its three callbacks;
     * every row's click handler reads it.
     */
    private boolean isConnectting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏标题栏
        setContentView(R.layout.activity_setdevice);
        super.onCreate(savedInstanceState);
        layout_device_list = findViewById(R.id.enable_device_list_container);
        history_device_list = findViewById(R.id.history_device_list_container);
        waitingBar = findViewById(R.id.waitingBar);
        knownDevice = new DeviceSaveSP(context);
        search = findViewById(R.id.search_ble);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDevice();
            }
        });
        //搜索设备按钮
        search.setVisibility(View.GONE);
        ImageView img = (ImageView) nvGetRightButton();
        nvShowRightButton(true);
        img.setImageResource(R.mipmap.ecg_help);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 帮助按钮
            }
        });
        // BleManager must exist before showDisConnectState, which calls closeBluetoothGatt on it.
        bleManager = new BleManager(this);
        bleManager.enableBluetooth();
        showDisConnectState();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示历史设备
        String[] deviceName = knownDevice.getHistoryDevice().split("&");
        String[] deviceAddre = knownDevice.getHistoryDeviceAddre().split("&");
        showHistoryDevices(deviceName, deviceAddre);
        //自动搜索设备
        scanDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.closeBluetoothGatt();
    }

    /**
     * 搜索设备并显示
     */
    private void scanDevice() {
        // Does nothing while a scan is running, so repeated onResume calls or timeouts do not
        // stack scans; each new round clears the found list before rebuilding it.
        if (!bleManager.isInScanning()) {
            layout_device_list.removeAllViews();
            waitingBar.setVisibility(View.VISIBLE);

            //显示已连接的设备
            if (connectedDevices != null && connectedDevices.size() > 0) {
                for (int i = 0; i < connectedDevices.size(); i++) {
                    showDevice(connectedDevices.get(i));
                }
            }

            //开始扫描设备，超时后未发现设备则重新扫描
            bleManager.scanDevice(new ListScanCallback(10000) {
                // A new callback, and so a new empty list, is created per round, which means
                // deduplication only covers one round; the GATT-connected rows added above are not
                // in it.
                private List<BluetoothDevice> deviceList = new ArrayList<>();

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    super.onLeScan(device, rssi, scanRecord);
                }

                @Override
                public void onDeviceFound(BluetoothDevice[] bluetoothDevices) {

                }

                @Override
                public void onScanTimeout() {// 扫描结束
                    waitingBar.setVisibility(View.INVISIBLE);

                    // An empty round restarts the scan at once, so scanning loops until some
                    // device is found, then stops after that round.
                    if (deviceList.size() == 0) {
                        scanDevice();
                    }
                }

                @Override
                public void onScanStart() {

                }

                @Override
                public void onDeviceFound(final BluetoothDevice device) {// 扫描中发现设备
                    Log.i(TAG, "发现设备：" + device.getName());
                    // Rows and deviceList are touched on the UI thread, whatever thread the scan
                    // callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 扫描到尚未显示的设备就显示
                            if (!deviceList.contains(device)) {
                                showDevice(device);

                                deviceList.add(device);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 显示搜索到的设备
     */
    private void showDevice(BluetoothDevice device) {
        // Devices without a name, null or empty, are skipped.
        if (device.getName() != null && !"".equals(device.getName())) {
            // Found rows and history rows use the same layout; the field with id
            // last_device_connect_time shows the address here.
            View view = LayoutInflater.from(this).inflate(
                    R.layout.device_connect_item, null);
            ConstraintLayout connect = view
                    .findViewById(R.id.device_connect_item);
            // 显示蓝牙名称
            final TextView name = view
                    .findViewById(R.id.device_connect_device_name);
            final ImageView loading = view.findViewById(R.id.connect_loading);
            final TextView addr = view
                    .findViewById(R.id.last_device_connect_time);
            // The loading image's drawable must be an AnimationDrawable or this cast throws.
            final AnimationDrawable animation = (AnimationDrawable) loading
                    .getDrawable();
            name.setText(device.getName());
            addr.setText(device.getAddress());// 显示蓝牙地址
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bluetooth is enabled again on every tap, before the busy check.
                    bleManager.enableBluetooth();
                    if (isConnectting) {
                        ToastUtils.showToast(context, "请等待当前连接任务完成");
                    } else {
                        saveWatchName(device.getName(), device.getAddress(),
                                loading, animation);
                    }

                }
            });
            layout_device_list.addView(view);
        }


    }

    /**
     * 显示历史连接过的手表
     */
    private void showHistoryDevices(String[] deviceName, final String[] deviceAddre) {
        // Cleared first because onResume calls this each time the screen returns, which would
        // otherwise duplicate rows.
        history_device_list.removeAllViews();
        // Covers an empty history: "".split("&") yields a single empty string, so a placeholder
        // text is shown instead of rows.
        if ((deviceName.length == 1 && "".equals(deviceName[0]))
                || deviceName.length == 0) {
            TextView textView = new TextView(this.context);
            textView.setGravity(Gravity.CENTER);
            textView.setText("暂未连接过设备");
            history_device_list.addView(textView);
            return;
        }
        for (int i = 0; deviceName != null && i < deviceName.length; i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.device_connect_item, null);
            ConstraintLayout connect = view
                    .findViewById(R.id.device_connect_item);
            final TextView nameT = view
                    .findViewById(R.id.device_connect_device_name);
            final TextView addrT = view
                    .findViewById(R.id.last_device_connect_time);
            final String name = deviceName[i];
            // An empty name ends the whole loop, not just this entry: "A&&B&" splits to
            // ["A","","B"] and only A gets a row.
            if ("".equals(name)) {
                return;
            }
            // Assumes the address array is at least as long as the name array; connect success
            // appends a name and an address together to keep them aligned.
            final String address = deviceAddre[i];
            addrT.setText(address);
            nameT.setText(name);
            final ImageView loading = view.findViewById(R.id.connect_loading);
            final AnimationDrawable animation = (AnimationDrawable) loading
                    .getDrawable();
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bleManager.enableBluetooth();
                    if (isConnectting) {
                        ToastUtils.showToast(context, "请等待当前连接任务完成");
                    } else {
                        saveWatchName(name, address, loading, animation);
                    }

                }
            });
            history_device_list.addView(view);
        }
    }

    /**
     * 连接操作
     *
     * @param name    设备名称
     * @param address 设备地址
     */
    private void saveWatchName(final String name, final String address,
                               final ImageView loading, final AnimationDrawable animation) {
        // The spinner starts before the name check; the else branch or the connect callbacks stop
        // it.
        loading.setVisibility(View.VISIBLE);
        animation.start();
        // Case-sensitive substring match: "my honor watch 2" passes, "Honor Watch" does not and
        // gets the toast.
        if (name.contains("honor watch")) {//荣耀手表
            // Builds the device from the stored or scanned address; getRemoteDevice throws for an
            // address that is not a valid Bluetooth address.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

            connectSpecialDevice(device, animation, loading);
        } else {
            ToastUtils.showToast(context, "请连接华为运动手表设备");
            animation.stop();
            loading.setVisibility(View.GONE);
        }
    }

    private void connectSpecialDevice(BluetoothDevice device, AnimationDrawable animation, ImageView loading) {
        DeviceManager deviceManager = new DeviceManager();
        // Set before connectDevice so taps during the attempt are refused.
        isConnectting = true;
        bleManager.connectDevice(device, true, new BleGattCallback() {

            @Override
            public void onNotFoundDevice() {
                isConnectting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setVisibility(View.GONE);
                        bleManager.closeBluetoothGatt();
                        Toast.makeText(DeviceConnectActivity.this, "没有可用设备", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                // Service discovery starts here; its result goes to onServicesDiscovered, which
                // does nothing.
                gatt.discoverServices();//执行此方法才能通信
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setImageResource(R.mipmap.connect_success);
                        // The name and address are saved under "ecg" and "ecg_addr" before history
                        // is updated.
                        deviceManager.saveBluetoothDevice(device.getName(), "ecg");
                        deviceManager.saveBluetoothDevice(device.getAddress(), "ecg_addr");
                        String historyDevice = knownDevice.getHistoryDevice();
                        String historyDeviceAddre = knownDevice.getHistoryDeviceAddre();
                        // The test is a substring match on the whole joined string: with "Watch
                        // 2&" stored, a device named "Watch" is not added. Name and address are
                        // appended in the same step so both strings stay aligned.
                        if (!historyDevice.contains(device.getName())) {
                            knownDevice.setHistoryDevice(historyDevice + device.getName() + "&");
                            knownDevice.setHistoryDeviceAddr(historyDeviceAddre + device.getAddress() + "&");
                        }
                        onConnected();
                    }
                });
                // Runs right after posting, so the flag may clear before the UI runnable has run.
                isConnectting = false;
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            }

            @Override
            public void onConnectFailure(final BleException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setVisibility(View.GONE);
                        // Closes the GATT before telling the user; the exception is then passed to
                        // BleManager.handleException off the UI thread.
                        bleManager.closeBluetoothGatt();
                        ToastUtils.showToast(context, "连接失败");
                    }
                });
                isConnectting = false;
                bleManager.handleException(exception);
            }
        });
    }

    //按名称扫描并连接设备
    private void connectNameDevice(String name, String address, AnimationDrawable animation, ImageView loading) {
        DeviceManager deviceManager = new DeviceManager();
        isConnectting = true;
        // Same flow as connectSpecialDevice, but BleManager looks the device up by name (with
        // 10000 and false), and the saved and history values are the name and address passed in
        // rather than read from a device.
        bleManager.scanNameAndConnect(name, 10000, false, new BleGattCallback() {
            @Override
            public void onNotFoundDevice() {
                isConnectting = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setVisibility(View.GONE);
                        bleManager.closeBluetoothGatt();
                        Toast.makeText(DeviceConnectActivity.this, "没有可用设备", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                gatt.discoverServices();//执行此方法才能通信
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setImageResource(R.mipmap.connect_success);
                        deviceManager.saveBluetoothDevice(name, "ecg");
                        deviceManager.saveBluetoothDevice(address, "ecg_addr");
                        String historyDevice = knownDevice.getHistoryDevice();
                        String historyDeviceAddre = knownDevice.getHistoryDeviceAddre();
                        if (!historyDevice.contains(name)) {
                            knownDevice.setHistoryDevice(historyDevice + name + "&");
                            knownDevice.setHistoryDeviceAddr(historyDeviceAddre + address + "&");
                        }
                        onConnected();
                    }
                });
                isConnectting = false;
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            }

            @Override
            public void onConnectFailure(final BleException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                        loading.setVisibility(View.GONE);
                        bleManager.closeBluetoothGatt();
                        ToastUtils.showToast(context, "连接失败");
                    }
                });
                isConnectting = false;
                bleManager.handleException(exception);
            }
        });
    }


    /**
     * Drops any open GATT and empties the found list; onCreate uses it to start from a
     * disconnected state.
     */
    private void showDisConnectState() {
        bleManager.closeBluetoothGatt();
        layout_device_list.removeAllViews();
    }

    /**
     * 连接成功后进入心电运动界面
     */
    public void onConnected() {
        // finish() removes this screen so back from EcgSportActivity does not return to the device
        // list.
        App.setContext(context);
        Intent intent = new Intent(context, EcgSportActivity.class);
        startActivity(intent);
        finish();
    }
}
