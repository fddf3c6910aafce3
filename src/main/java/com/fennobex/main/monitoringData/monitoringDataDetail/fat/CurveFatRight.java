/*
 * Draws a spline chart with the XCL-Charts library inside a custom view, with the axes, axis
 * labels and legend hidden so only the curves show. Every constructor runs the same setup chain.
 * It first builds a single empty category label, then configures the shared chart object and hands
 * it the label list, the data list and the custom-line list. Callers later swap in real series and
 * categories through setData, setLabel or setLabels, and each draw sizes the chart from the layout
 * params before rendering it.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.fat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.GraphicalView;

public class CurveFatRight extends GraphicalView {
    private String TAG = "CurveBpRight";
    private SplineChart chart = new SplineChart();

    private List<CustomLineData> mCustomLineDataset = new ArrayList<CustomLineData>();                // 标线数据集
    private LinkedList<String> labels = new LinkedList<String>();
    private LinkedList<SplineData> chartData = new LinkedList<SplineData>();

    public CurveFatRight(Context context) {
        super(context);
        chartLabels();
        // chartLabels runs before chartRender so the label list already holds its one entry when
        // it is handed to the chart as categories.
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    public CurveFatRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        chartLabels();
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    public CurveFatRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        chartLabels();
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    private void chartRender() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            chart.setCategories(labels);
            chart.setDataSource(chartData);
            // 标线
            chart.setCustomLines(mCustomLineDataset);
            chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE);

            // Values are plotted on a fixed 0 to 100 scale in steps of 20, which gives five bands
            // whatever data is set later.
            chart.getDataAxis().setAxisMax(100d);
            chart.getDataAxis().setAxisMin(0d);
            chart.getDataAxis().setAxisSteps(20d);

            chart.getDataAxis().hideAxisLine();
            chart.getCategoryAxis().hideAxisLine();
            chart.getDataAxis().hideAxisLabels();
            chart.getDataAxis().hideTickMarks();
            // The category axis spans positions 0 to 11 in steps of 1, which gives twelve slots;
            // setConfigChart reapplies these same three values.
            chart.setCategoryAxisMax(11);
            chart.setCategoryAxisMin(-0);
            chart.getCategoryAxis().setAxisSteps(1f);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(24f);
            chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
            //取消高精度
            chart.disableHighPrecision();
            chart.getDataAxis().hide();
            chart.getPlotLegend().hide();    //隐藏图例
            chart.getCategoryAxis().hide();

            //设置标签格式
            chart.setDotLabelFormatter(new IFormatterTextCallBack() {
                @Override
                /**
                 * 格式化显示
                 */
                public String textFormatter(String value) {
                    String r = value.split(",")[1];
                    // Returns empty text, so no value is printed next to any dot.
                    return "";
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only logged, and the chart keeps whatever settings
            // were applied before it was thrown.
            Log.e(TAG, e.toString());
        }
    }

    private void chartDesireLines() {
    }

    private void chartDataSet() {
    }

    private void chartLabels() {
        labels.add("");
    }

    // 监听大小变化
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            //图表的总区域大小
            chart.setChartRange(0f, 0f, getLayoutParams().width - 10, getLayoutParams().height - 10);
            chart.setPadding(0f, 60f, 0f, 90f);

            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public LinkedList<String> getLabels() {
        return labels;
    }

    public void setLabels(LinkedList<String> labels) {
        // Only the chart's categories change here; getLabels still returns the list built in
        // chartLabels.
        chart.setCategories(labels);
    }

    public void setConfigChart() {
        chart.setCategoryAxisMax(11);
        chart.setCategoryAxisMin(-0);
        chart.getCategoryAxis().setAxisSteps(1f);
    }

    public void setData(List<SplineData> data) {
        chart.setDataSource(data);
    }

    public void setLabel(List<String> label) {
        chart.setCategories(label);
    }

    public void setWidth(int sWidth) {
        chart.getPlotArea().extWidth(sWidth);

    }
}
