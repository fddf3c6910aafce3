/*
 * Takes one glucose reading from scan to upload. initData makes sure Bluetooth is on, asking the
 * user if needed. scanDevice connects the first device whose scan record GlucoseMeasurement
 * accepts, and connect discovers services and subscribes to the glucose characteristic. Each
 * parsed notification is shown and then sent to the server by sendRequest. mStateTv shows each
 * stage, and the connection and notification callbacks reach the views through runOnUiThread.
 */
package com.fennobex.main.bsMeasure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.main.bsMeasure.SampleGattAttributes;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 血糖测量：搜索蓝牙血糖仪（广播中带血糖服务 0x1808），连接后接收其血糖测量值（0x2A18），显示并上传。
 */
public class BloodTestBleFirstActivity extends RootActivity implements PageRuler {

    /**
     * Request code matched in onActivityResult for the system enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final long SCAN_PERIOD = 10000;

    private BleManager bleManager;
    private TextView mStateTv;
    private TextView mValueTv;
    private TextView mTimeTv;
    private Spinner mTestHjSp;
    private Button mSearchBtn;
    /**
     * Set on the first matching advertisement, so later results of the same scan are ignored and
     * connect() runs once per scan.
     */
    private boolean mFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blood_test_ble_first);
        super.onCreate(savedInstanceState);
        // Views are found before initData, because its scanDevice uses mStateTv and mSearchBtn at
        // once.
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("血糖测量");
    }

    @Override
    public void initView() {
        initBar();
        mStateTv = (TextView) findViewById(R.id.tv_bs_state);
        mValueTv = (TextView) findViewById(R.id.tv_bs_value);
        mTimeTv = (TextView) findViewById(R.id.tv_bs_time);
        mTestHjSp = (Spinner) findViewById(R.id.sp_test_hj);
        mSearchBtn = (Button) findViewById(R.id.btn_bs_search);
        mSearchBtn.setOnClickListener(getFastClickListener());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.bs_test_hj));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTestHjSp.setAdapter(adapter);
        // Starts on the third entry of bs_test_hj; sendRequest uploads the selected entry's text
        // as testHj.
        mTestHjSp.setSelection(2);
    }

    @Override
    public void initData() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.bluetooth_no, Toast.LENGTH_LONG).show();
            // Without an adapter bleManager is never created, which is why onDestroy checks it for
            // null.
            finish();
            return;
        }
        bleManager = new BleManager(this);
        if (adapter.isEnabled()) {
            scanDevice();
        } else {
            // Scanning waits for the user's answer in onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                scanDevice();
            } else {
                // If the user refuses Bluetooth, nothing is left to do here, so the page closes.
                ToastUtils.showToast(context, getString(R.string.bs_bluetooth_off));
                finish();
            }
        }
    }

    @Override
    public void onLimiteClick(View v) {
        if (v.getId() == R.id.btn_bs_search) {
            // Any link from an earlier search is closed before the new scan.
            bleManager.closeBluetoothGatt();
            scanDevice();
        }
    }

    /**
     * 搜索血糖仪：第一个广播血糖服务的设备即被连接
     */
    private void scanDevice() {
        mFound = false;
        // The button stays disabled through the scan until the callbacks below or showState enable
        // it again.
        mSearchBtn.setEnabled(false);
        mStateTv.setText(R.string.bs_searching);
        bleManager.scanDevice(new ListScanCallback(SCAN_PERIOD) {
            @Override
            public void onDeviceFound(BluetoothDevice[] devices) {
                // When this callback reports and no device has matched, the page says none was
                // found and allows another search.
                if (!mFound) {
                    mStateTv.setText(R.string.bs_no_device);
                    mSearchBtn.setEnabled(true);
                }
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
            }

            @Override
            public void onScanStart() {
            }

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                super.onLeScan(device, rssi, scanRecord);
                // mFound is set in the scan callback before connect is posted to the UI thread, so
                // advertisements arriving meanwhile do not connect twice.
                if (!mFound && GlucoseMeasurement.advertisesGlucoseService(scanRecord)) {
                    mFound = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connect(device);
                        }
                    });
                }
            }
        });
    }

    private void connect(BluetoothDevice device) {
        mStateTv.setText(R.string.bs_connecting);
        bleManager.connectDevice(device, false, new BleGattCallback() {
            @Override
            public void onNotFoundDevice() {
                showState(R.string.bs_no_device);
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                // Service discovery must finish before notify can find the glucose characteristic.
                gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                boolean listening = bleManager.notify(SampleGattAttributes.SERVICES_BLOOD_TEST,
                        SampleGattAttributes.UUID_BLOOD_TEST, new BleCharacterCallback() {
                            @Override
                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                final GlucoseMeasurement m = GlucoseMeasurement.parse(characteristic.getValue());
                                // Values that parse rejects come back as null and are dropped
                                // without a message.
                                if (m != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMeasurement(m);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(BleException exception) {
                                bleManager.handleException(exception);
                            }
                        });
                // A false result from notify is shown as bs_wrong_device; on true the page waits
                // for readings with the search button disabled.
                showState(listening ? R.string.bs_wait_data : R.string.bs_wrong_device);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                bleManager.handleException(exception);
                showState(R.string.bs_disconnected);
            }
        });
    }

    private void showState(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setText(resId);
                // Every state but bs_wait_data re-enables search, so the user can retry after no
                // device, a wrong device or a lost link.
                mSearchBtn.setEnabled(resId != R.string.bs_wait_data);
            }
        });
    }

    private void showMeasurement(GlucoseMeasurement m) {
        // Locale.US keeps the decimal point a '.', so Float.valueOf in sendRequest can read it
        // back; 7.26 shows and uploads as 7.3.
        String value = String.format(Locale.US, "%.1f", m.mmolPerL);
        mValueTv.setText(value);
        mTimeTv.setText(m.time);
        mStateTv.setText(R.string.bs_measured);
        // Each reading is uploaded as it is shown, so every notification received leads to its own
        // upload.
        sendRequest(value);
    }

    /**
     * 与手动录入相同：hrms.healthMon.saveBloodSug
     */
    private void sendRequest(String value) {
        // Keeps the parameters in insertion order for APIUtils.getParams, which builds the request
        // data for the named method.
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        params.put("userCode", prefes.getUserCode());
        params.put("testHj", mTestHjSp.getSelectedItem().toString());
        params.put("entryTime", AppTools.getCurrentDateTime());
        // The value goes as a number parsed from the shown text, so the server and the screen
        // agree.
        params.put("bloodSuger", Float.valueOf(value));
        Map<String, String> reqDataMap = APIUtils.getParams(context, "hrms.healthMon.saveBloodSug", params);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, prefes.getUserToken(), this, reqDataMap,
                new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String response) {
                        Logg.i(response);
                        RootResponse rootResponse = JSON.parseObject(response, RootResponse.class);
                        // On success a toast shows and the reading is marked uploaded; code 000004
                        // logs the user out; any other reply shows the system error.
                        if (rootResponse.isSuccess()) {
                            ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                            mStateTv.setText(R.string.bs_uploaded);
                        } else if ("000004".equals(rootResponse.getCode())) {
                            UserUtils.logout(context);
                        } else {
                            ToastUtils.showToast(context, getString(R.string.error_system));
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // Network failures get the same system error toast as a rejected reply.
                        ToastUtils.showToast(context, getString(R.string.error_system));
                    }
                });
    }

    @Override
    public void saveData() {
    }

    @Override
    public void flushPage() {
    }

    @Override
    protected void onDestroy() {
        // bleManager is null when the device has no Bluetooth adapter; otherwise the link is
        // closed along with the page.
        if (bleManager != null) {
            bleManager.closeBluetoothGatt();
        }
        super.onDestroy();
    }
}
