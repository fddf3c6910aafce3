package com.fennobex.main.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.fennobex.R;
import com.fennobex.comm.widget.CustomImageView;
import com.fennobex.main.monitoringData.monitoringDataDetail.CurveMonitorActivity;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodPressure.BPMonitorResponse;
import com.fennobex.widget.monitoringData.monitoringDataDetail.bloodPressure.CurveBpLeft;
import com.fennobex.widget.monitoringData.monitoringDataDetail.bloodPressure.CurveBpRight;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压监测：曲线（收缩压、舒张压、心率）和列表，每页10条，第1页最新；右上角进入血压录入
 */
public class CurveBloodPressActivity extends CurveMonitorActivity<BPMonitorResponse.Data.DataBean> {

    private CurveBpLeft curveLeft;
    private CurveBpRight curveRight;
    private CustomImageView civCollet;

    private final static int BPENTRY = 10;

    @Override
    protected int layoutId() {
        return R.layout.activity_monitor_curve_bp;
    }

    @Override
    protected String title() {
        return "血压监测";
    }

    @Override
    protected String method() {
        return "hrms.healthMon.getBloodPreByTime";
    }

    @Override
    protected Class<BPMonitorResponse> responseClass() {
        return BPMonitorResponse.class;
    }

    @Override
    public void initView() {
        civCollet = (CustomImageView) nvGetRightButton();
        civCollet.setVisibility(View.VISIBLE);
        civCollet.setImageResource(R.mipmap.lr);
        civCollet.setOnClickListener(getFastClickListener());
        super.initView();
        curveLeft = (CurveBpLeft) findViewById(R.id.curve_left);
        curveRight = (CurveBpRight) findViewById(R.id.curve_right);
    }

    @Override
    protected BaseAdapter listAdapter(List<BPMonitorResponse.Data.DataBean> entityList) {
        ListBpAdapter adapter = new ListBpAdapter(context);
        adapter.setEntityList(entityList);
        return adapter;
    }

    @Override
    protected String entryTime(BPMonitorResponse.Data.DataBean bean) {
        return bean.getEntryTime();
    }

    @Override
    public void onLimiteClick(View view) {
        if (view.getId() == R.id.navigation_right_button) {
            startActivityForResult(new Intent(this, BPManualEntryActivity.class), BPENTRY);
        } else {
            super.onLimiteClick(view);
        }
    }

    /**
     * 三条曲线：收缩压、舒张压、心率，横坐标从1开始
     */
    @Override
    protected List<SplineData> getData() {
        List<SplineData> dataList = new ArrayList<SplineData>();
        List<PointD> sbpPoints = new ArrayList<PointD>();
        List<PointD> dbpPoints = new ArrayList<PointD>();
        List<PointD> hrPoints = new ArrayList<PointD>();
        for (int i = 0; i < curveEntityList.size(); i++) {
            BPMonitorResponse.Data.DataBean bean = curveEntityList.get(i);
            sbpPoints.add(new PointD(i + 1, bean.getSbp()));
            dbpPoints.add(new PointD(i + 1, bean.getDbp()));
            hrPoints.add(new PointD(i + 1, bean.getHRate()));
        }
        SplineData sbpLine = new SplineData("收缩压", sbpPoints, Color.parseColor("#80b425"));
        SplineData dbpLine = new SplineData("舒张压", dbpPoints, Color.parseColor("#ed9c2b"));
        SplineData hrLine = new SplineData("心率", hrPoints, Color.parseColor("#892a59"));
        conifgCurve(sbpLine);
        conifgCurve(dbpLine);
        conifgCurve(hrLine);
        dataList.add(sbpLine);
        dataList.add(dbpLine);
        dataList.add(hrLine);
        return dataList;
    }

    @Override
    protected void drawCurves(List<SplineData> dataList) {
        curveRight.setData(dataList);
        curveRight.setConfigChart();
        curveRight.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            sendCurveRequest();
        }
    }
}
