/*
 * Draws the weight curve itself. Its data axis runs 0–150 to match CurveWeightLeft, its category
 * axis runs 0–11, and every axis, label and legend is hidden. The constructors bind labels,
 * chartData and mCustomLineDataset to the chart. Later, CurveWeightActivity replaces the series
 * through setData and resets the category range through setConfigChart before invalidating the
 * view.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.weight;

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

public class CurveWeightRight extends GraphicalView {
	private String TAG = "CurveBpRight";
	private SplineChart chart = new SplineChart();
	private List<CustomLineData> mCustomLineDataset = new ArrayList<CustomLineData>();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> chartData = new LinkedList<SplineData>();

	public CurveWeightRight(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}

	public CurveWeightRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}

	public CurveWeightRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}

	private void chartRender() {
		// Uses a software layer and Bezier-smoothed lines. The setup below hides every axis
		// element and the legend, so only the curve and its dots are drawn.
		try {
			//使用软件绘制图层
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);

			/**************曲线图要显示的标签集合**************/

			chart.setCategories(labels);

			/******************添加曲线数据 *******************/
			chart.setDataSource(chartData);
			chart.setCustomLines(mCustomLineDataset);		

			/**************************曲线类型***************************/
			chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE);

			//y坐标轴刻度范围
			chart.getDataAxis().setAxisMax(150);
			chart.getDataAxis().setAxisMin(0);
			//y坐标轴刻度间隔
			chart.getDataAxis().setAxisSteps(30);

			chart.getDataAxis().hideAxisLine();//y坐标轴
			chart.getCategoryAxis().hideAxisLine();//x坐标轴
			chart.getDataAxis().hideAxisLabels();//隐藏y坐标轴刻度值
			chart.getDataAxis().hideTickMarks();
			
			//X轴范围
			chart.setCategoryAxisMax(11);
			chart.setCategoryAxisMin(0);
			chart.getCategoryAxis().setAxisSteps(1);

			chart.getCategoryAxis().getTickLabelPaint().setTextSize(24);
			chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);

			chart.getDataAxis().hide();

			
			chart.getPlotLegend().hide();
			
			//x轴数据隐藏
			chart.getCategoryAxis().hide();

			//关闭高精度,默认打开,内存小,或性能慢则可选择关闭
			chart.disableHighPrecision();

			//点标签不显示文字
			chart.setDotLabelFormatter(new IFormatterTextCallBack() {
				// The activity turns dot labels on, but this formatter always returns an empty
				// string, so no text appears beside the points.
				@Override
				public String textFormatter(String value) {
					String label=value.split(",")[1];
					
					return "";
				}

			});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void chartDesireLines(){
	}

	private void chartDataSet(){
		return;
	}

	private void chartLabels(){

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
		try{
			chart.setChartRange(0f, 0f, getLayoutParams().width-10, getLayoutParams().height-10);
			// Zero left padding, since the left panel carries the axis labels. Top 60 and bottom
			// 90 match CurveWeightLeft, so both plots share the same vertical scale.
			chart.setPadding(000f, 60f, 0f, 90f);
			chart.render(canvas);
		}
		catch(Exception e){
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

	/**
	 * Passes the given list to the chart only; getLabels still returns the list built in
	 * chartLabels.
	 */
	public void setLabels(LinkedList<String> labels) {
		chart.setCategories(labels);;
	}

	/**
	 * Reapplies the 0–11 category range with step 1, so points placed at x = 1..10 by
	 * CurveWeightActivity.getData fall inside the plot.
	 */
	public void setConfigChart() {
		chart.setCategoryAxisMax(11);
		chart.setCategoryAxisMin(0);
		chart.getCategoryAxis().setAxisSteps(1);
	}

	/**
	 * Replaces the series the chart draws; the caller builds a new list for each page, so earlier
	 * points are dropped.
	 */
	public void setData(List<SplineData> data) {
		chart.setDataSource(data);
	}

	public void setLabel(List<String> label) {
		chart.setCategories(label);
	}

	/**
	 * Widens the plot area by the given amount through the chart library's extWidth.
	 */
	public void setWidth(int width) {
		chart.getPlotArea().extWidth(width);
	}
}
