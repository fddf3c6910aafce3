/*
 * Screen for binding and unbinding measuring devices for one indicator, whose id comes in as the
 * "indicatorId" intent extra. On start it posts for the user's bound devices, then for the brand
 * models available to that indicator. The devices fill a container of swipe rows with delete
 * buttons, and the brands fill a radio group whose first entry is preselected into brandId. The
 * bind button checks that a brand is chosen and that camera permission is held, then opens a QR
 * scanner; the scanned id and brandId are posted to bind, and success reloads the list. Deleting
 * goes through a confirm dialog whose OK callback unbinds the device kept in the device field.
 */
package com.fennobex.main.bindDevice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.activity.CaptureActivity;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.appcommon.MyCallback;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterfaceAbs;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.base.BaseBean;
import com.fennobex.model.main.bindDevice.BindResult;
import com.fennobex.model.main.bindDevice.Brand;
import com.fennobex.model.main.bindDevice.Device;
import com.fennobex.utils.LogUtil;
import com.fennobex.widget.MyDialog;
import com.fennobex.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择设备界面
 */
public class BindDeviceActivity extends RootActivity implements CompoundButton.OnCheckedChangeListener, PageRuler, MyCallback {

    /**
     * Mirrors the rows shown; after an unbind the entry is removed here too, so an emptied list
     * can swap in the empty layout.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Brands in radio-group order; each radio button's id is its index in this list.
     */
    private List<Brand> brandList = new ArrayList<>();
    private LinearLayout ll_device_binded;
    /**
     * Sent unchanged with both the device-list and brand requests, and used again to refresh after
     * a bind succeeds.
     */
    private String indicatorId;
    /**
     * Delete button of the row whose dialog was opened last; delDevice takes it to find the row to
     * remove.
     */
    private Button buttonDel;
    private MyDialog mMyDialog;
    /**
     * Selected brand model id, set to the first brand when the radios are built and changed by
     * onCheckedChanged; while it is empty or null the bind button only shows a toast.
     */
    private String brandId;
    /**
     * Device behind the last delete button pressed; okCallback unbinds this one.
     */
    private Device device;

    /**
     * Request code for the QR scanner activity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws; here the layout
        // is also set before super.onCreate runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_device);
        super.onCreate(savedInstanceState);

        indicatorId = getIntent().getStringExtra("indicatorId");
        LogUtil.i("indicatorId=     " + indicatorId);

        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("绑定设备");
        nvShowLeftButton(true);
    }

    @Override
    public void initView() {
        initBar();
        /**
         * 提交
         */
        findViewById(R.id.tv_bind).setOnClickListener(getFastClickListener());
    }

    /**
     * 初始化 可用设备
     *
     * @param brands
     */
    private void initBindedDeviceAvailableView(List<Brand> brands) {
        // Clears and refills the brand list and rebuilds every radio button, so a later reload
        // leaves no stale entries.
        brandList.clear();
        brandList.addAll(brands);
        RadioGroup rgOrientation = (RadioGroup) findViewById(R.id.rg_Orientation);
        rgOrientation.removeAllViews();
        for (int i = 0; i < brandList.size(); i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_activity_bind_device_avialable, rgOrientation, false).findViewById(R.id.rb);
            // Ids are the indices 0 to n-1; the chosen brand is read back from the tag, not from
            // this id.
            rb.setId(i);
            Brand brand = brandList.get(i);
            // setChecked runs before this button's listener is attached, so brandId is written
            // here by hand. With an empty brand list nothing is checked and brandId keeps its old
            // value.
            if (i == 0) {
                rb.setChecked(true);
                brandId = brandList.get(i).brandModelId;
            }
            // A null or empty model name shows only the prefix.
            rb.setText("品牌型号：" + (TextUtils.isEmpty(brand.brandModel) ? "" : brand.brandModel));
            // onCheckedChanged reads this tag back into brandId.
            rb.setTag(brand.brandModelId);
            rb.setOnCheckedChangeListener(this);
            rgOrientation.addView(rb);
        }
    }

    /**
     * 初始化   已经绑定的设备
     *
     * @param devices
     */
    private void initBindedDeviceView(List<Device> devices) {
        // When delDevice passes deviceList itself it is already empty, so clearing and adding it
        // back leaves it empty and the placeholder is shown.
        deviceList.clear();
        deviceList.addAll(devices);
        // The container is looked up once and then reused on later rebuilds.
        if (ll_device_binded == null) {
            ll_device_binded = (LinearLayout) findViewById(R.id.ll_device_binded);
        }
        ll_device_binded.removeAllViews();
        // Zero devices shows a single placeholder view instead of rows.
        if (deviceList.size() == 0) {
            View inflate = getLayoutInflater().inflate(R.layout.layout_activity_bind_device_binded_empty, ll_device_binded, false);
            ll_device_binded.addView(inflate);
        } else {
            for (int i = 0; i < deviceList.size(); i++) {
                View inflate = getLayoutInflater().inflate(R.layout.item_activity_bind_device_binded, ll_device_binded, false);
                TextView tv_device_type = (TextView) inflate.findViewById(R.id.tv_device_type);
                TextView tv_device_id = (TextView) inflate.findViewById(R.id.tv_device_id);
                View btnDel = inflate.findViewById(R.id.btnDel);
                // Each delete button carries its Device as tag; a click records the button and
                // that device, then shows the confirm dialog, which is created on first use and
                // reused.
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.i("条目点击删除按钮");

                        buttonDel = (Button) view;
                        /**初始化弹窗*/
                        if (mMyDialog == null) {
                            mMyDialog = new MyDialog(BindDeviceActivity.this, R.layout.dialog_del_binded_device, R.style.DialogTheme);
                        }
                        mMyDialog.showDialog();
                        // Read from the clicked view's tag, so the dialog's OK acts on the row
                        // that was tapped.
                        device = (Device) view.getTag();

                    }
                });

                // This local shadows the device field; only the click handler above writes the
                // field.
                Device device = deviceList.get(i);
                tv_device_type.setText(getString(R.string.brand_type) + (TextUtils.isEmpty(device.brandModel) ? "" : device.brandModel));
                tv_device_id.setText(getString(R.string.device_id) + (TextUtils.isEmpty(device.deviceId) ? "" : device.deviceId));
                btnDel.setTag(device);
                ll_device_binded.addView(inflate);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN does any work; the event always goes on to super, so normal dispatch is
        // unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 点击在侧滑条目之外时收起已展开的菜单
                SwipeMenuLayout sl_item = SwipeMenuLayout.getViewCache();
                // If no row is cached, isTouchPointInView returns false and the null check below
                // skips the close.
                if (!isTouchPointInView(sl_item, (int) ev.getX(), (int) ev.getY())) {
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.smoothClose();
                    }
                }
            // ACTION_DOWN falls through to here, and every listed action then just breaks.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断坐标是否在控件内
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // Compares against the view's on-screen top-left and measured size, with inclusive edges.
        // For example, a view at (0, 200) measuring 720 by 150 contains y values from 200 to 350
        // and x values from 0 to 720.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    @Override
    public void initData() {
        getDeviceList(indicatorId);

    }

    /**
     * 获取绑定的设备列表   包含设备id和设备型号
     *
     * @param indicator
     */
    private void getDeviceList(final String indicator) {
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        /**获取token和用户code*/
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userToken = sharedPrefes.getUserToken();
        String userCode = sharedPrefes.getUserCode();

        // Posts the stored user code and the indicator, with the stored token sent alongside.
        params.put("userCode", userCode);
        params.put("indicator", indicator);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_DEVICE_LIST,
                userToken, this, params, new VolleyInterfaceAbs<List<Device>>(context) {

                    @Override
                    public void onError(VolleyError baseBean) {
                        // After a failure the brand request still runs, so the radio group can
                        // fill even when the device rows do not.
                        ToastUtils.showToast(BindDeviceActivity.this.context, "网络异常，请稍后重试");
                        getDeviceBrands(indicator);
                    }

                    @Override
                    public void onSuccess(BaseBean<List<Device>> baseBean) {
                        List<Device> devices = baseBean.data;
                        // Null data leaves the current rows as they are, while an empty list shows
                        // the empty layout.
                        if (devices != null) {
                            LogUtil.i("devices.size()=   " + devices.size());
                            initBindedDeviceView(devices);
                        }

                        // Brands load after the device list request completes, whether it
                        // succeeds or fails.
                        getDeviceBrands(indicator);
                    }
                });
    }

    /**
     * 根据 指标id  获取所有可用品牌型号
     *
     * @param indicator
     */
    private void getDeviceBrands(String indicator) {
        Map<String, String> params = new LinkedHashMap<>();
        /**获取token*/
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userToken = sharedPrefes.getUserToken();
        // Only the token and the indicator (sent as indicatorId) are used. Failures are ignored,
        // and null data leaves the radio group as it was.
        params.put("indicatorId", indicator);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_DEVICE_BRANDS,
                userToken, this, params, new VolleyInterfaceAbs<List<Brand>>(this.context) {

                    @Override
                    public void onError(VolleyError baseBean) {

                    }

                    @Override
                    public void onSuccess(BaseBean<List<Brand>> baseBean) {
                        List<Brand> bls = baseBean.data;
                        LogUtil.i(String.valueOf(bls));
                        if (bls == null) {
                            return;
                        }
                        initBindedDeviceAvailableView(bls);
                    }
                });


    }

    /**
     * 解绑设备
     */
    public void delDevice(final Device target) {
        Map<String, String> params = new LinkedHashMap<>();
        /**获取token*/
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userToken = sharedPrefes.getUserToken();
        // The unbind is keyed by the device's id field, not its deviceId.
        params.put("id", target.id);
        // Captured now so the row removed on success belongs to the confirmed dialog, even if
        // buttonDel changes before the reply.
        final Button targetButton = buttonDel;
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_DEVICE_DEL,
                userToken, this, params, new VolleyInterfaceAbs<BindResult>(this.context) {

                    @Override
                    public void onError(VolleyError baseBean) {
                        ToastUtils.showToast(BindDeviceActivity.this.context, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(BaseBean<BindResult> baseBean) {
                        BindResult bindResult = baseBean.data;
                        if (bindResult == null) {
                            return;
                        }
                        // Flag "1" shows the device-id error, "2" is taken as success, and any
                        // other flag is only logged.
                        if ("1".equals(bindResult.flag)) {
                            ToastUtils.showToast(BindDeviceActivity.this.context, getString(R.string.device_id_error));
                        } else if ("2".equals(bindResult.flag)) {
                            ToastUtils.showToast(BindDeviceActivity.this.context, getString(R.string.del_device_id_bind_success));

                            // The button's direct parent is cast to SwipeMenuLayout, so btnDel
                            // must sit directly inside the swipe row; the row is closed, then
                            // removed from the container.
                            SwipeMenuLayout parent = (SwipeMenuLayout) targetButton.getParent();
                            if (parent != null) {
                                parent.quickClose();
                            }
                            if (ll_device_binded != null) {
                                ll_device_binded.removeView(parent);
                            }
                            if (deviceList != null) {
                                // List.remove(Object) matches with equals. Only when the list
                                // reaches zero is the view rebuilt to show the empty layout;
                                // otherwise the remaining rows stay in place.
                                deviceList.remove(target);
                                if (deviceList.size() == 0) {
                                    initBindedDeviceView(deviceList);
                                }
                            }
                        } else {
                            LogUtil.e("... bindResult.flag= " + bindResult.flag);
                        }
                    }
                });


    }

    /**
     * 绑定设备
     *
     * @param deviceId
     * @param brand
     */
    public void bindDevice(String deviceId, String brand) {
        Map<String, String> params = new LinkedHashMap<>();
        /**获取token和用户code*/
        CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
        String userToken = sharedPrefes.getUserToken();
        String userCode = sharedPrefes.getUserCode();
        // Sends the user code, the scanned device id and the selected brand id.
        params.put("userCode", userCode);
        params.put("deviceId", deviceId);
        params.put("brandId", brand);
        VolleyRequest.postStringRegisterNoLoading(context, UrlConstants.URL_DEVICE_ADD,
                userToken, this, params, new VolleyInterfaceAbs<BindResult>(context) {

                    @Override
                    public void onError(VolleyError baseBean) {
                        ToastUtils.showToast(BindDeviceActivity.this.context, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(BaseBean<BindResult> baseBean) {
                        BindResult bindResult = baseBean.data;
                        if (bindResult == null) {
                            return;
                        }
                        // Flag "1" is an id error and "2" means already bound. On "3",
                        // getDeviceList reloads the rows and then the brands, which rebuilds the
                        // radio group and resets brandId to the first brand. Other flags are only
                        // logged.
                        if ("1".equals(bindResult.flag)) {
                            ToastUtils.showToast(BindDeviceActivity.this.context, getString(R.string.device_id_error));
                        } else if ("2".equals(bindResult.flag)) {
                            ToastUtils.showToast(BindDeviceActivity.this.context, getString(R.string.device_id_binded));
                        } else if ("3".equals(bindResult.flag)) {
                            ToastUtils.showToast(BindDeviceActivity.this.context, getString(R.string.device_id_bind_success));
                            LogUtil.i("绑定成功后，刷新页面   indicatorId=    "+indicatorId);
                            getDeviceList(indicatorId);
                        } else {
                            LogUtil.e("... bindResult.flag= " + bindResult.flag);
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    protected Object getRequestTag() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Only RESULT_OK from the scanner is handled; the scanned text comes from the
                // "qr_scan_result" extra and is bound with the brandId current at this moment.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("qr_scan_result");
                    LogUtil.i("scanResult=  " + scanResult);

                    bindDevice(scanResult,brandId);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 100 is the code used by the request in onLimiteClick. Only the first result is
            // checked, since a single permission is requested: granted opens the scanner, denied
            // shows a toast.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrCode();
                } else {
                    // Permission Denied
                    Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private void startQrCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Starts the scanner for a result, which comes back in onActivityResult under
        // REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onLimiteClick(View view) {
        super.onLimiteClick(view);
        switch (view.getId()) {
            case R.id.tv_bind:// 提交
                // Without a selected brand the scan is not started, since the bind request needs
                // brandId.
                if (TextUtils.isEmpty(brandId)) {
                    ToastUtils.showToast(context, R.string.selcet_device_id);
                } else {
                    int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    boolean hasCameraPermission = permissionResult == PackageManager.PERMISSION_GRANTED;

                    if (!hasCameraPermission) {
                        // If the system says a rationale should be shown, the toast appears, but
                        // the permission is requested either way and the answer arrives in
                        // onRequestPermissionsResult.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                BindDeviceActivity.this,
                                Manifest.permission.CAMERA)) {
                            Toast.makeText(BindDeviceActivity.this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.CAMERA},
                                100);
                    } else {
                        startQrCode();
                    }
                }
                break;
        }
    }

    /**
     * Shows a dialog titled with the message and a single negative button that dismisses it.
     */
    private void showQuiteNotice(String message) {

        DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog quiteNotice = new AlertDialog.Builder(this).create();
        quiteNotice.setTitle(message);
        quiteNotice.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", mDialogListener);
        quiteNotice.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change fires for both the unchecked and the newly checked button; only the checked one
        // updates brandId, taken from its tag.
        if (isChecked) {
            String text = buttonView.getText().toString();
            int id = buttonView.getId();
            brandId = (String) buttonView.getTag();

            LogUtil.i(brandId + "          " + text.replace("品牌型号：", ""));
        }
    }

    @Override
    public void cancleCallback(Object o) {
    }

    @Override
    public void okCallback(Object o) {
        // Unbinds the device recorded by the last delete-button click; cancleCallback does
        // nothing.
        delDevice(device);
    }
}
