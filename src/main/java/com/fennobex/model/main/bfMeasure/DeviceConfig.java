/*
 * Three string keys held as constants, so device kinds are compared against one shared value.
 */
package com.fennobex.model.main.bfMeasure;

public class DeviceConfig {
	// 温康  天盛  我来
	public final static String WENKANG="wenkang";
	public final static String TIANSHENG="tiansheng";
	public final static String WOLAI="wolai";

}
