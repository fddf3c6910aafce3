/*
 * Shows the newest health readings for the signed-in user on five cards: blood pressure, blood
 * sugar, weight, heart rate and body fat. Tapping a card opens its detail screen. onCreate sets
 * the layout, initView sets the title and looks up the cards and their labels, and initData fires
 * one request for the newest data. The reply fills each card whose section is present and leaves
 * the others unchanged. An unreadable reply or a failed status stops before any label is touched.
 */
package com.fennobex.main.monitoringData.monitoringDataHome;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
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
import com.fennobex.comm.utils.NumberFormatUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure.CurveBloodPressActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar.CurveBloodSugarActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.fat.CurveFatActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.heartRate.EcgQuietRecordListActivity;
import com.fennobex.main.monitoringData.monitoringDataDetail.weight.CurveWeightActivity;
import com.fennobex.model.main.monitoringData.monitoringDataHome.MonitorMainDataResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 血压、血糖等仪器设备界面
 */

public class MonitorMainActivity extends RootActivity implements PageRuler {
    /**
     * Per-card labels hold the entry time plus that reading's values; on the blood pressure card,
     * bpHp shows sbp and bpLp shows dbp.
     */
    private TextView bpEntryTime, bpHeart, bpHp, bpLp, bsEntryTime, bsBSug, bmiEntryTime, bmiWeight, hrEntryTime, hrHRate, bfEntryTime, bfMuscle, bfFat, bfBone;
    /**
     * Card containers, used only as click targets that onLimiteClick routes by id.
     */
    private ConstraintLayout rlBp,rlBs,rlWeight,rlHeart, rlBf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before setContentView, since Android refuses
        // window features once content is set.
        setContentView(R.layout.activity_monitor_main);
        super.onCreate(savedInstanceState);

        // initView has to run before initData, because the reply handler writes into the TextViews
        // that initView looks up.
        initView();
        initData();
    }

    @Override
    public void initBar() {
        nvSetTitle("健康监测");
    }

    @Override
    public void initView() {
        // The title is set here, at the start of view setup, rather than from onCreate.
        initBar();

        rlWeight= (ConstraintLayout) findViewById(R.id.monitor_main_bmi);
        // Every card uses the listener from getFastClickListener, so all card taps end up in
        // onLimiteClick.
        rlWeight.setOnClickListener(getFastClickListener());
        rlBs= (ConstraintLayout) findViewById(R.id.monitor_main_bs);
        rlBs.setOnClickListener(getFastClickListener());
        rlBp= (ConstraintLayout) findViewById(R.id.monitor_main_bp);
        rlBp.setOnClickListener(getFastClickListener());
        // The heart-rate card opens the resting-ECG records.
        rlHeart= (ConstraintLayout) findViewById(R.id.monitor_main_hr);
        rlHeart.setOnClickListener(getFastClickListener());
        rlBf= (ConstraintLayout) findViewById(R.id.monitor_main_bf);
        rlBf.setOnClickListener(getFastClickListener());

        // Label ids follow monitor_main_<card>_<field>, and each group below belongs to the card
        // with the same prefix.
        bpEntryTime = (TextView) findViewById(R.id.monitor_main_bp_entryTime);
        bpHeart = (TextView) findViewById(R.id.monitor_main_bp_heart);
        bpHp = (TextView) findViewById(R.id.monitor_main_bp_hp);
        bpLp = (TextView) findViewById(R.id.monitor_main_bp_lp);

        bsEntryTime = (TextView) findViewById(R.id.monitor_main_bs_entryTime);
        bsBSug = (TextView) findViewById(R.id.monitor_main_bs_bSug);


        bmiEntryTime = (TextView) findViewById(R.id.monitor_main_bmi_entryTime);
        bmiWeight = (TextView) findViewById(R.id.monitor_main_bmi_weight);

        hrEntryTime = (TextView) findViewById(R.id.monitor_main_hr_entryTime);
        hrHRate = (TextView) findViewById(R.id.monitor_main_hr_hRate);

        bfEntryTime = (TextView) findViewById(R.id.monitor_main_bf_entryTime);
        bfBone = (TextView) findViewById(R.id.monitor_main_bf_bone);
        bfFat = (TextView) findViewById(R.id.monitor_main_bf_fat);
        bfMuscle = (TextView) findViewById(R.id.monitor_main_bf_muscle);


    }

    @Override
    public void initData() {
        // The page loads once from onCreate; nothing in this class sends the request again.
        sendRequest();
    }

    @Override
    public void saveData() {

    }

    @Override
    public void flushPage() {

    }

    @Override
    public void onLimiteClick(View v) {
        // Each card id maps to its own detail screen; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.monitor_main_bmi:
                startActivity(new Intent(this, CurveWeightActivity.class));
                break;
            case R.id.monitor_main_bp:
                startActivity(new Intent(this, CurveBloodPressActivity.class));
                break;
            case R.id.monitor_main_bs:
                startActivity(new Intent(this, CurveBloodSugarActivity.class));
                break;
            case R.id.monitor_main_bf:
                startActivity(new Intent(this, CurveFatActivity.class));
                break;
            case R.id.monitor_main_hr:
                startActivity(new Intent(this, EcgQuietRecordListActivity.class));
                break;
        }

    }


    /**
     * Asks the server for the newest reading of every kind for this user and writes the results
     * into the card labels.
     */
    public void sendRequest() {
        Map<String, Object> inputParams = new LinkedHashMap<>();
        CommonDataSharedPrefes pres = new CommonDataSharedPrefes(
                context);
        //用户id
        String code = pres.getUserCode();
        String token = pres.getUserToken();
        inputParams.put("userCode", code);
        // hrms.healthMon.getNewestData is the server operation, and userCode is its only input.
        Map<String, String> params = APIUtils.getParams(context, "hrms.healthMon.getNewestData", inputParams);
        VolleyRequest.postStringRegister(context, UrlConstants.URL_MAIN, token, this, params, new VolleyInterface(context) {
            @Override
            public void onSuccess(String result) {
                Logg.i(result);
                MonitorMainDataResponse serverResponse;
                // Parsing is guarded, so a malformed body shows the data-format toast and returns
                // before any field is read.
                try {
                    serverResponse = JSON.parseObject(result, MonitorMainDataResponse.class);
                } catch (Exception e) {
                    Logg.e(e.toString());
                    ToastUtils.showToast(context, getResources().getString(R.string.data_format_error));
                    return;
                }
                if (serverResponse.isSuccess()) {

                    // A reading section the server leaves out (no reading of that kind yet) keeps
                    // its labels; the other sections are still shown.
                    if (serverResponse.getData().getBloodPre() != null) {
                        bpEntryTime.setText(serverResponse.getData().getBloodPre().getEntryTime());
                        // Appending "" makes a String, so setText takes the CharSequence overload
                        // and not the int overload, which would treat its argument as a string
                        // resource id.
                        bpHeart.setText(serverResponse.getData().getBloodPre().getHRate()+"");
                        bpLp.setText(serverResponse.getData().getBloodPre().getDbp()+"");
                        bpHp.setText(serverResponse.getData().getBloodPre().getSbp()+"");
                    }

                    if (serverResponse.getData().getBloodSug() != null) {
                        bsEntryTime.setText(serverResponse.getData().getBloodSug().getEntryTime());
                        // Blood sugar goes through NumberFormatUtils.numDecimal with 1, unlike the
                        // plain string conversions used for most other values.
                        bsBSug.setText(NumberFormatUtils.numDecimal(serverResponse.getData().getBloodSug().getBSug(),1));
                    }

                    if (serverResponse.getData().getBodyFat() != null) {
                        bfEntryTime.setText(serverResponse.getData().getBodyFat().getEntryTime());
                        bfBone.setText(serverResponse.getData().getBodyFat().getBones()+"");//骨量
                        // Bone, fat rate and muscle are shown as plain string conversions with no
                        // formatting call.
                        bfFat.setText(serverResponse.getData().getBodyFat().getFatRate()+"");
                        bfMuscle.setText(serverResponse.getData().getBodyFat().getMuscle()+"");
                    }

                    if (serverResponse.getData().getHeartRate() != null) {
                        hrEntryTime.setText(serverResponse.getData().getHeartRate().getEntryTime());
                        // This is the standalone heart-rate reading, kept apart from the rate
                        // reported with blood pressure above.
                        hrHRate.setText(serverResponse.getData().getHeartRate().getHRate()+"");
                    }

                    if (serverResponse.getData().getBmi() != null) {
                        bmiEntryTime.setText(serverResponse.getData().getBmi().getEntryTime());
                        // Weight uses the same numDecimal call as blood sugar, so the two are
                        // formatted alike.
                        bmiWeight.setText(NumberFormatUtils.numDecimal(serverResponse.getData().getBmi().getWeight(),1));
                    }



                } else {
                    // Reply code 000004 logs the user out; any other failed status shows the
                    // system-error toast.
                    if ("000004".equals(serverResponse.getCode())) {
                        UserUtils.logout(context);
                    } else {
                        ToastUtils.showToast(context, R.string.error_system);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

}
