/*
 * Draws the fixed left-hand axis panel for the weight chart. It shows a 0–150 scale in steps of 30
 * with whole-number labels and a legend for the weight series, but no visible curve. Each
 * constructor fills labels and chartData before chartRender hands those lists to the chart. render
 * then sizes the chart from the layout parameters and draws it on each redraw.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.weight;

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

public class CurveWeightLeft extends GraphicalView {
	private String TAG = "CurveBpLeft";
	private SplineChart chart = new SplineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<SplineData> chartData = new LinkedList<SplineData>();

	public CurveWeightLeft(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public CurveWeightLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public CurveWeightLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	private void chartRender() {
		try {

			/**************曲线图要显示的标签集合**************/

			chart.setCategories(labels);

			/******************添加曲线数据 *******************/

			chart.setDataSource(chartData);

			chart.getPlotLegend().getPaint().setTextSize(24);//legend
			
			// Both axis lines are hidden, leaving only the data-axis labels. The 0–150 scale
			// matches CurveWeightRight, so the two panels line up vertically.
			chart.getDataAxis().hideAxisLine();//y坐标轴
			chart.getCategoryAxis().hideAxisLine();//x坐标轴
			//y坐标轴刻度范围
			chart.getDataAxis().setAxisMax(150);
			chart.getDataAxis().setAxisMin(0);
			//y坐标轴刻度间隔
			chart.getDataAxis().setAxisSteps(30);

			chart.getDataAxis().hideTickMarks();
			//设置标签的对齐方式
			chart.getPlotLegend().setHorizontalAlign(XEnum.HorizontalAlign.LEFT);

			//X轴范围
			chart.setCategoryAxisMax(11);
			chart.setCategoryAxisMin(0);
			//X轴刻率间隔
			chart.getCategoryAxis().setAxisSteps(1);

			chart.getCategoryAxis().hide();
			
			/************************坐标轴现实数据格式*****************/
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){				
				@Override
				public String textFormatter(String value) {					
					// Prints each axis value with no decimals; for example, "30.0" becomes "30".
					Double tmp = Double.parseDouble(value);
					DecimalFormat df1 = new DecimalFormat("#0");

					String label = df1.format(tmp).toString();
					return label; 

				}
			});
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet(){
		ArrayList<PointD> chartDataSet = new ArrayList<PointD>(); 
		
		// This series has no points, zero line width and zero dot radius, so its only visible
		// output is the legend entry.
		SplineData sdata = new SplineData("体重(kg)", chartDataSet, Color.parseColor("#80b425"));
		
		sdata.getLinePaint().setStrokeWidth(0);
		
		sdata.setDotRadius(0);
		
		sdata.setLabelVisible(true);

		chartData.add(sdata);
		return;
	}

	private void chartLabels(){
		// A single placeholder category; the category axis is hidden anyway.
		labels.add("1111");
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
			// The drawing area is the layout width and height less 10 px. The 50 px left padding
			// leaves room for the axis labels, and top 60 and bottom 90 are the same as in
			// CurveWeightRight.
			chart.setChartRange(0f, 0f, getLayoutParams().width-10, getLayoutParams().height-10);
			chart.setPadding(50f, 60f, 0f, 90f);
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


}
