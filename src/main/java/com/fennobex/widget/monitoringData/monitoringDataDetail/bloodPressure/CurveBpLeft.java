/*
 * Draws a spline chart of three series with XCL-Charts' SplineChart, showing the data axis and
 * legend but hiding the category axis. Each constructor runs the same steps in order: one category
 * label, then three styled series with empty point lists, then axis and legend setup that links
 * both lists to the chart. onSizeChanged and render size the chart to the view and render draws
 * it. Exceptions in setup or drawing are logged, not thrown.
 */
package com.fennobex.widget.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.GraphicalView;

/**
 * 血压曲线左侧
*/
public class CurveBpLeft extends GraphicalView {

    private String TAG = "CurveBpLeft";
    private SplineChart chart = new SplineChart();
    private LinkedList<String> labels = new LinkedList<String>();
    private LinkedList<SplineData> chartData = new LinkedList<SplineData>();

    //通过java代码，new的方式被调用
    public CurveBpLeft(Context context) {
        super(context);
        chartLabels();
        chartDataSet();
        chartRender();
    }

    //通过Android的xml布局配置而创建
    public CurveBpLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        chartLabels();
        chartDataSet();
        chartRender();
    }

    public CurveBpLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chartLabels();
        chartDataSet();
        chartRender();
    }

    private void chartRender() {
        try {
            //轴数据源
            chart.setCategories(labels);
            //数据源
            chart.setDataSource(chartData);

            chart.getPlotLegend().getPaint().setTextSize(24);
            chart.getDataAxis().hideAxisLine();
            chart.getCategoryAxis().hideAxisLine();
            // Range 0 to 300 in steps of 60 gives six value labels: 0, 60, 120, 180, 240 and 300.
            chart.getDataAxis().setAxisMax(300.0D);
            chart.getDataAxis().setAxisMin(0.0D);
            chart.getDataAxis().setAxisSteps(60.0D);
            chart.getDataAxis().hideTickMarks();
            chart.getPlotLegend().setHorizontalAlign(XEnum.HorizontalAlign.LEFT);

            //设置分类坐标范围值
            chart.setCategoryAxisMax(11.0D);
            // Category positions run 0 to 11 in steps of 1, although only one label exists and the
            // axis is hidden just below.
            chart.setCategoryAxisMin(0.0D);
            chart.getCategoryAxis().setAxisSteps(1D);
            chart.getCategoryAxis().hide();

            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Values arrive as text; "#0" drops the decimals with rounding, so "120.0"
                    // shows as "120".
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df = new DecimalFormat("#0");
                    String label = df.format(tmp).toString();
                    return (label);
                }
            });

        } catch (Exception e) {
            // A failure is only logged, leaving the chart configured as far as the call that
            // threw.
            Log.e(TAG,e.toString());
        }
    }

    private void chartDataSet() {
        //数据源
        ArrayList<PointD> linePoint1 = new ArrayList<PointD>();
        SplineData lineData1 = new SplineData("舒张压", linePoint1, Color.parseColor("#ed9c2b"));
        lineData1.getLinePaint().setStrokeWidth(3f);
        //设置数据点标志的大小，如设置为0 隐藏小圆点
        lineData1.setDotRadius(0);
        lineData1.setLabelVisible(true);

        ArrayList<PointD> linePoint2 = new ArrayList<PointD>();
        SplineData lineData2 = new SplineData("收缩压", linePoint2, Color.parseColor("#80b425"));
        lineData2.getLinePaint().setStrokeWidth(3f);
        //设置数据点标志的大小，如设置为0 隐藏小圆点
        lineData2.setDotRadius(0);
        lineData2.setLabelVisible(true);

        ArrayList<PointD> linePoint3 = new ArrayList<PointD>();
        SplineData lineData3 = new SplineData("心率", linePoint3, Color.parseColor("#892a59"));
        lineData3.getLinePaint().setStrokeWidth(3f);
        //设置数据点标志的大小，如设置为0 隐藏小圆点
        lineData3.setDotRadius(0);
        lineData3.setLabelVisible(true);

        // Series reach the chart in the order lineData2, lineData1, lineData3, which differs from
        // the order they were created in.
        chartData.add(lineData2);
        chartData.add(lineData1);
        chartData.add(lineData3);
    }

    private void chartLabels()
    {
        // A single category label; chartRender hides the category axis.
        labels.add("1111");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The range set here is replaced on every render call by one based on the current view
        // size.
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w,h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            //图所占范围大小
            chart.setChartRange(0f, 0f,this.getWidth()-10, this.getHeight()-10);
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            chart.setPadding(50f, 60f,0f,90f);
            // The range was reset just above to the view size minus 10px in width and height, e.g.
            // a 400 by 300 view gives 390 by 290.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
