/*
 * Lists nearby BLE devices for the user to pick, then records the choice. onCreate asks the user
 * to turn Bluetooth on if it is off. The scanner is then created in one of three places: right
 * away, after the enable dialog returns OK, or when the state-change broadcast reports the adapter
 * on. Each scan result from the scanner's listener goes into the list adapter, which skips
 * duplicates and redraws the list. The bottom button clears the list and starts a timed scan, and
 * tapping a row saves the device's address and type through DeviceManager and closes the page.
 */
package com.fennobex.main.bfMeasure;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;

import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PageRuler {
    /**
     * Create(...) must be called on the scanner before scanning, and this happens only once
     * Bluetooth is on.
     */
    BleScan bleScanner = new BleScan();
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothAdapter mAdapter;
    /**
     * Set true when a scan starts, and false when the scanner reports it has finished or a device
     * is chosen.
     */
    private boolean mScanning;
    /**
     * Scan length in milliseconds, passed to ScanLeStartDevice, so each button press scans for
     * five seconds.
     */
    private static final int SCAN_PERIOD = 5000;//扫描蓝牙设备的时长

    private ProgressBar rightBtn;//头部的右边按钮
    private Button deviceSearchBtn;//在界面底部的搜索按钮
    private ListView device_scan_lv;
    private Button device_search_bottom;

    private DeviceManager dManager = new DeviceManager();
    @Override
    public void onCreate(Bundle paramBundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_scan);
        super.onCreate(paramBundle);
        App.setContext(this);
        AppTools.applyPermission(this);
        // initView must run before the listeners below, because the scan listener calls
        // mLeDeviceListAdapter, which initView creates.
        initView();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Request code 2 ties this dialog to the branch in onActivityResult that either creates
        // the scanner or closes the page.
        if (!mAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        }else {
            bleScanner.Create(DeviceScanActivity.this);
        }
        // Each device found is added and the list redrawn; addDevice ignores a device already in
        // the list, so repeated results do not create extra rows.
        bleScanner.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice device) {
                mLeDeviceListAdapter.addDevice(device);
                mLeDeviceListAdapter.notifyDataSetChanged();
            }
        });
        bleScanner.setOnScanFinish(new BleScan.OnScanFinish() {
            @Override
            public void OnListening() {
                mScanning = false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is checked. The loop stops at the first denied permission and shows
        // one dialog, so with grantResults {GRANTED, DENIED, DENIED} it returns at index 1 and a
        // single dialog appears.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Yes opens this app's system details page so the user can grant permissions;
                    // No only shows a toast and leaves the permissions as they are.
                    new AlertDialog.Builder(context).setCancelable(false).setMessage("您需要为本软件添加位置和存储权限！").setTitle("提示：").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getAppDetailSettingIntent(context);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtils.showToast(context, "请设置权限以保证软件的正常运行！");
                        }
                    }).create().show();
                    return;
                }
            }
        }
    }

    /**
     * Builds an intent for this app's settings page: API 9 and up use the application-details
     * action with a package URI, and older versions name the settings component directly with the
     * package as an extra.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent start from any context, not only an activity.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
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
    public void onActivityResult(int requestCode, int Code, Intent paramIntent) {
        // Only request code 2, the enable-Bluetooth dialog, is handled. RESULT_OK creates the
        // scanner, and any other result, such as the user declining, closes the page because
        // nothing can be scanned.
        switch (requestCode) {
            case 2:
                if (Code == RESULT_OK) {
                    bleScanner.Create(DeviceScanActivity.this);// 开启蓝牙功能
                } else {
                    finish();// 未开启蓝牙则关闭页面
                }
                break;
            default:
                break;
        }
    }

    //广播接收器
    private final BroadcastReceiver mGattUpdateReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Creates the scanner when Bluetooth turns on while this page is showing, which covers
            // enabling it outside the dialog; it reads the adapter's current state rather than the
            // broadcast extra.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(paramIntent.getAction())) {
                if (BluetoothAdapter.STATE_ON == mAdapter.getState()) {
                    bleScanner.Create(DeviceScanActivity.this);// 开启蓝牙功能
                }
            }
        }
    };

    //蓝牙状态变化的广播过滤器
    private static IntentFilter makeUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver listens only while the page
        // is in the foreground; the two calls must stay paired or unregisterReceiver throws.
        registerReceiver(mGattUpdateReceive, makeUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceive);
        // Empties the list, so returning to the page shows no old results until the next scan.
        mLeDeviceListAdapter.clear();
    }

    @Override
    public void initBar() {
        nvSetTitle("蓝牙设备列表");
    }
    @Override
    public void initView() {
        initBar();
        device_search_bottom = (Button) findViewById(R.id.device_search_bottom);//底部扫描按钮
        device_search_bottom.setOnClickListener(this);
        device_scan_lv = (ListView) findViewById(R.id.device_scan_lv);
        device_scan_lv.setOnItemClickListener(this);
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        device_scan_lv.setAdapter(mLeDeviceListAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void saveData() {
    }

    @Override
    public void flushPage() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's list, whose order matches the rows shown.
        final BleDevice device = mLeDeviceListAdapter.getDevice(position);

        // Only device type 2 stops the scan and opens DeviceControlFatActivity, passing the
        // BleDevice itself under DEVICE_ADDRESS. Other types open nothing but still reach the
        // saving and finish below.
        switch(device.getDeviceType()){
            case 2://体脂称
                Intent intent2 = new Intent(DeviceScanActivity.this, DeviceControlFatActivity.class);
                intent2.putExtra("DEVICE_ADDRESS", device);
                bleScanner.scanLeStopDevice();
                startActivity(intent2);
                break;

        }
        mScanning = false;
        // Every tapped device's MAC address and type are stored before the page closes, whatever
        // the type.
        dManager.saveSsBluetoothBLEDevice(device.getBluetoothDevice().getAddress());
        dManager.saveSsBluetoothBLEDeviceType(device.getDeviceType());
        finish();
    }

    /**
     * listview的数据适配器（内部类）
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Rows keep the order in which devices were discovered.
         */
        private List<BleDevice> mLeDevices=new ArrayList<BleDevice>();;
        private LayoutInflater mInflator;
        public LeDeviceListAdapter() {
            super();
            mInflator = DeviceScanActivity.this.getLayoutInflater();
        }

        public void addDevice(BleDevice device) {
            // The duplicate check uses BleDevice.equals, so whether a device seen again counts as
            // the same one depends on that class.
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }
        public void setmLeDevices(List<BleDevice> mLeDevices){
            // Swaps in the given list object itself and triggers no redraw, so
            // notifyDataSetChanged must follow for the view to update.
            this.mLeDevices=mLeDevices;
        }

        public BleDevice getDevice(int position) {
            return mLeDevices.get(position);
        }
        public void clear() {
            mLeDevices.clear();
            // Redraws here, so callers need no separate notify after clearing.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }
        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since the devices carry no numeric id.
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row inflates its layout and caches its three TextViews in a ViewHolder stored
            // as the tag; a recycled row reuses that holder and skips the findViewById calls.
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddressView = (TextView) view.findViewById(R.id.device_address);
                viewHolder.deviceNameView = (TextView) view.findViewById(R.id.device_name);
                viewHolder.deviceRssiView= (TextView) view.findViewById(R.id.device_rssi); view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BleDevice device = mLeDevices.get(i);
            if (device != null) {
                viewHolder.deviceAddressView.setText(device.getBluetoothDevice().getAddress());
                viewHolder.deviceNameView.setText(device.getBluetoothDevice().getName());
                // A reading of -60 shows as "Rssi:-60".
                viewHolder.deviceRssiView.setText("Rssi:"+device.getRssi());
            }
            return view;
        }
    }
    static class ViewHolder {
        TextView deviceNameView;
        TextView deviceAddressView;
        TextView deviceRssiView;
    }
    @Override
    public void onClick(View view) {
        // Clears the list before scanning, so each press shows only results from the new scan,
        // which runs for SCAN_PERIOD (5000 ms) until the finish listener resets mScanning.
        mLeDeviceListAdapter.clear();
        bleScanner.ScanLeStartDevice(SCAN_PERIOD);
        mScanning=true;
    }
}
