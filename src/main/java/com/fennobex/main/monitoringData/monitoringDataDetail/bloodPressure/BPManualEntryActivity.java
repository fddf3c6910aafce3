/*
 * Lets the user record one blood pressure reading by hand and send it to the server. A carousel
 * picks the measurement context, and tapping a field opens a bottom wheel popup whose chosen value
 * is written into that field. onCreate runs initBar, initView and initData in that order, so the
 * views exist before the carousel adapter is attached. Every click goes through the fast-click
 * listener into onLimiteClick. The submit button builds a request from the three fields and the
 * carousel's selected label, and on a successful response the screen returns RESULT_OK and closes.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure;

import android.graphics.Color;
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
import com.fennobex.model.comm.web.RootResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/***
 * 血压录入
 */
public class BPManualEntryActivity extends RootActivity implements PageRuler {

    /**
     * Carousel of measurement contexts; the text of its selected view is sent as the "testHj"
     * parameter.
     */
    private CoverFlow coverFlow;
    private EditText sbp,dbp,hr;
    private Button button;
    private PopupWindow popupWindow;
    /**
     * Not assigned or read anywhere in this class.
     */
    private HorizontalPickerView scrollPicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bp_manual_entry);
        super.onCreate(savedInstanceState);
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("血压录入");
    }

    @Override
    public void initView() {
        coverFlow = (CoverFlow) findViewById(R.id.coverFlow_bp);
        sbp = (EditText) findViewById(R.id.bp_input_sbp);
        // The three inputs open a picker when clicked rather than relying on typing, so their text
        // normally comes from the wheel.
        sbp.setOnClickListener(getFastClickListener());
        dbp = (EditText) findViewById(R.id.bp_input_dbp);
        dbp.setOnClickListener(getFastClickListener());
        hr = (EditText) findViewById(R.id.bp_input_hr);
        hr.setOnClickListener(getFastClickListener());
        button = (Button) findViewById(R.id.bp_input_button);
        button.setOnClickListener(getFastClickListener());

    }

    @Override
    public void initData() {
        List<String> objs = new ArrayList<>();
        objs.add("常规");
        objs.add("运动前");
        objs.add("运动后");
        objs.add("有症状时");
        objs.add("随机");
        ScrollPickerAdapter adapter = new ScrollPickerAdapter(objs,context);
        coverFlow.setAdapter(adapter);
        // Index 2 of the list built above, so the carousel starts on "运动后" (after exercise).
        coverFlow.setSelection(2);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    /**
     * Selection arguments are indexes into the generated list, not values. For sbp, index 60 in
     * the list starting at 60 is "120". For dbp, index 40 in the list starting at 40 is "80". For
     * hr, index 25 in the list starting at 40 is "65".
     */
    @Override
    public void onLimiteClick(View view) {
        switch (view.getId()){
            case R.id.bp_input_sbp:
                //sbp
                showPopWindon(getDataList(60, 300),60,sbp);
                break;
            case R.id.bp_input_dbp:
                //dbp
                showPopWindon(getDataList(40, 200),40,dbp);
                break;
            case R.id.bp_input_hr:
                //hr
                showPopWindon(getDataList(40, 200),25,hr);
                break;
            case R.id.bp_input_button:
                sendRequest();
                break;
        }
    }

    /**
     * Both ends are inclusive. For example, 60..300 yields 241 strings, from "60" up to "300".
     */
    private List<String> getDataList(int start,int end) {
        List<String> dataList = new ArrayList<>();
        for (int i = start; i <= end; i++)
            dataList.add(i+ "");
        return dataList;
    }

    /**
     * Builds a new popup on each call and replaces the popupWindow field, which the key and
     * dismiss listeners read.
     */
    private void showPopWindon(List<String> dataList,int Seletion, final EditText editText) {
        View inflate = LayoutInflater.from(this.context).inflate(
                R.layout.dialog_fragment_wheel_view, null);
        WheelView wvSex = (WheelView) inflate.findViewById(R.id.wheelView);
        // Passes 2 to the wheel's setOffset before its items are set.
        wvSex.setOffset(2);
        wvSex.setItems(dataList);
        wvSex.setSeletion(Seletion);
        wvSex.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                editText.setText(item);
            }
        });
        popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus a background drawable lets a touch outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置出现消失的动画
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        inflate.setFocusableInTouchMode(true);
        // Dims the whole activity window while the popup is open. The same attributes object is
        // reused in onDismiss to restore it.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        inflate.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes only the popup and consumes the key, so the activity stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity however the popup was dismissed (back key, outside touch
                // or dismiss call).
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    public void sendRequest() {
        // LinkedHashMap keeps the parameters in the order they are put, which is the order
        // APIUtils.getParams receives them.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String SBP = sbp.getText().toString();
        String DBP = dbp.getText().toString();
        String HR = hr.getText().toString();
        // Systolic and diastolic pressure are required; heart rate may be empty.
        if (!"".equals(SBP) && !"".equals(DBP)) {
            CommonDataSharedPrefes sharedPrefes = new CommonDataSharedPrefes(context);
            String userCode = sharedPrefes.getUserCode();
            String urlToken = sharedPrefes.getUserToken();
            // Reads the label from the carousel's current view, so it assumes the adapter's item
            // views are TextViews.
            TextView selectedView = (TextView) coverFlow.getSelectedView();
            String selecte = selectedView.getText().toString();
            params.put("userCode", userCode);
            params.put("testHj", selecte);
            params.put("entryTime", AppTools.getCurrentDateTime());
            params.put("sbp", Float.valueOf(SBP));
            params.put("dbp", Float.valueOf(DBP));
            // An empty heart rate is sent as 0 rather than being left out.
            params.put("heartRate", "".equals(HR) ? 0 : Float.valueOf(HR));
            // Wraps the fields with the method name "hrms.healthMon.saveBloodPre" into the string
            // map that is posted to URL_MAIN along with the stored token.
            Map<String, String> params1 = APIUtils.getParams(context, "hrms.healthMon.saveBloodPre", params);
            VolleyRequest.postStringRegister(context,UrlConstants.URL_MAIN,urlToken,this, params1, new VolleyInterface(context) {
                @Override
                public void onError(VolleyError error) {

                }
                @Override
                public void onSuccess(String result) {
                    Logg.i(result);
                    RootResponse rootResponse = JSON.parseObject(result,RootResponse.class);
                    // RESULT_OK lets the calling screen know a reading was saved before this one
                    // finishes.
                    if(rootResponse.isSuccess()){
                        ToastUtils.showToast(context,getResources().getString(R.string.operation_success));
                        setResult(RESULT_OK);
                        finish();
                    }else if("000004".equals(rootResponse.getCode())){
                        UserUtils.logout(context);
                    }else{
                        ToastUtils.showToast(context,getString(R.string.error_system));
                    }
                }
            });
        }else{
            // The toast says systolic and diastolic pressure are required fields.
            ToastUtils.showToast(context,"收缩压和舒张压为必填项");
        }

    }
}
