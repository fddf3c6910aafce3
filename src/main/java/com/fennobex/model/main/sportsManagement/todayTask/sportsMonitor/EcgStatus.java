/*
 * Holds five fixed string codes for heart-rate status, so callers compare against these constants
 * instead of retyping the literals.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

public class EcgStatus {

	//静止，过快，过慢，危险，适中
	public static final String JINGZHI="jingzhi";
	public static final String GUOKUAI="guokuai";
	public static final String GUOMAN="guoman";
	public static final String WEIXIAN="weixian";
	public static final String SHIZHONG="shizhong";
}
