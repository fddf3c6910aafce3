/*
 * Lets the user choose one of three scale options and opens DeviceControlFatActivity with a "type"
 * string naming the choice. Two of the options first fetch the user's height and weight from the
 * server. They open the control page only if a positive height comes back, after storing both
 * values in UserData and the prescription manager. The third option opens the control page
 * directly with no lookup, and every path that opens the control page also finishes this page.
 */
package com.fennobex.main.bfMeasure;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.utils.router.Router;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.main.sportsManagement.sportsDiary.BMIResponse;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * @files com.fennobex.main.bfMeasure.DeviceTypeSelectActivity.java
 * @description 设备选择页
 */

public class DeviceTypeSelectActivity extends RootActivity{
    private RelativeLayout mWoLaiBtn;
    private RelativeLayout tianShengBtn;
    private RelativeLayout mWkWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_type_select);
        super.onCreate(savedInstanceState);
        nvSetTitle("设备选择");

        mWoLaiBtn = (RelativeLayout) findViewById(R.id.woLaiBtn);
        tianShengBtn = (RelativeLayout) findViewById(R.id.tianShengBtn);

        TextView mPinMu = (TextView) findViewById(R.id.tv_body_fat_scale);
        // The label is a fixed prefix followed by the body-fat-scale string resource.
        mPinMu.setText("万康" + getResources().getString(R.string.body_fat_scale));

        mWkWeight = (RelativeLayout) findViewById(R.id.wkWeight);


        // All three rows share the fast-click listener, and the switch in onLimiteClick dispatches
        // on their view ids.
        mWoLaiBtn.setOnClickListener(getFastClickListener());
        mWkWeight.setOnClickListener(getFastClickListener());
        tianShengBtn.setOnClickListener(getFastClickListener());
    }

    @Override
    public void onLimiteClick(View v) {
        super.onLimiteClick(v);
        // The first two rows pass their type string into the request, so the success callback can
        // forward it in the intent.
        switch (v.getId()) {
            case R.id.woLaiBtn:
            {
                sendRequestGetBMI("wolai");
                break;
            }
            case R.id.tianShengBtn:
            {
                sendRequestGetBMI("tiansheng");
                break;
            }
            case R.id.wkWeight: {
                // This option does not check height and opens the control page at once with its
                // own type string.
                Router.newIntent(this)
                        .to(DeviceControlFatActivity.class)
                        .putString("type", "wenkang")
                        .launch();
                finish();
            }
            break;
        }
    }

    /**
     * 获取用户的身高体重，然后再给出提示
     */
    private void sendRequestGetBMI(final String type) {
        // Both credentials come from shared preferences: the token goes with the request, and the
        // user code is the only body parameter.
        final CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(context);
        String userCode = prefs.getUserCode();
        String userToken = prefs.getUserToken();

        Map<String, String> params=new HashMap<>();
        params.put("userCode",userCode);

        // The reply arrives asynchronously, which is why type and prefs are final and can be read
        // inside the callback.
        VolleyRequest.postStringRegister(context,UrlConstants.URL_USER_BMI,userToken,this,params,
                new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String s) {
                        Log.i("tag", "onSuccess222: "+s);
                        // fastjson parses the body into BMIResponse, and height and weight are
                        // read only when isSuccess is true.
                        BMIResponse response = JSON.parseObject(s, BMIResponse.class);
                        if(response.isSuccess()){
                            double height = response.getData().getHeight();
                            double weight = response.getData().getWeight();
                            // Both values are stored in the static UserData fields and the
                            // prescription manager before the height check, so they are saved even
                            // when the height is zero.
                            UserData.userheight=height;
                            UserData.userweight=weight;
                            HuierPrescriptionManager.saveUserInfo(prefs.getUserAge(),prefs.getUserName(),(float)height,(float)weight);
                            // A height of zero or less counts as not entered; for example, height
                            // 0 with weight 65 shows a toast and the page stays open.
                            if(height>0){
                                Router.newIntent(DeviceTypeSelectActivity.this)
                                        .to(DeviceControlFatActivity.class)
                                        .putString("type", type)
                                        .launch();
                                DeviceTypeSelectActivity.this.finish();
                            }else{
                                ToastUtils.showToast(DeviceTypeSelectActivity.this.context,"您尚未录入身高信息，无法进行体脂监测");
                            }

                        }else{
                            // One specific error code logs the user out, and any other failure
                            // shows the generic system error.
                            if("000004".equals(response.getCode())) {
                                UserUtils.logout(DeviceTypeSelectActivity.this.context);
                            }else{
                                ToastUtils.showToast(DeviceTypeSelectActivity.this.context,DeviceTypeSelectActivity.this.getResources().getString(R.string.error_system));
                            }
                        }

                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // Network errors show the same generic error as a failed response, and the
                        // page stays open for another try.
                        ToastUtils.showToast(DeviceTypeSelectActivity.this.context,DeviceTypeSelectActivity.this.getResources().getString(R.string.error_system));
                    }
                });

    }



}
