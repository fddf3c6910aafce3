/*
 * Serves as a chart base view on the XCharts ChartView. It supplies default padding arrays for
 * bar/line charts and for pie charts, converted from dp to pixels for the current screen.
 * bindChart returns null here, so subclasses that mix chart types provide their own list.
 */
package com.fennobex.main.sportsManagement.performanceEvaluation;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

/**
 * 各类图基类,继承自ChartView
 * 
 */

public class DemoView extends ChartView {

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context) {
	    super(context);
	}
 
	
	
	//如果实现单纯的饼图、柱形图、线图可以像ChartView这样直接定义
	//如果是柱线等多图混合如 饼图结合线图，则定义在此类
	@Override
	public List<XChart> bindChart() {
		return null;
	}

	/**
	 * Four paddings of 40, 60, 20 and 40 dp in this order; at a density of 2 they become 80, 120,
	 * 40 and 80 px.
	 */
	protected int[] getBarLnDefaultSpadding()
	{
		  return new int[] {
				  DensityUtil.dip2px(getContext(), 40), 
				  DensityUtil.dip2px(getContext(), 60), 
				  DensityUtil.dip2px(getContext(), 20),
				  DensityUtil.dip2px(getContext(), 40)}; 
	}
	/**
	 * Pie paddings of 20, 65, 20 and 20 dp, converted the same way as the bar/line set.
	 */
	protected int[] getPieDefaultSpadding()
	{
		  return new int[] {
				  DensityUtil.dip2px(getContext(), 20),
				  DensityUtil.dip2px(getContext(), 65), 
				  DensityUtil.dip2px(getContext(), 20), 
				  DensityUtil.dip2px(getContext(), 20)
				 }; 
	}	
	 

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	
	}
	
 
}
