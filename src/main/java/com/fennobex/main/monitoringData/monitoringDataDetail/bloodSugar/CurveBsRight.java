/*
 * Draws the blood-sugar curve itself, with both axes, the legend and dot-label text hidden. It is
 * built with one placeholder label and an empty data list. CurveBsActivity then calls setData,
 * setConfigChart and setLabel, then invalidate, after each page loads. The data axis uses the same
 * 0 to 30 range and the category axis the same 0 to 11 range as CurveBsLeft, so the curve lines up
 * with that view's scale.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.bloodSugar;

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

/**
 * 曲线图形
 */
public class CurveBsRight extends GraphicalView {

	private String TAG = "CurveBpRight";
	private SplineChart chart = new SplineChart();
	/**
	 * Passed to the chart as custom lines; no lines are ever added to it.
	 */
	private List<CustomLineData> mCustomLineDataset=new ArrayList<CustomLineData>();
	
	//分类轴标签集合
	private LinkedList<String> labels = new LinkedList<String>();	
	//数据集合
	private LinkedList<SplineData> chartData=new LinkedList<SplineData>();
	
	/**
	 * Each constructor runs the same setup in the same order, so labels and data exist before
	 * chartRender hands them to the chart.
	 */
	public CurveBsRight(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}

	public CurveBsRight(Context context, AttributeSet attrs){
	    super(context, attrs); 
	    chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}

	public CurveBsRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
		chartDesireLines();
	}
	
	private void chartDataSet()
	{
	}
	
	/**
	 * 分类轴数据
	 */
	private void chartLabels()
	{
		// Placeholder category until setLabel supplies real labels.
		labels.add("");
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
		chart.setChartRange(w,h);
	}
	
	/**
	 * 图所占范围大小
	 */
	@Override
	public void render(Canvas canvas)
	{
		// The range comes from the layout params on every draw, as in CurveBsLeft, so fixed layout
		// dimensions are needed here too.
		try{
			/**设置图表的范围类似在画纸的作画范围
			 * 从0，0至屏幕X轴Y轴
			 */
			chart.setChartRange(0,0,getLayoutParams().width-10,getLayoutParams().height-10);

		    //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
		    chart.setPadding(0, 60, 0, 90);
		    
			chart.render(canvas);

		} catch (Exception e){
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
		// Software layer for this view, as the comment above notes, set before the chart is
		// configured.
		try {
			//关闭硬件加速，使用软件绘制
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		    //设置分类属性
			chart.setCategories(labels);
			//设置数据源
			chart.setDataSource(chartData);
			//处理后定值
			chart.setCustomLines(mCustomLineDataset);
			//显示平滑曲线
			chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEZIERCURVE); 
			chart.getDataAxis().hideAxisLine();
			chart.getCategoryAxis().hideAxisLine();
			//隐藏轴标签
			chart.getDataAxis().hideAxisLabels();
			chart.getDataAxis().hideTickMarks();
			// Must stay equal to CurveBsLeft's range, or the curve will not match the scale drawn
			// there.
			chart.getDataAxis().setAxisMax(30.0);
			chart.getDataAxis().setAxisMin(0.0);
			chart.getDataAxis().setAxisSteps(6.0);
			// Category 0 and category 11 hold blank labels, with readings at 1 to 10.
			chart.setCategoryAxisMax(11.0);
			chart.setCategoryAxisMin(0.0);
			chart.getCategoryAxis().setAxisSteps(1.0);
			
			//----------设置分类轴标签文字大小------------------
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(24);	
			// Only affects tick labels, and the category axis is hidden below.
			chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
			
			//设置不显示轴读数
			chart.getDataAxis().hide();
			chart.getPlotLegend().hide();//不显示图例
			chart.getCategoryAxis().hide();
			//不使用精确计算，忽略掉因四舍五入带来的误差。
			chart.disableHighPrecision();
			
			//不显示点上的标签
			chart.setDotLabelFormatter(new IFormatterTextCallBack(){
				// Returns empty text for every point, so no values are drawn even though the
				// series turns labels on.
				@Override
				public String textFormatter(String value) {	
					String index = value.split(",")[1];
					return "";
				}
		    });
		    
			
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}
	
	private void chartDesireLines()
	{
	}

	/**
	 * Returns the field, which only holds the placeholder; setLabels and setLabel pass their list
	 * to the chart without storing it here.
	 */
	public LinkedList<String> getLabels() {
		return labels;
	}
	
	/**
	 * 设置labels由外界传进来
	 */
	public void setLabels(LinkedList<String> labels) {
		chart.setCategories(labels);
	}
	
	/**
	 * 配置分类轴范围
	 */
	public void setConfigChart(){
		// Repeats the category range from chartRender; the activity calls this before setLabel on
		// each load.
		chart.setCategoryAxisMax(11.0);
		chart.setCategoryAxisMin(0.0);
		chart.getCategoryAxis().setAxisSteps(1.0);
	}
	
	public void setData(List<SplineData> data){
		// Replaces the chart's whole data source; the activity passes a new list for each page.
		chart.setDataSource(data);
	}
	
	public void setLabel(List<String> labels){
		chart.setCategories(labels);
	}
	
	public void setWidth(int width){
		// Widens the plot area by the given width through extWidth.
		chart.getPlotArea().extWidth(width);
	}
}
