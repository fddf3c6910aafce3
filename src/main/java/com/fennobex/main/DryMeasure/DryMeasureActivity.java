/*
 * Runs a blood-lipid measurement over Bluetooth LE: it scans for devices, lets the user pick one
 * from DryDeviceListDialogFragment, connects, subscribes to a notify characteristic, builds a
 * result frame from the notifications, shows the parsed items in a grid and uploads them. Scan
 * results reach the dialog through EventBus, and the dialog calls back into connectSpecialDevice.
 * Connection callbacks chain in order: a successful connect starts service discovery, and
 * discovery starts startNotify. A partial frame is kept in mDryReceivedData between notifications.
 * mItemList is shared by the grid adapter and the start button, which clears it before a new scan.
 */
package com.fennobex.main.DryMeasure;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.fastble.BleManager;
import com.fennobex.comm.fastble.conn.BleCharacterCallback;
import com.fennobex.comm.fastble.conn.BleGattCallback;
import com.fennobex.comm.fastble.exception.BleException;
import com.fennobex.comm.fastble.scan.ListScanCallback;
import com.fennobex.comm.log.Logger;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CircleProgressbar4Dialog;
import com.fennobex.model.main.DryMeasure.DryDetectItem;
import com.fennobex.model.main.DryMeasure.DryDetectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DryMeasureActivity extends RootActivity implements PageRuler {

    /**
     * UUIDs of the service and notify characteristic that carry the meter's readings;
     * onServicesDiscovered subscribes with these.
     */
    public static final String USR_SERVICE = "0003cdd0-0000-1000-8000-00805f9b0131";
    public static final String USR_CHARACTERISTIC_NOTIFY = "0003cdd1-0000-1000-8000-00805f9b0131";
    @BindView(R.id.dry_grid_view)
    GridView mDryGridView;
    private TextView rightTv;

    private DryDeviceListDialogFragment dialogFragment;
    private BleManager bleManager;
    private List<BluetoothDevice> mList;
    private List<DryDetectItem> mItemList;

    /**
     * Holds the first part of a frame between notifications; null means no frame start has been
     * seen yet.
     */
    private String mDryReceivedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dry_measure);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        // A scan and the device dialog start as soon as the page opens; the start button repeats
        // this.
        scanDevice();
    }

    @Override
    public void initBar() {
        //标题
        nvSetTitle("血脂测量");
    }

    @Override
    public void initView() {
        //初始化蓝牙
        bleManager = new BleManager(this);
        //初始化数据
        mList = new ArrayList<>();
        // One dialog instance is created here and shown again by every scanDevice call.
        dialogFragment = DryDeviceListDialogFragment.getInstance();

        rightTv = (TextView) nvGetRightTextView();
        rightTv.setText("开始");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mItemList is null until a first result has been shown; clearing the same list
                // the grid adapter reads empties the grid.
                if (mItemList != null) {
                    mItemList.clear();
                    ((GridViewAdapter) mDryGridView.getAdapter()).notifyDataSetChanged();
                }

                scanDevice();
            }
        });
    }

    /**
     * 扫描蓝牙设备
     */
    private void scanDevice() {
        // While a scan is running, neither the dialog nor a new scan is started, so repeated taps
        // on the start button do not stack scans.
        if ( !bleManager.isInScanning()) {
            //弹出选择设备dialog
            dialogFragment.show(this.getFragmentManager(), "设备列表");
            bleManager.scanDevice(new ListScanCallback(5000) {
                @Override
                public void onDeviceFound(BluetoothDevice[] bluetoothDevices) {

                }

                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {

                }

                @Override
                public void onScanStart() {

                }

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    super.onLeScan(device, rssi, scanRecord);
                    // Only devices reporting a name are forwarded; each is posted to EventBus,
                    // where the dialog's onEvent adds it if it is not listed yet.
                    if ( null != device && device.getName() != null ) {
                        EventBus.getDefault().post(device);
                    }
                }

            });
        }
    }

    /**
     * Called by the device dialog when a row is tapped. The progress dialog stays up through
     * connection, discovery and measurement, and is closed on a failure here or once a result is
     * shown in startNotify.
     */
    public void connectSpecialDevice(BluetoothDevice device){
        final CircleProgressbar4Dialog progressDialog = CircleProgressbar4Dialog.getInstance("正在连接设备");
        progressDialog.show(getFragmentManager(), "");

        bleManager.connectDevice(device, true, new BleGattCallback() {
            @Override
            public void onNotFoundDevice() {
                progressDialog.dismiss();
                ToastUtils.showToast(context, "没有找到设备");
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                // Service discovery leads to onServicesDiscovered and from there to startNotify;
                // without it the notification would never be subscribed.
                gatt.discoverServices();
                // GATT callbacks arrive off the main thread, so the dialog text is changed through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTvMsg("连接成功");
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTvMsg("正在测量");
                    }
                });

                // The progress dialog is passed along so the notify callback can close it once a
                // whole frame has been parsed.
                startNotify(USR_SERVICE, USR_CHARACTERISTIC_NOTIFY, progressDialog);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                progressDialog.dismiss();
                ToastUtils.showToast(context, "设备已断开");
                bleManager.handleException(exception);
            }
        });
    }

    /**
     * Returns what bleManager.notify reports. Each notification becomes text: the payload read as
     * a string, then its hex dump. A notification holding the marker AA5AA5 starts a frame, and
     * the next long enough notification completes it.
     */
    public boolean startNotify(String serviceUuid, String characteristicUuid, final CircleProgressbar4Dialog progressDialog) {
        Log.i("tag", "startNotify: ");
        return bleManager.notify(serviceUuid, characteristicUuid, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                final DryDetectResult result;
                byte[] bytes = characteristic.getValue();
                if ( bytes != null && bytes.length > 0) {
                    // Builds the hex dump; for example, bytes 0x0A and 0xFF become "0A FF ".
                    StringBuilder sb = new StringBuilder(bytes.length);

                    for (byte b : bytes) {
                        sb.append(String.format("%02X ", b));
                    }
                    String recevied = "";
                    try {
                        recevied += (new String(bytes) + "\n" + sb.toString());
                        if (TextUtils.isEmpty(recevied)) {
                            return;
                        }
                        // The \s* pattern removes every whitespace character, including the
                        // newline joining text and hex and the spaces between hex pairs, so the
                        // marker can be matched across pairs.
                        recevied = recevied.replaceAll("\\s*", "");
                        Logger.i(recevied);
                        if (recevied.contains("AA5AA5")) {
                            int startIndex = recevied.indexOf("AA5AA5");
                            // Keeps the 40 characters starting at the marker; for example, a
                            // marker at index 10 keeps characters 10 to 49. If fewer than 40
                            // remain, substring throws, the catch below returns, and any earlier
                            // partial frame stays as it was.
                            mDryReceivedData = recevied.substring(startIndex, startIndex + 40);
                            Logger.i("mDryReceivedData = " + mDryReceivedData);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // A notification is dropped if no frame start is stored or if it has fewer
                    // than 32 characters.
                    if (mDryReceivedData == null || recevied.length() < 32) {
                        return;
                    }
                    // The last 32 characters of the following notification complete the frame,
                    // giving 40 + 32 = 72 characters for parseData.
                    mDryReceivedData += recevied.substring(recevied.length() - 32, recevied.length());
                    Logger.i("mDryReceivedData = " + mDryReceivedData);
                    String frame = mDryReceivedData;
                    // Cleared before parsing, so the next frame must again start with a
                    // notification holding the marker.
                    mDryReceivedData = null;
                    //数据解析
                    result = DryDetectResult.parseData(frame);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Building the new adapter also points mItemList at this result's
                            // items, through the GridViewAdapter constructor.
                            mDryGridView.setAdapter(new GridViewAdapter(result));
                            progressDialog.dismiss();
                            // The upload starts only after the grid shows the result and the
                            // progress dialog is closed.
                            sendRequest(result);

                        }
                    });
                }
            }

            @Override
            public void onFailure(BleException exception) {
                bleManager.handleException(exception);
            }
        });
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
    protected void onDestroy() {
        if (bleManager != null) {
            // Closes the GATT connection before the activity goes away.
            bleManager.closeBluetoothGatt();
        }
        super.onDestroy();
    }

    //当设备返回数据后立即上传数据至服务器
    private void sendRequest(DryDetectResult result) {
        // Needs at least six items, read by index in the fixed order of the request's field names;
        // with fewer, get throws IndexOutOfBoundsException.
        List<DryDetectItem> itemList = result.getItemList();
        // The user code and token come from shared preferences; the token is sent as the session
        // id with the request.
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userCode = sharedPrefes.getUserCode();
        String sessionId = sharedPrefes.getUserToken();
        Map<String,Object> param = new HashMap<>();
        param.put("userCode", userCode);
        param.put("entryTime", AppTools.getCurrentDateTime());
        param.put("hdl_c", itemList.get(0).getValue());
        param.put("glu", itemList.get(1).getValue());
        param.put("tc", itemList.get(2).getValue());
        param.put("tg", itemList.get(3).getValue());
        param.put("vldl_c", itemList.get(4).getValue());
        param.put("ldl_c", itemList.get(5).getValue());

        // The method name and the measurement map are passed to APIUtils.getParams, and its result
        // is the map posted to URL_MAIN.
        Map<String, String> map = APIUtils.getParams(context,
                "hrms.healthMon.saveBloodFat", param);

        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN,
                sessionId, this, map, new VolleyInterface(context) {
                    // A failed upload only shows a toast; the reading is neither stored nor
                    // retried here.
                    @Override
                    public void onError(VolleyError arg0) {
                        ToastUtils.showToast(context, "数据上传失败");
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.i("tag", "onSuccess222: " + arg0);
                    }
                });
    }

    /**
     * Draws one cell for each measured item in the activity's mItemList.
     */
    public class GridViewAdapter extends BaseAdapter {

        public GridViewAdapter(DryDetectResult result) {
            // Setting the activity's field instead of an adapter field is what lets the start
            // button's clear empty this grid.
            mItemList = result.getItemList();
        }

        @Override
        public int getCount() {
            // Reports no cells while the list has not been set.
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
                holder.text = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DryDetectItem item = mItemList.get(position);
            String name = item.getName() + "\n";
            String value = "测量结果： " + item.getValue() + " " + item.getUnit();
            // A showMin of -1.0 turns the bounds off. Otherwise a value outside showMin..showMax
            // is shown as the bound it crosses: with showMin 0.5, showMax 10 and value 0.3, the
            // cell shows "< 0.5" and the unit instead of 0.3.
            if (-1.0f != item.getShowMin()) {
                if (item.getValue() < item.getShowMin()) {
                    value = "测量结果： < " + item.getShowMin() + " " + item.getUnit();
                } else if (item.getValue() > item.getShowMax()){
                    value = "测量结果： > " +item.getShowMax() + " " + item.getUnit();
                }
            }
            // Each cell has three lines: the item name, the result with its unit, and the
            // reference range in brackets.
            String referenceRange = "(" + item.getReferenceRange() + " )";
            holder.text.setText(name + value + "\n" + referenceRange);
            return convertView;
        }

        private class ViewHolder {
            TextView text;
        }
    }
}
