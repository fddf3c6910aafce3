/*
 * Runs a scale measurement screen: it finds a Bluetooth scale, turns its readings into a weight or
 * body-fat record, uploads that record and then opens a curve screen. The "type" extra picks the
 * path. "wenkang" polls advertisements from scales named "EQi" on a timer and reads the weight
 * straight from the advertisement. "wolai" and "tiansheng" scan for a named device, hand it to the
 * base class to connect, and get readings back through the listener methods or the GATT broadcasts
 * caught by mGattUpdateReceiver. A finished reading goes to sendRequestSaveBMI when its BMI (or,
 * on the broadcast path, its BMR) is zero, and to sendRequestBodyCom otherwise. The flags
 * mIsScanning, isFoundDevice and isStart keep scans, device selection and the advertisement upload
 * from repeating.
 */
package com.fennobex.main.bfMeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.App;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.bfMeasure.bleprofile.AbsDeviceControl;
import com.fennobex.main.bfMeasure.bleprofile.BLEService;
import com.fennobex.main.bfMeasure.bleprofile.BleProfileService;
import com.fennobex.main.bfMeasure.bleprofile.BleProfileServiceReadyActivity;
import com.fennobex.main.bfMeasure.bleprofile.WeightControl;
import com.fennobex.main.bfMeasure.impl.OnDeviceSelectedListener;
import com.fennobex.main.bfMeasure.utils.AicareBleConfig;
import com.fennobex.main.bfMeasure.utils.ParseData;
import com.fennobex.main.bfMeasure.wby.WBYService;
import com.fennobex.main.monitoringData.monitoringDataDetail.fat.CurveFatActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;
import com.fennobex.model.comm.web.RootResponse;
import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DeviceControlFatActivity extends BleProfileServiceReadyActivity<BleProfileService.LocalBinder>{
    private TextView state_tv;
    private  ImageView state_img;
    private  Button button;
    private  final static  int SCAN_PERIOD = 50 * 1000;
    private WBYService mWbyService;
    private BluetoothAdapter mAdapter;
    private boolean mIsScanning;
    /**
     * Set to this activity in initData; mLEScanCallback hands the chosen device to it via
     * onDeviceSelected.
     */
    private OnDeviceSelectedListener mListener;
    private String deviceAddress;
    private UserInfos user;
    private String userCode,userHeight;
    private float userWeight;
    private boolean isScand,isFoundDevice;
    /**
     * Cleared after the first advertisement weight is uploaded and never set back, so the EQi path
     * uploads at most one reading per activity instance.
     */
    private boolean  isStart  = true;
    private byte[] SystemID;
    private boolean sendFat;
    private  OnDeviceSelectedListener mKBBListener;
    /**
     * Scale brand from the launching Intent; startScan switches on it, and a switch on a null
     * String throws, so the extra has to be present.
     */
    private  String type;
    /**
     * Created with no Looper argument during field setup, so it binds to the thread that builds
     * the activity and runs handleMessage there, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Only index 1 (service listener) and 4 (advertisement) are shown; 2 from getADC and 3
            // from getResult fall to default and change nothing.
            switch (bundle.getInt("index")) {
                case 1:
                    showBodyFatData(bundle);
                    break;
                case 4:
                    showBodyFatData(bundle);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean startThread = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_fat_control);
        super.onCreate(savedInstanceState);
        nvSetTitle("体重测量");
        nvSetBackGroundColor(0);
        App.setContext(this);
        AppTools.applyPermission(this);
        // Read before initData, because initData can call startScan, which switches on type.
        type = getIntent().getStringExtra("type");
        initView();
        // initView has to come first: initData can reach startScan and the callbacks, which write
        // to button and state_tv.
        initData();
    }
    /**
     * Packs a reading into a Bundle and posts it to mHandler, so callers on Bluetooth or service
     * threads never touch views. Callers pass -1 (or null) for fields they do not have, for
     * example getBodyFatData passes -1 for adc and temp.
     */
    private void sendMessage(int index, byte deviceType,
                             int status, BodyFatData fat, double watch, String result, double envTemp) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("device_type", deviceType);
        bundle.putInt("status", status);
        bundle.putSerializable("data", fat);
        bundle.putDouble("adc", watch);
        bundle.putString("result", result);
        bundle.putDouble("temp", envTemp);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    private void showBodyFatData(Bundle bundle) {
        String deviceType = getDeviceType(bundle);
        String statusResult = getDataStatus(bundle);
        if (statusResult != null) {
        }
        getBodyFatData(bundle);
    }
    private void getBroadcastWeiData(byte [] scaner) {
        // Finds where the scale's tagged block starts inside the raw advertisement; -1 means no
        // tag was found.
        int index = ParseData.getAicareTagIndex(scaner);
        byte[] data = new byte[8];
        if (index != -1) {
            System.arraycopy(scaner, index, data, 0, data.length);
        }
        // The 8-byte block is parsed only when AicareBleConfig.checkData accepts it; otherwise the
        // advertisement is ignored.
        if (AicareBleConfig.checkData(data)) {
            BodyFatData fat = new BodyFatData();
            // Bytes 2-3 give the weight, bytes 4-5 the temperature, byte 1 the device type passed
            // on as device_type.
            fat.setWeight(ParseData.getData(2, 3, data));
            double temp = AicareBleConfig.getTemp(4, 5, data);
            // Byte 6 picks the status sent on: 0xCE gives status 1 (data_change), 0xCA gives
            // status 2 (data_stable); any other value sends nothing.
            switch (data[6]) {
                case (byte) 0xCE:
                    sendMessage(4, data[1], 1, fat, -1, null, temp);
                    break;
                case (byte) 0xCA:
                    sendMessage(4, data[1], 2, fat, -1, null, temp);

                    break;

            }
        }
    }

    private String getDeviceType(Bundle bundle) {
        String deviceType = null;
        // Maps the device type byte to a label; a code outside -1..3 gives null.
        switch (bundle.getInt("device_type")) {
            case -1:
                deviceType = getResources().getString(R.string.device_jd);
                break;
            case 0:
                deviceType = getResources().getString(R.string.device_wei);
                break;
            case 1:
                deviceType = getResources().getString(R.string.device_wei_tmp);
                break;
            case 2:
                deviceType = getResources().getString(R.string.device_fat);
                break;
            case 3:
                deviceType = getResources().getString(R.string.device_fat_tmp);
                break;
        }
        return deviceType;
    }

    private String getDataStatus(Bundle bundle) {
        String statusResult = null;
        // Status 1 is a changing reading, 2 a stable one, 3 a finished fat measurement; any other
        // status gives null.
        switch (bundle.getInt("status")) {
            case 1:
                statusResult = getResources().getString(R.string.data_change);
                break;
            case 2:
                statusResult = getResources().getString(R.string.data_stable);
                break;
            case 3:
                statusResult = getResources().getString(R.string.data_fat_over);
                break;
        }
        return statusResult;
    }
    private void getBodyFatData(Bundle bundle) {
        BodyFatData fat = (BodyFatData) bundle.getSerializable("data");
        int status = bundle.getInt("status");
        Log.i("tag", "getBodyFatData: "+status+"---"+fat.toString());
        // Only a finished reading (status 3) updates the screen and uploads; statuses 1 and 2
        // leave the views as they are.
        if (status == 3) {
            state_tv.setText(fat.showString());
            button.setText("测量完成");
            // A BMI of zero means no body composition came with the reading, so only the weight is
            // saved, with feedback shown (silent false).
            if (fat.getBmi() == 0){
                sendRequestSaveBMI(fat.getWeight(),false);
            }else
            sendRequestBodyCom(fat);
        }
    }
    /**
     * The binder has to be a WBYBinder, or the cast throws. The user info set here is the user's
     * profile built in initData.
     */
    @Override
    protected void onServiceBound(BleProfileService.LocalBinder binder) {
        mWbyService = ((WBYService.WBYBinder) binder).getService();
        mWbyService.setOnBodyFatDataListener(this);
        mWbyService.setUserInfos(user);
        deviceAddress = mWbyService.getDeviceAddress();

    }
    @Override
    protected void onServiceUnbound() {
        Log.i("tag", "onServiceUnbinded: ");
    }

    @Override
    protected void prepareScan() {
        // onPause calls this override, so pausing only logs and does not stop a scan here.
        Log.i("tag", "stopLeScan: override");
    }

    @Override
    public void onServicesDiscovered(boolean optionalServicesFound) {

    }

    @Override
    protected void startScan2() {

    }

    @Override
    protected UUID getServiceUuid() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        prepareScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. The first denied entry shows one dialog and returns, so
        // several denials still give a single dialog.
        if(requestCode == 1){
            for(int i=0;i < grantResults.length;i++){
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    new AlertDialog.Builder(context).setCancelable(false).setMessage("您需要为本软件添加位置和存储权限！")
                            .setTitle("提示：").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getAppDetailSettingIntent(context);
                        }
                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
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
    private void getAppDetailSettingIntent(Context context){
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start from the Context passed in even if it is not an
        // Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the app details screen opens from the package URI; on older releases the
        // settings component is named directly with the package as an extra.
        if(android.os.Build.VERSION.SDK_INT >= 9){
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        }else if(android.os.Build.VERSION.SDK_INT <= 8){
            localIntent.setAction(android.content.Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 carries the answer to a Bluetooth enable prompt: OK starts scanning, any
        // other result closes the screen.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    startScan();
                } else finish();// 用户按了禁止按钮
                break;
        }
    }
    /**
     * The user profile sent to the scale service is the user's: the stored sex and age, and the
     * height in UserData.userheight (as the upload sends it).
     */
    private void initData() {
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        userCode = prefes.getUserCode();
        userHeight = prefes.getUserHeight();

        user = new UserInfos();
        // The id is fixed at 1; age and height are stored as floats in UserInfos.
        user.setId(1);
        user.setSex(prefes.getUserGender());
        user.setAge((float) prefes.getUserAge());
        user.setHeight((float) UserData.userheight);
        mListener = this;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter cannot measure, so the screen closes at once.
        if (mAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_no, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // When the adapter is off, the base class has shown the system prompt, and its answer
            // arrives in onActivityResult.
            if (mAdapter.isEnabled()) {
                startScan();
            }
        }

    }
    public void sendRequestBodyCom(BodyFatData  fatData) {
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(DeviceControlFatActivity.this.context);
        String userCode = prefes.getUserCode();
        final String userToken = prefes.getUserToken();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userCode", userCode);
        params.put("testHj","体脂称测量android");
        // entryTime is the phone's clock at upload, formatted as yyyy-MM-dd HH:mm:ss, not a time
        // reported by the scale.
        params.put("entryTime", DateUtils.convertDate2String(new Date(),"yyyy-MM-dd HH:mm:ss"));
        params.put("fatRate", fatData.getBfr());
        params.put("weight", fatData.getWeight());
        params.put("muscle", fatData.getRom());
        params.put("bones", fatData.getBm());
        params.put("visceralLevel", fatData.getUvi());
        params.put("water", fatData.getVwc());
        // heat is always sent as 0; no value from BodyFatData is used for it.
        params.put("heat",0);
        params.put("protein", fatData.getPp());
        params.put("basalMet", fatData.getBmr());
        // APIUtils.getParams builds the form body from the operation name and the params map;
        // VolleyRequest posts it with the stored token.
        Map<String, String> body = APIUtils.getParams(DeviceControlFatActivity.this.context, "hrms.healthMon.saveBodyFat", params);
        VolleyRequest.postStringRegister(DeviceControlFatActivity.this.context, UrlConstants.URL_MAIN, userToken, DeviceControlFatActivity.this, body, new VolleyInterface(DeviceControlFatActivity.this.context) {

            @Override
            public void onError(VolleyError error) {
                Log.e("tag", "onSuccess: "+error );
                ToastUtils.showToast(DeviceControlFatActivity.this.context, "数据上传失败");
            }

            @Override
            public void onSuccess(String bodyFatResult) {
                Log.i("tag", "onSuccess: "+bodyFatResult);
                RootResponse root;
                try {
                    root = JSON.parseObject(bodyFatResult,RootResponse.class);
                }catch (Exception e){
                    Logg.e(e.toString());
                    ToastUtils.showToast(DeviceControlFatActivity.this.context,getResources().getString(R.string.data_format_error));
                    return;
                }
                // On success the fat curve opens, the same weight is also stored as a BMI record
                // with silent true, and this screen closes; the BMI reply is only logged.
                if (root.isSuccess()) {
                    ToastUtils.showToast(DeviceControlFatActivity.this.context, root.getMessage());
                    startActivity(new Intent(DeviceControlFatActivity.this,CurveFatActivity.class));
                    sendRequestSaveBMI(fatData.getWeight(),true);
                    finish();
                } else if ("000004".equals(root.getCode())) {
                    UserUtils.logout(DeviceControlFatActivity.this.context);
                } else {
                    ToastUtils.showToast(DeviceControlFatActivity.this.context, root.getMessage());
                }

            }
        });
    }

    /**
     * Uploads a weight and height as a BMI record. When silent is true the reply is only logged.
     * When it is false, success opens the weight curve screen and closes this activity. A network
     * error is reported only when silent is false.
     */
    public void sendRequestSaveBMI(double weight, final  boolean silent){
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(DeviceControlFatActivity.this.context);
        final String userCode = prefes.getUserCode();
        final String userToken = prefes.getUserToken();
        params.put("userCode", userCode);
        params.put("testHj","体脂称测量android");
        // Unlike sendRequestBodyCom, the time string here comes from AppTools.getCurrentDateTime.
        params.put("entryTime", AppTools.getCurrentDateTime());
        params.put("weight", weight);
        // Height comes from UserData.userheight, the same value given to the scale service in
        // initData.
        params.put("height", UserData.userheight);
        Map<String, String> body = APIUtils.getParams(DeviceControlFatActivity.this.context, "hrms.healthMon.saveBmi", params);
        VolleyRequest.postStringRegister(DeviceControlFatActivity.this.context, UrlConstants.URL_MAIN, userToken, DeviceControlFatActivity.this, body, new VolleyInterface(DeviceControlFatActivity.this.context) {

            @Override
            public void onError(VolleyError error) {
                if (!silent) {
                    ToastUtils.showToast(DeviceControlFatActivity.this.context, "数据上传失败");
                }
            }
            @Override
            public void onSuccess(String bodyFatResult) {
                Logg.i(bodyFatResult);
                if (!silent) {
                    // A reply that cannot be parsed is reported as a format error.
                    RootResponse root;
                    try {
                        root = JSON.parseObject(bodyFatResult, RootResponse.class);
                    } catch (Exception e) {
                        Logg.e(e.toString());
                        root = null;
                    }
                    if (root == null) {
                        ToastUtils.showToast(DeviceControlFatActivity.this.context, getResources().getString(R.string.data_format_error));
                        return;
                    }
                    if (root.isSuccess()) {
                        ToastUtils.showToast(DeviceControlFatActivity.this.context, getResources().getString(R.string.operation_success));
                        startActivity(new Intent(DeviceControlFatActivity.this, CurveWeightActivity.class));
                        finish();
                    } else if ("000004".equals(root.getCode())) {
                        UserUtils.logout(DeviceControlFatActivity.this.context);
                    } else {
                        ToastUtils.showToast(DeviceControlFatActivity.this.context, "数据上传失败");
                    }
                }

            }
        });
    }
    private void initView() {
        state_tv = (TextView)findViewById(R.id.bluetooth_connnect_state_tv);
        state_img =(ImageView)findViewById(R.id.bluetooth_connect_state_imgbtn);
        button = (Button) findViewById(R.id.blood_pressure_start_btn);
        // Hidden until a state method or the wenkang branch of startScan sets its text and
        // background.
        button.setVisibility(View.INVISIBLE);

    }
    private void startScan() {
        // mIsScanning guards against starting a second scan; it is set true even when mAdapter is
        // null or type matches no case.
        if (!mIsScanning) {
            if (mAdapter != null) {
                switch (type){
                    // The wenkang path uses timer-driven advertisement scanning with
                    // eqiScanCallback; the button is wired to restart it, and a first scan starts
                    // at once.
                    case "wenkang":
                        button.setEnabled(true);
                        button.setBackgroundResource(R.drawable.bg_btn_login);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startScanBleDevice();
                            }
                        });
                        startScanBleDevice();
                        break;
                    case "wolai"://沃莱体脂称
                        // wolai and tiansheng both use mLEScanCallback, which tells the two apart
                        // by device name.
                        mAdapter.startLeScan(mLEScanCallback);
                        state_tv.setText("正在查找设备...");

                        break;
                    case "tiansheng"://天生体重称
                        mAdapter.startLeScan(mLEScanCallback);
                        state_tv.setText("正在查找设备...");
                        break;
                }
            }

            mIsScanning = true;
        }
    }

    private boolean isServiceNull() {
        return mWbyService == null;
    }
    private  void stopScan() {
        if (mIsScanning) {
            // The text is overwritten by the callback right after, which sets "正在连接" once a device
            // is chosen.
            state_tv.setText("正在查找设备...");
            if (mAdapter != null ) {
                // Stops only mLEScanCallback scans; the wenkang scan is stopped by stopScanWKBle.
                mAdapter.stopLeScan(mLEScanCallback);
            }
            mIsScanning = false;

        }
    }
    /**
     * Takes the first matching device by name. "tiansheng" matches only "Chipsea-BLE". Any other
     * type matches "icomon", or failing that, names starting with "Xun". isFoundDevice stops later
     * matches until a disconnect resets it.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (device!= null && device.getName() != null) {
                        if ("tiansheng".equals(type)){
                            if (device.getName().contains("Chipsea-BLE")&&!isFoundDevice) {
                                mListener.onDeviceSelected(device, device.getName());
                                // The scan stops before connecting, and stopScan clears
                                // mIsScanning so onDeviceDisconnected can restart scanning.
                                stopScan();
                                state_tv.setText("正在连接");
                                Log.i("tag", "onLeScan: " + device.getName());
                                // The advertisement that found the device is also parsed, so a
                                // weight in it reaches mHandler as an index 4 message.
                                getBroadcastWeiData(scanRecord);
                                isFoundDevice = true;
                            }

                        }else if (device.getName().contains("icomon")&&!isFoundDevice) {
                            mListener.onDeviceSelected(device, device.getName());
                            stopScan();
                            state_tv.setText("正在连接");
                            Log.i("tag", "onLeScan: "+device.getName());
                            getBroadcastWeiData(scanRecord);
                            isFoundDevice = true;
                        } else if (device.getName().startsWith("Xun")&&!isFoundDevice){
                            // Devices named "Xun" are passed to the base class through
                            // setBluetoothDevice rather than mListener.
                            setBluetoothDevice(device);
                            deviceAddress = device.getAddress();
                            state_tv.setText("正在连接");
                            isFoundDevice = true;
                            mAdapter.stopLeScan(mLEScanCallback);

                        }
                    }

                }
            };
    /**
     * Tracks the base class connect and disconnect callbacks; true between onDeviceConnected and
     * onDeviceDisconnected.
     */
    boolean connected;
    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        connected = true;
        sendFat = true;
        state_tv.setText("已连接");
        state_img.setImageResource(R.mipmap.ly);
        button.setBackgroundResource(R.drawable.bg_btn_login);
        button.setText("正在测量");
        button.setEnabled(false);
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        connected = false;
        // isFoundDevice must be cleared before startScan, or mLEScanCallback would skip every
        // device on the new scan.
        isFoundDevice = false;
        // startScan does something only if mIsScanning is false, as stopScan leaves it.
        startScan();
        state_tv.setText("未连接");
        state_img.setImageResource(R.mipmap.ly1);
        button.setBackgroundResource(R.drawable.bg_btn_login_diable);
    }

    @Override
    public void getBodyFatData(byte deviceType, int status, BodyFatData fat) {
        // Listener readings are tagged index 1, which mHandler routes to showBodyFatData.
        sendMessage(1, deviceType, status, fat, -1, null, -1);
    }

    @Override
    public void setUserInfos(UserInfos infos) {

    }

    @Override
    public void getADC(double watchADC) {
        // Tagged index 2, which mHandler has no case for.
        sendMessage(2, (byte) -1, -1, null, watchADC, null, -1);
    }

    @Override
    public void getResult(String result) {
        sendMessage(3, (byte) -1, -1, null, -1, result, -1);
    }

    @Override
    public void getAicareWei(AicareWei fat) {
        button.setText("正在测量");
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return mGattUpdateReceiver;
    }

    @Override
    public AbsDeviceControl getControl(BLEService service) {
        // mGattUpdateReceiver acts only when control is a WeightControl, the type returned here.
        return  new WeightControl(service);
    }
    /**
     * Drives the start/stop cycle of startScanBleDevice; cancelled in stopScanWKBle.
     */
    Timer scanTimer;

    private void stopScanWKBle() {
        // The timer is cancelled first so a later tick cannot restart the scan after it is
        // stopped.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        if (mAdapter != null) {
            mAdapter.stopLeScan(eqiScanCallback);
        } else {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }
    /**
     * Address of the first EQi scale seen; it is set once and never reset, so only that scale's
     * readings count for this activity.
     */
    private String tempAddress;
    BluetoothAdapter.LeScanCallback eqiScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Advertisements arrive off the main thread, and everything below writes to views, so
            // the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device == null) return;

                    // Devices with no name cannot be matched by prefix, so they are skipped.
                    if (TextUtils.isEmpty(device.getName())) return;
                    if (device.getName().startsWith("EQi")) {
                        // Runs for every EQi advertisement, before the address check, so the
                        // screen shows connected even for another EQi scale.
                        stateSuc();
                        // the first advertisement only remembers the scale's address
                        if (tempAddress == null) {
                            tempAddress = device.getAddress();
                            return;
                        } else if (!tempAddress.equals(device.getAddress())) {
                            return;
                        }

                        // weight in bytes 13-14, in units of 0.1
                        userWeight = (((scanRecord[13] & 0xFF) * 256 / 1f) + (scanRecord[14] & 0xFF)) / 10f / 1;

                        // A zero weight is skipped, so nothing is sent before the scale reports a
                        // load.
                        if (userWeight <= 0) return;
                        // Only advertisements whose byte 17 equals 0xAA are uploaded; all others
                        // are ignored.
                        if(scanRecord[17] != (byte)0xaa) return;
                        // isStart lets exactly one weight through: the scan stops, the weight is
                        // saved with feedback, and later advertisements fall through.
                        if (isStart){
                            state_tv.setText("测量完成");
                            stopScanWKBle();
                            sendRequestSaveBMI(userWeight,false);
                            button.setEnabled(true);
                            isStart =false;
                        }





                    }
                }
            });

        }
    } ;
    int scanCount = 0;
    public void startScanBleDevice() {
        // Resets the found state and shows the prompt; the button stays disabled until a weight is
        // uploaded or stateFail runs.
        isScand = false;
        mIsScanning = true;
        button.setEnabled(false);
        state_tv.setText("请踩秤");
        button.setText("连接中");
        try {

            // scanCount restarts at 0 so the first tick, run at once, starts a scan.
            scanCount = 0;
            scanTimer = new Timer();
            // alternate starting and stopping the scan every 500 ms
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (scanCount % 2 == 0) {

                            if (mAdapter != null) {
                                mAdapter.startLeScan(eqiScanCallback);
                            } else {
                                // With no adapter that tick only fetches the default one; scanning
                                // begins on a later even tick.
                                mAdapter = BluetoothAdapter.getDefaultAdapter();
                            }

                        } else {

                            if (mAdapter != null) {
                                mAdapter.stopLeScan(eqiScanCallback);
                            } else {
                                mAdapter = BluetoothAdapter.getDefaultAdapter();
                            }
                        }
                        scanCount++;
                        Log.i("tag", "run: " + scanCount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }

            }, 0, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the screen to its idle state after a GATT disconnect so the user can press the
     * button to measure again.
     */
    private void stateFail() {
        state_tv.setText("未连接");
        state_img.setImageResource(R.mipmap.ly1);

        button.setEnabled(true);
        button.setText("开始测量");
        // Assumes mAdapter is set, as initData closes the screen when no adapter exists.
        mAdapter.stopLeScan(eqiScanCallback);
        button.setBackgroundResource(R.drawable.bg_btn_login);

    }
    /**
     * isScand marks that a scale answered; the button stays disabled while a measurement is in
     * progress.
     */
    private void stateSuc() {
        isScand = true;
        state_tv.setText("已连接");
        state_img.setImageResource(R.mipmap.ly);
        button.setEnabled(false);
        button.setText("正在测量");
        button.setBackgroundResource(R.drawable.bg_btn_login);
    }

    /**
     * Handles the GATT broadcasts for the service-connected scale, returned to the base class
     * through getReceiver.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every action is ignored unless control is a WeightControl, as getControl returns.
            if (control instanceof WeightControl) {

                // A connection also sets isFoundDevice, so mLEScanCallback selects no other device
                // while connected.
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stateSuc();
                        }
                    });
                    isFoundDevice = true;

                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stateFail();
                            // After a disconnect the service is unbound, on the UI thread right
                            // after the views are reset.
                            unBindBleService();
                        }
                    });


                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                        .equals(action)) {
                    // Exceptions from reading the GATT service are only printed, so one failure
                    // does not crash the receiver.
                    try {
                        ((WeightControl) control).getGattService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.example.bluetooth.le.ACTION_WRITE_DATA_AVAILABLE".equals(action)
                        || "com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
                        .equals(action)) {
                    // 接收设备发过来的数据
                } else if ("com.example.bluetooth.le.ACTION_SYSTEMID".equals(action)) {
                    SystemID = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    // Only an 8-byte system id is passed to sendOrder; any other length or a
                    // missing extra is ignored.
                    if (SystemID != null && SystemID.length == 8) {
                        ((WeightControl) control).sendOrder(DeviceControlFatActivity.this.context, SystemID);
                        stateSuc();
                        state_tv.setText("请光脚站上去,让数据更准确");
                    }

                } else if ("com.example.bluetooth.le.ACTION_WEIGHT_DATA".equals(action)) {
                    final byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    Log.e("wjk_circle_view", "weight " + (int) data[1]);
                    // Packet type 0x07 shows the hold-still prompt; 0x11 shows that the reading is
                    // stable.
                    if (data[1] == 0x07) {
                        if (bytesToFloat(data[5], data[6]) / 10 == 0.0f) {

                        }
                        state_tv.setText("正在测量中，请保持站姿待数值稳定");

                    }
                    if (data[1] == 0x11) {  //读取数据
                        showToast("数据已经稳定");
                    }
                    // Every weight packet is passed to getFirstMeasureData; a null result means no
                    // finished record yet, so nothing is uploaded.
                    BodyFatData fat = ((WeightControl) control).getFirstMeasureData(data);
                    if (fat != null) {
                        // On this path a BMR of zero, rather than a BMI of zero as in
                        // getBodyFatData, sends only the weight.
                        if (fat.getBmr() == 0){
                            sendRequestSaveBMI(fat.getWeight(),false);
                        }else{
                            sendRequestBodyCom(fat);
                        }

                    }

                } else if ("com.example.bluetooth.le.ACTION_READ_CHARACTERISTIC".equals(action)) {
                    Log.d("weightfragment", "hha");
                }
            }

        }
    };
    /**
     * BigInteger reads the bytes as one big-endian two's complement number. Example: (0x01, 0x2C)
     * gives 300 and so 300.0f; (0xFF, 0xFF) gives -1.0f. Values wider than 32 bits are cut by
     * intValue.
     */
    protected float bytesToFloat(byte... b) {
        BigInteger big = new BigInteger(b);
        return Float.parseFloat("" + big.intValue());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("tag", "onDestroy: ");
        // Both scan kinds are stopped, including the timer, so no callback runs against a
        // destroyed activity.
        stopScanWKBle();
        stopScan();
        // Drops queued readings so handleMessage never updates views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
