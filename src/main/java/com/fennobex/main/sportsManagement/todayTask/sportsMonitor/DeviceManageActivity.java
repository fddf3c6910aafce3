/*
 * Lists Bluetooth devices for the "ecg" device type and hands row taps to DeviceAdapter by
 * position. Classic discovery is started through BluetoothTools. When discovery finishes, the
 * broadcast receiver starts a BLE scan (API 18 and up), so the two searches run one after the
 * other. Devices from the receiver, the LE callback and the saved default address all go through
 * addDevice, which skips known addresses and posts a refresh to refreshHandler. The screen also
 * asks for permissions and, if the first one is denied, offers to open the app's settings page.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fennobex.R;
import com.fennobex.comm.blutooth.BluetoothTools;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;

import java.util.ArrayList;

public class DeviceManageActivity extends Activity {

    private ListView lsv_bt;
    private DeviceAdapter mAdapter;
    /**
     * The same list object is given to the adapter, so it is changed in place and the adapter is
     * notified; startDiscovery clears it.
     */
    private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<>();
    private BroadcastReceiver mBluetoothReceiver;
    private IntentFilter mFilter = new IntentFilter();
    private DeviceManager mDeviceManager = new DeviceManager();
    /**
     * Picks the key used by getDefalutDevice and is passed to the adapter.
     */
    private String device_type = "ecg";
    private Button btn_search;
    private ProgressBar device_progressBar;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setdevice_krl);
        lsv_bt = (ListView) findViewById(R.id.lsv_bluetooth);

        // Setting ListView
        lsv_bt.setDrawingCacheBackgroundColor(0x00000000);
        lsv_bt.setScrollingCacheEnabled(false);
        lsv_bt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the row position is passed on; what a tap does is left to the adapter.
                mAdapter.setBondstatusChange(position);
            }
        });
        // Setting Adapter
        setAdapter();
        // Setting BroadcastReceiver
        setBroadcastReceiver();
        // Register Filter
        registerReceiver(mBluetoothReceiver, mFilter);
        // Runs after setAdapter because addDevice posts to refreshHandler, which calls mAdapter
        // when the message is handled.
        getDefalutDevice();

        device_progressBar = (ProgressBar) findViewById(R.id.device_progressBar);
        AppTools.checkAPI(getWindow());
        // The answer arrives in onRequestPermissionsResult, which only handles request code 1.
        AppTools.applyPermission(this);
    }

    /**
     * 检查到没有权限，提示跳到权限设置
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Only the first result is checked: for results [GRANTED, DENIED] no dialog is
                // shown.
                if (0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // Not cancelable, so the user must pick Yes (open settings) or No (toast
                    // only).
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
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
                                    ToastUtils.showToast(mContext, "请设置权限以保证软件的正常运行！");
                                }
                            })
                            .create();

                    dialog.show();
                }
                break;

            default:
                break;

        }

    }

    /**
     * 打开本应用的详情设置界面
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the app details screen is opened with a package URI; older versions use the
        // settings class name with a package extra.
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
        super.onDestroy();
        // Matches the registerReceiver in onCreate; stopLeScan is given the same callback object
        // that startBleDiscovery passes to startLeScan.
        unregisterReceiver(mBluetoothReceiver);
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
        }
    }

    // The method to set Adapter
    private void setAdapter() {
        mAdapter = new DeviceAdapter(this, mDeviceList, true);
        Logg.i("setAdapter: " + (mDeviceList == null));
        mAdapter.setDeviceType(device_type);
        lsv_bt.setAdapter(mAdapter);
        Logg.i("setAdapter: " + mDeviceList.size());
    }

    // The method to set Receiver and add filter
    private void setBroadcastReceiver() {
        // Any of these five actions is delivered to the receiver below.
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        mBluetoothReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = null;
                String action = intent.getAction();

                Log.i("tag", "onReceive: " + action);
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    device_progressBar.setVisibility(View.VISIBLE);
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    device_progressBar.setVisibility(View.INVISIBLE);
                    mAdapter.notifyDataSetChanged();
                    startBleDiscovery();
                } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    // Devices without a name are dropped here, and known addresses are skipped
                    // before addDevice repeats the same check; the LE path applies no name filter.
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logg.i("onReceive: " + device.getName());
                    if (device.getName() != null) {
                        for (BluetoothDevice device2 : mDeviceList) {
                            if (device2.getAddress().equals(device.getAddress())) {
                                return;
                            }
                        }
                        addDevice(device);
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // When the adapter has just come on, for example after onSearchDeviceBtnClick
                    // turned it on, the user is offered a search.
                    if (BluetoothTools.getAdapterStatus() == BluetoothAdapter.STATE_ON) {
                        showAdapterTurnOnDialog();
                    }
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    // 绑定状态变化暂不处理
                }

            }

        };
    }

    private void showAdapterTurnOnDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("蓝牙已经打开是否查找设备");
        dialog.setButton("查找", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDiscovery();
            }
        });
        dialog.show();
    }

    private void getDefalutDevice() {
        // For "ecg" the address is read under DeviceManager.Device_Ecg_Addr; any other type is
        // used as the key itself. A null or malformed address adds nothing: checkBluetoothAddress
        // wants uppercase hex, so "00:11:22:aa:bb:cc" is rejected.
        String defaultAddr = mDeviceManager.readBluetoothDevice(device_type.equals("ecg") ? DeviceManager.Device_Ecg_Addr : device_type);
        if (defaultAddr != null) {
            if (BluetoothAdapter.checkBluetoothAddress(defaultAddr)) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(defaultAddr);
                addDevice(device);
            }
        }
    }

    public void onSearchDeviceBtnClick(View v) {

        // When Bluetooth is off it is turned on instead, and the search is offered later through
        // the STATE_CHANGED dialog.
        if (BluetoothTools.getAdapterStatus() == BluetoothAdapter.STATE_ON) {
            startDiscovery();
        } else {
            BluetoothTools.turnOnAdapter();
            Toast.makeText(this, "正在打开本地适配器", Toast.LENGTH_SHORT).show();
        }
    }

    // 开始搜索
    private void startDiscovery() {
        Toast.makeText(this, "正在查找设备", Toast.LENGTH_SHORT).show();
        BluetoothTools.startDiscovery();
        // Clearing after discovery starts and re-adding the saved device puts the default device
        // first in the fresh list.
        mDeviceList.clear();
        getDefalutDevice();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created with the main thread's looper, since activity fields are set up there; every
     * message, whatever its content, refreshes the list.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        }

    };

    // One callback for the screen: a scan already running with it is not started again, and
    // onDestroy stops it through stopLeScan.
    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Adding on the UI thread keeps mDeviceList changes on the same thread as the
                    // adapter that reads it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addDevice(device);
                        }
                    });
                }
            };

    private void startBleDiscovery() {
        // Below API 18 classic discovery is started again instead, which will end in another
        // DISCOVERY_FINISHED and call this method again.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
        } else {
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }
        // If the saved device is already listed, addDevice skips it, so this only restores it
        // after a clear.
        getDefalutDevice();
        mAdapter.notifyDataSetChanged();
    }



    private void addDevice(BluetoothDevice device) {
        // Linear search by address; a match returns before the list or the adapter is touched.
        for (BluetoothDevice device2 : mDeviceList) {
            if (device2.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDeviceList.add(device);
        // The refresh is posted rather than run directly, so several adds in a row each queue a
        // notifyDataSetChanged.
        refreshHandler.sendEmptyMessage(0);
    }
}
