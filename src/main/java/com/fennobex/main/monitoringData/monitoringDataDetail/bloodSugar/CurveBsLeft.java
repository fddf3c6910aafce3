/*
 * Draws a fixed left strip of a spline chart: a 0 to 30 data axis in steps of 6 with integer
 * labels, beside a hidden category axis and one empty series. Its data and category ranges match
 * CurveBsRight, which hides its own data axis, so this view can act as that chart's scale. Each
 * constructor fills the labels and data first, because chartRender hands both lists to the chart.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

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
import org.xclcharts.view.GraphicalView;

/**
 * 曲线图左侧
 */
public class CurveBsLeft extends GraphicalView {

	private String TAG = "CurveBpLeft";
	
	/**
	 * One chart per view; it is configured once in chartRender and redrawn in render.
	 */
	private SplineChart chart = new SplineChart();
	
	//分类轴标签集合
	private LinkedList<String> labels = new LinkedList<String>();	
	//数据集合
	private LinkedList<SplineData> chartData=new LinkedList<SplineData>();
	
	public CurveBsLeft(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public CurveBsLeft(Context context, AttributeSet attrs){
	    super(context, attrs); 
	    chartLabels();
		chartDataSet();
		chartRender();
	}

	public CurveBsLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
	}
	
	/**
	 * 产生一条空的线数据
	 */
	private void chartDataSet()
	{
		ArrayList<PointD> linePoint = new ArrayList<PointD>();
		// A series with no points, so the chart has a data source but draws no line; the dot
		// radius of 0 hides any dots.
		SplineData lineChartDataSet = new SplineData("血糖", linePoint,Color.parseColor("#80b425"));
		lineChartDataSet.getLinePaint().setStrokeWidth(3.0F);
		lineChartDataSet.setDotRadius(0);
		lineChartDataSet.setLabelVisible(true);
		chartData.add(lineChartDataSet);
	}
	
	/**
	 * 分类轴数据
	 */
	private void chartLabels()
	{
		// A single placeholder category; the category axis is hidden, so it never shows.
		labels.add("1111");
	}
	/**
	 * 图所占范围大小
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the size is set here; render resets the full range from the layout params on every
		// draw.
		chart.setChartRange(w,h);
	}
	
	/**
	 * 图所占范围大小
	 */
	@Override
	public void render(Canvas canvas)
	{
		// The range comes from getLayoutParams(), so the view needs fixed layout dimensions;
		// MATCH_PARENT or WRAP_CONTENT are negative constants and would give a negative range.
		try{
			
			/**设置图表的范围类似在画纸的作画范围
			 * 从0，0至屏幕X轴Y轴
			 */
			chart.setChartRange(0,0,getLayoutParams().width-10,getLayoutParams().height-10);

		    //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
		    chart.setPadding(50, 60, 0, 90);
		    
			chart.render(canvas);

		} catch (Exception e){
			// A failed render is only logged, and nothing is drawn for that frame.
			Log.e(TAG, e.toString());
		}

	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	/**
	 * 渲染图表
	 */
	private void chartRender()
	{
		try {
			
		    //设置分类属性
			chart.setCategories(labels);
			//设置数据源
			chart.setDataSource(chartData);
			//设置图例文字大小
			chart.getPlotLegend().getPaint().setTextSize(24);
			//隐藏轴
			chart.getDataAxis().hideAxisLine();
			chart.getCategoryAxis().hideAxisLine();
			
			chart.getDataAxis().hideTickMarks();
			
			// Ticks at 0, 6, 12, 18, 24 and 30, the same as CurveBsRight.
			chart.getDataAxis().setAxisMax(30.0);
			chart.getDataAxis().setAxisMin(0.0);
			chart.getDataAxis().setAxisSteps(6.0);

			// Matches the 0 to 11 category range used by CurveBsRight, so both views scale alike.
			chart.setCategoryAxisMax(11.0);
			chart.setCategoryAxisMin(0.0);
			chart.getCategoryAxis().setAxisSteps(1.0);
			
			chart.getCategoryAxis().hide();
			
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {
					// Rounds each axis value to a whole number, for example "12.0" becomes "12".
					Double tmp =  Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();    
					return label+"";			 
				}
		    });
			
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}
}
