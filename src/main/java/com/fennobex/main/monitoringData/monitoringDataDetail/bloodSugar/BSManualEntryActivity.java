/*
 * Screen for entering one blood sugar reading by hand. A cover-flow carousel offers six test-time
 * labels. Tapping the value field opens a bottom popup with a wheel of values from 2.0 to about
 * 30.0 in 0.1 steps, and the chosen value is written into the field. The submit button rejects an
 * empty field, then sendRequest posts the user code, the selected label, the current time and the
 * value. On success the screen returns RESULT_OK and closes.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.CoverFlow;
import com.fennobex.comm.widget.WheelView;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.HorizontalPickerView;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.ScrollPickerAdapter;
import com.fennobex.model.comm.web.RootResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BSManualEntryActivity extends RootActivity implements PageRuler {

    private CoverFlow coverFlow;
    private EditText bs;
    private Button button;
    private PopupWindow popupWindow;
    private EditText sbp;
    private EditText dbp;
    private HorizontalPickerView scrollPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bs_manual_entry);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("血糖录入");
    }

    @Override
    public void initView() {
        coverFlow = (CoverFlow) findViewById(R.id.coverFlow_bs);
        bs = (EditText) findViewById(R.id.bs_input_bs);
        bs.setOnClickListener(getFastClickListener());

        button = (Button) findViewById(R.id.bs_input_button);
        button.setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        List<String> list = new ArrayList<>();
        list.add("早餐前");
        list.add("早餐后");
        list.add("午餐前");
        list.add("午餐后");
        list.add("晚餐前");
        list.add("晚餐后");
        ScrollPickerAdapter adapter = new ScrollPickerAdapter(list, context);
        coverFlow.setAdapter(adapter);
        // Index 2 preselects the third label in the list.
        coverFlow.setSelection(2);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * Both views registered in initView reach this method through getFastClickListener.
     */
    @Override
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.bs_input_bs:
                // Index 41 in the list starting at 2.0 is 2.0 + 41 × 0.1, so the wheel opens on
                // 6.1.
                showPopWindon(getDataList(2.0f, 30.0f), 41, bs);
                break;
            case R.id.bs_input_button:
                // Only an empty field is rejected here.
                if ("".equals(bs.getText().toString())) {
                    ToastUtils.showToast(context, "输入不可为空");
                } else {
                    sendRequest();
                }
                break;
        }
    }

    private List<String> getDataList(float min, float max) {
        List<String> bpList = new ArrayList<String>();
        // The float counter steps by 0.1, and %.1f rounds away the drift that builds up. Locale.US
        // makes the decimal separator a dot. From 2.0 to 30.0 this gives roughly 281 entries.
        for (float i = min; i <= max; i += 0.1) {
            bpList.add(String.format(Locale.US, "%.1f", i));
        }
        return bpList;
    }

    private void showPopWindon(List<String> list, int i, final EditText editText) {
        /**
         * 取得本view
         */
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_fragment_wheel_view, null);
        WheelView wheelView = (WheelView) view
                .findViewById(R.id.wheelView);

        wheelView.setOffset(2);
        wheelView.setItems(list);
        wheelView.setSeletion(i);
        // Each selection is written straight into the target field, so the popup has no separate
        // confirm step.
        wheelView.setOnWheelViewListener(
                new WheelView.OnWheelViewListener() {
                    public void onSelected(int index, String item) {
                        editText.setText(item);
                    }
                });

        // Making the popup focusable with a background drawable lets it receive the back key and
        // close on a touch outside it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        //设置动画，从屏幕下方滑出
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        view.setFocusableInTouchMode(true);
        // The same attributes object is kept so the dismiss listener can restore full opacity
        // after the window has been dimmed to half.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f; //设置屏幕透明度
        getWindow().setAttributes(attributes); //最后应用改变
        // The back key closes only the popup and leaves the activity open.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f; //设置屏幕透明度
                getWindow().setAttributes(attributes); //最后应用改变
            }
        });

        // Anchoring to the decor view places the popup over the whole window, pinned to the bottom
        // edge.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void sendRequest() {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes prefes = new CommonDataSharedPrefes(context);
        String userCode = prefes.getUserCode();
        String token = prefes.getUserToken();
        String value = bs.getText().toString();
        // Relies on the carousel's selected view being a TextView that shows one of the labels
        // from initData.
        String testTime = ((TextView) coverFlow.getSelectedView()).getText().toString();
        params.put("userCode", userCode);
        params.put("testHj", testTime);
        params.put("entryTime", AppTools.getCurrentDateTime());
        params.put("bloodSuger", Float.valueOf(value));
        // APIUtils combines the method name and parameters into the form data that is posted to
        // URL_MAIN together with the token.
        Map<String, String> reqDataMap = APIUtils.getParams(context, "hrms.healthMon.saveBloodSug", params);
        String url = UrlConstants.URL_MAIN;
        VolleyRequest.postStringRegister(context, url, token, this, reqDataMap, new VolleyInterface(context) {
            @Override
            public void onSuccess(String response) {
                Logg.i(response);
                RootResponse rootResponse = JSON.parseObject(response, RootResponse.class);
                // A null parse result or a failed response falls through to the later branches:
                // code 000004 logs the user out, and any other failure shows a system error.
                if (rootResponse != null && rootResponse.isSuccess()) {
                    ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (rootResponse != null && "000004".equals(rootResponse.getCode())) {
                    UserUtils.logout(context);
                } else {
                    ToastUtils.showToast(context, getString(R.string.error_system));
                }
            }

            // Network errors show a general error message and the screen stays open.
            @Override
            public void onError(VolleyError volleyError) {
                ToastUtils.showToast(context, getString(R.string.error_system));
            }
        });
    }
}
