/*
 * Lets the user record a weight reading by hand and post it to the server. The weight comes from a
 * decimal scale ruler, and its value change listener copies each value into the weight TextView.
 * The height comes from a bottom popup wheel of whole numbers, which writes the chosen item into
 * the height EditText. On the submit click both texts are read back, parsed as floats and sent
 * with the user code and token. A successful reply returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.weight;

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
import com.fennobex.comm.utils.DrawUtil;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.comm.widget.DecimalScaleRulerView;
import com.fennobex.comm.widget.WheelView;
import com.fennobex.model.comm.web.RootResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 体重手动录入
 */

public class WeightManualEntryActivity extends RootActivity implements PageRuler {
    /**
     * Weight picker; its current value only reaches the request through the weight TextView below.
     */
    private DecimalScaleRulerView rulerView;
    /**
     * Holds the height as text, filled by the wheel popup; the submit check only rejects it while
     * it has no text.
     */
    private EditText height;
    private Button button;
    /**
     * Reassigned each time the popup opens; the back-key and dismiss listeners read this field, so
     * they act on the newest popup.
     */
    private PopupWindow popupWindow;
    /**
     * Shows the ruler value as text, and sendRequest parses this text as the weight to send.
     */
    private TextView weight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView because Android refuses window
        // features once content has been added.
        setContentView(R.layout.activity_weight_manual_entry);
        super.onCreate(savedInstanceState);
        // Views are looked up before initData runs, because initData configures rulerView and
        // writes into weight.
        initBar();
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("体重录入");
    }

    @Override
    public void initView() {
        rulerView = (DecimalScaleRulerView) findViewById(R.id.rulerView);
        height = (EditText) findViewById(R.id.weight_input_height);
        button = (Button) findViewById(R.id.weight_input_button);
        weight = (TextView) findViewById(R.id.manual_weight_tv);
        // Both clicks end up in onLimiteClick, which tells them apart by view id.
        button.setOnClickListener(getFastClickListener());
        height.setOnClickListener(getFastClickListener());
    }

    @Override
    public void initData() {
        rulerView.setParam(DrawUtil.dip2px(15), DrawUtil.dip2px(56), DrawUtil.dip2px(42),
                DrawUtil.dip2px(24), DrawUtil.dip2px(24), DrawUtil.dip2px(24));
        rulerView.initViewParam(50, 0, 150, 1);

        // Every ruler change overwrites the weight label, so the value the ruler last reported is
        // the one that gets submitted.
        rulerView.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Appending "" gives Java's float text; for example 62.5f becomes "62.5", which
                // Float.valueOf in sendRequest reads back as the same number.
                weight.setText(value + "");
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
    public void onLimiteClick(View v) {
        switch (v.getId()) {
            case R.id.weight_input_button:
                // Only the height is checked here; the weight is read from the label the ruler
                // fills.
                if("".equals(height.getText().toString())){
                    ToastUtils.showToast(context,"请输入您的身高");
                }else{
                    sendRequest();//向服务器发送数据
                }

                break;
            case R.id.weight_input_height:
                // Opens the wheel with heights 50 to 250 inclusive; the picked item is written
                // straight into this EditText.
                showPopWindon(getDataList(50, 250), height);
                break;
        }
    }

    //身高数据
    private List<String> getDataList(int start, int last) {
        List<String> list = new ArrayList<>();
        // Both ends are inclusive, so (50, 250) yields 201 strings, "50" through "250"; a start
        // above last gives an empty list.
        for (int i = start; i <= last; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * Builds and shows a bottom popup wheel over the given list and copies each selection into
     * editText. The activity window stays dimmed until the popup is dismissed.
     */
    private void showPopWindon(List<String> list, final EditText editText) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_fragment_wheel_view, null);
        final WheelView wheelView = (WheelView) content.findViewById(R.id.wheelView);
        wheelView.setOffset(2);
        wheelView.setSeletion(1);
        wheelView.setItems(list);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Each selection replaces the EditText text, so the last item the wheel reports is
                // the value kept.
                editText.setText(item);
            }
        });

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow的背景颜色
        popupWindow.setOutsideTouchable(true);
        // Transparent, so only the inflated layout's own background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置动画
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        content.setFocusableInTouchMode(true);
        // The same attributes object is dimmed here and restored in onDismiss, so the window
        // returns to full opacity however the popup closes.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        // Gives the back key a dismiss path from inside the popup content; the content needs the
        // focus set just above to receive key events.
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        //添加PopupWindow窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
            }
        });
        // Anchored to the decor view at the bottom with no offset; with MATCH_PARENT width it
        // spans the screen.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts the current weight and height to the server and handles the reply in the callback.
     */
    public void sendRequest() {
        // LinkedHashMap keeps the keys in the order they are put when the map is handed to
        // APIUtils.getParams.
        Map<String, Object> inputParams = new LinkedHashMap<>();
        CommonDataSharedPrefes pres = new CommonDataSharedPrefes(
                context);
        //用户id
        String code = pres.getUserCode();
        String token = pres.getUserToken();
        String height1=height.getText().toString();
        String weight1=weight.getText().toString();
        inputParams.put("userCode", code);//用户id
        // A fixed measurement label is sent with every manual entry.
        inputParams.put("testHj", "常规测量");
        // The entry time is the device's current date-time when the request is built, not when the
        // ruler was moved.
        inputParams.put("entryTime", AppTools.getCurrentDateTime());
        inputParams.put("weight", Float.valueOf(weight1 ));
        inputParams.put("height", Float.valueOf(height1));

        // hrms.healthMon.saveBmi names the server operation, and getParams combines it with the
        // input map.
        Map<String, String> params = APIUtils.getParams(context, "hrms.healthMon.saveBmi", inputParams);

        // The user token travels with the post; results arrive in the VolleyInterface callbacks
        // below.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, token, this, params, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                RootResponse serverResponse = JSON.parseObject(result, RootResponse.class);
                if (serverResponse != null && serverResponse.isSuccess()) {
                    ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                    // RESULT_OK tells a caller that started this screen for a result that a
                    // reading was saved, before finish closes the screen.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    //重新登录
                    if (serverResponse != null && "000004".equals(serverResponse.getCode())) {
                        // Reply code 000004 ends the session through UserUtils.logout instead of
                        // showing an error toast.
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, getString(R.string.error_system));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logg.i(String.valueOf(error));
                // Network failures get the same system-error toast as other failed replies, and
                // the screen stays open for another try.
                ToastUtils.showToast(context, getString(R.string.error_system));
            }
        });
    }

}
