/*
 * Result screen for one blood-pressure reading: it takes the systolic, diastolic and pulse strings
 * plus a condition from the launching intent's extras, shows them with the current time, and posts
 * them to the server through a saveBloodPre call. On success it waits five seconds, opens the
 * blood-pressure curve screen and finishes itself. Pressing back clears the readings held by the
 * measuring screen before closing.
 */
package com.fennobex.main.bpMeasure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.CurveBloodPressActivity;
import com.fennobex.model.main.bpMeasure.SpMeasureResponse;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureSpDetailActivity extends RootActivity implements PageRuler {
    /**
     * These start as "" rather than null so the emptiness check in onCreate skips the request when
     * no extras arrived.
     */
    private String mBloodPressureHigh="";
    private String mBloodPressureLow="";
    private String mBloodPressureHeart="";
    private String time;
    private String condition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // setContentView.
        setContentView(R.layout.activity_bp_measure_detail_activity);
        super.onCreate(savedInstanceState);
        initView();
        // sendRequest must come after initView, since the sbp, dbp and heartRate values come from
        // initData. With no extras the fields stay "", and Float.valueOf("") throws
        // NumberFormatException, so the request is only sent when all three readings are present.
        if (!TextUtils.isEmpty(mBloodPressureHigh) && !TextUtils.isEmpty(mBloodPressureLow)
                && !TextUtils.isEmpty(mBloodPressureHeart)) {
            sendRequest();
        }

    }

    /**
     * Fills the fields and the four TextViews from the bundle; a missing key gives null, which
     * TextUtils.isEmpty in onCreate also treats as absent.
     */
    private void initData(Bundle bundle) {
        TextView shou_suo_ya_data = (TextView) findViewById(R.id.shou_suo_ya_data);
        TextView shu_zhang_ya_data = (TextView) findViewById(R.id.shu_zhang_ya_data);
        TextView  heart_rate_data= (TextView)findViewById(R.id.shheart_rate_data);
        TextView detection_time = (TextView)findViewById(R.id.detection_time);
        // Used for display only; the request computes its own entryTime separately through
        // AppTools.
        time = DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");
        detection_time.setText(time);
        mBloodPressureLow = bundle.getString("dia");
        shu_zhang_ya_data.setText(mBloodPressureLow);
        mBloodPressureHigh = bundle.getString("sys");
        shou_suo_ya_data.setText(mBloodPressureHigh);
        mBloodPressureHeart = bundle.getString("pul");
        heart_rate_data.setText(mBloodPressureHeart);
        condition = bundle.getString("condition");

    }

    @Override
    public void onBackPressed() {
        // The measuring screen is reached through its static instance, which can be null; when it
        // is present, its readings are cleared before this screen closes.
        MeasureSpActivity mInstance = MeasureSpActivity.getInstance();
        if (mInstance != null) {
            mInstance.clearBloodPreValue();
        }
        finish();
    }

    @Override
    public void initBar() {
        nvSetTitle("测量结果");
    }

    @Override
    public void initView() {
        initBar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initData(extras);
        } else {
            Toast.makeText(this, "没有数据", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Left empty; the Bundle overload above loads the readings.
     */
    @Override
    public void initData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }
    public  void sendRequest(){
        // LinkedHashMap keeps the parameters in the order they are put below.
        Map<String, Object> params = new LinkedHashMap<>();
        CommonDataSharedPrefes commonDataSharedPrefes=new CommonDataSharedPrefes(context);
        String userCode = commonDataSharedPrefes.getUserCode();
        String userToken=commonDataSharedPrefes.getUserToken();
        params.put("userCode",userCode);
        params.put("testHj",condition);
        params.put("entryTime", AppTools.getCurrentDateTime());
        // Float.valueOf turns "120" into 120.0f; a non-numeric string throws
        // NumberFormatException, since onCreate only guards against empty ones.
        params.put("sbp",Float.valueOf(mBloodPressureHigh));
        params.put("dbp",Float.valueOf(mBloodPressureLow));
        params.put("heartRate",Float.valueOf(mBloodPressureHeart));
        Map<String, String> dataMap = APIUtils.getParams(context, "hrms.healthMon.saveBloodPre", params);
        // Posts dataMap to URL_MAIN with the stored user token; the callbacks below handle the
        // reply.
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, userToken, MeasureSpDetailActivity.this, dataMap,
                new VolleyInterface(context) {
                    @Override
                    public void onSuccess(String result) {
                        Logg.i(result);
                        SpMeasureResponse jsonToObject;
                        // A body that fastjson cannot map to SpMeasureResponse shows a data-format
                        // toast and stops here.
                        try {
                            jsonToObject = JSON
                                    .parseObject(result, SpMeasureResponse.class);
                        } catch (Exception e) {
                            Logg.e(e.toString());
                            ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                            return;
                        }
                        if (jsonToObject.isSuccess()) {
                            ToastUtils.showToast(context, getResources().getString(R.string.operation_success));
                            ToastUtils.showToastLong(context, "5秒后跳转到血压列表");
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    startActivity(new Intent(MeasureSpDetailActivity.this,
                                            CurveBloodPressActivity.class));
                                    MeasureSpDetailActivity.this.finish();
                                }
                            };
                            // Timer(true) runs the task on a daemon thread 5000 ms later, matching
                            // the five-second toast, and the task then opens the curve screen and
                            // finishes this one.
                            new Timer(true).schedule(task, 5000);
                        } else if ("000004".equals(jsonToObject.getCode())) {
                            UserUtils.logout(context);
                        } else {
                            ToastUtils.showToast(context, getString(R.string.error_system));
                        }
                    }
                    // Network errors are logged and shown to the user.
                    @Override
                    public void onError(VolleyError e) {
                        Logg.e(String.valueOf(e));
                        ToastUtils.showToast(context, getString(R.string.error_system));
                    }
                });
    }
}
