/*
 * Declares one callback for computing sports-monitoring anomaly results.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

public interface CalculateSportsDataContact
{
	/**
	 * 运动监测异常计算接口
	 * */
	void onCalculate();
}
