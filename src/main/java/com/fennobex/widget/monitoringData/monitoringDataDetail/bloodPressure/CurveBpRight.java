/*
 * Draws a bare spline chart with bezier curves on a software layer, hiding both axes and the
 * legend and blanking every dot label. Constructors add one empty category label, link the label,
 * data and custom-line lists to the chart and configure it. The data list starts empty, so callers
 * supply series through setData and categories through setLabel or setLabels. render sizes the
 * chart to the view and draws it, logging any exception instead of throwing.
 */
package com.fennobex.widget.monitoringData.monitoringDataDetail.bloodPressure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.GraphicalView;

/**
 * 血压曲线右侧
 */
public class CurveBpRight extends GraphicalView {

    private String TAG = "CurveBpRight";
    private SplineChart chart = new SplineChart();
    private List<CustomLineData> mCustomLineDataset = new ArrayList<CustomLineData>();
    private LinkedList<String> labels = new LinkedList<String>();
    private LinkedList<SplineData> chartData = new LinkedList<SplineData>();

    //通过java代码，new的方式被调用
    public CurveBpRight(Context context) {
        super(context);
        chartLabels();
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    //通过Android的xml布局配置而创建
    public CurveBpRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        chartLabels();
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    public CurveBpRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chartLabels();
        chartDataSet();
        chartRender();
        chartDesireLines();
    }

    private void chartRender() {
        try {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            //轴数据源
            chart.setCategories(labels);
            //数据源
            chart.setDataSource(chartData);
            //定制线
            chart.setCustomLines(mCustomLineDataset);

            chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE);

            // Uses the same 0 to 300 data range with step 60 as CurveBpLeft.
            chart.getDataAxis().setAxisMax(300.0D);
            chart.getDataAxis().setAxisMin(0.0D);
            chart.getDataAxis().setAxisSteps(60.0D);
            chart.getDataAxis().hideAxisLine();
            chart.getCategoryAxis().hideAxisLine();
            chart.getDataAxis().hideAxisLabels();
            chart.getDataAxis().hideTickMarks();
            chart.setCategoryAxisMax(11.0D);
            chart.setCategoryAxisMin(0.0D);
            chart.getCategoryAxis().setAxisSteps(1D);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(26);
            chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);


            chart.getDataAxis().hide();
            chart.getPlotLegend().hide();//先隐藏这个
            chart.getCategoryAxis().hide();
            chart.disableHighPrecision();
            chart.setDotLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Every value returns an empty string, so no dot label text is drawn.
                    String Split[] = value.split(",");
                    String xlable = Split[1];
                    return "";
                }
            });
        } catch (Exception e) {
            // A failure is only logged, leaving the chart set up as far as the call that threw.
            Log.e(TAG, e.toString());
        }
    }

    private void chartDesireLines() {
    }

    private void chartDataSet() {

    }

    private void chartLabels() {
        // One empty category label that stands until setLabel or setLabels supplies others.
        labels.add("");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        chart.setChartRange(w, h);
    }

    @Override
    public void render(Canvas canvas) {
        try {
            //图所占范围大小
            chart.setChartRange(0f, 0f, this.getWidth() - 10, this.getHeight() - 10);
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            chart.setPadding(0f, 120f, 0f, 90f);

            // Each draw resets the range to the view size minus 10px and sets padding 0, 120, 0,
            // 90, replacing the range from onSizeChanged.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returns the field list, which setLabels and setLabel do not update, so after either call it
     * can differ from the chart's categories.
     */
    public LinkedList<String> getLabels() {
        return labels;
    }

    //定义自己的标签
    public void setLabels(LinkedList<String> labels) {
        //轴数据源
        chart.setCategories(labels);
    }

    //定义坐标轴范围，以及步数
    public void setConfigChart() {
        //设置分类坐标范围值
        chart.setCategoryAxisMax(11.0D);
        // Sets the same category range of 0 to 11 with step 1 that chartRender sets, e.g. to
        // restore it after new labels or data.
        chart.setCategoryAxisMin(0.0D);
        //设置步数
        chart.getCategoryAxis().setAxisSteps(1D);
    }

    /**
     * Replaces the chart's data source with the given list; the chartData field keeps its own
     * empty list.
     */
    public void setData(List<SplineData> chartData) {
        //设置数据源
        chart.setDataSource(chartData);
    }


    /**
     * Same effect as setLabels, but it accepts any List.
     */
    public void setLabel(List<String> labels) {
        //轴数据源
        chart.setCategories(labels);
    }
    public void setWidth(int width){
        chart.getPlotArea().extWidth(width);
    }
}
