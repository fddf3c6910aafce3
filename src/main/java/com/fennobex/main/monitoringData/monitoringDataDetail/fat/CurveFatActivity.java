package com.fennobex.main.monitoringData.monitoringDataDetail.fat;

import android.graphics.Color;
import android.widget.BaseAdapter;

import com.fennobex.R;
import com.fennobex.main.monitoringData.monitoringDataDetail.CurveMonitorActivity;
import com.fennobex.model.main.monitoringData.monitoringDataDetail.fat.BfMonitorReponse;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 体脂监测：体脂率曲线和体脂列表，每页10条，第1页最新（数据来自体脂秤测量）
 */
public class CurveFatActivity extends CurveMonitorActivity<BfMonitorReponse.Data.DataBean> {

    private CurveFatRight curveRight;

    @Override
    protected int layoutId() {
        return R.layout.activity_monitor_curve_fat;
    }

    @Override
    protected String title() {
        return "体脂监测";
    }

    @Override
    protected String method() {
        return "hrms.healthMon.getBodyFatByTime";
    }

    @Override
    protected Class<BfMonitorReponse> responseClass() {
        return BfMonitorReponse.class;
    }

    @Override
    public void initView() {
        super.initView();
        curveRight = (CurveFatRight) findViewById(R.id.curve_right);
    }

    @Override
    protected BaseAdapter listAdapter(List<BfMonitorReponse.Data.DataBean> entityList) {
        ListBfAdapter adapter = new ListBfAdapter(context);
        adapter.setEntityList(entityList);
        return adapter;
    }

    @Override
    protected String entryTime(BfMonitorReponse.Data.DataBean bean) {
        return bean.getEntryTime();
    }

    /**
     * 体脂率曲线，横坐标从1开始
     */
    @Override
    protected List<SplineData> getData() {
        List<SplineData> dataList = new ArrayList<SplineData>();
        List<PointD> points = new ArrayList<PointD>();
        for (int i = 0; i < curveEntityList.size(); i++) {
            points.add(new PointD(i + 1, curveEntityList.get(i).getFatRate()));
        }
        SplineData fatLine = new SplineData("体脂率", points, Color.parseColor("#80b425"));
        conifgCurve(fatLine);
        dataList.add(fatLine);
        return dataList;
    }

    @Override
    protected void drawCurves(List<SplineData> dataList) {
        curveRight.setData(dataList);
        curveRight.setConfigChart();
        curveRight.invalidate();
    }
}
