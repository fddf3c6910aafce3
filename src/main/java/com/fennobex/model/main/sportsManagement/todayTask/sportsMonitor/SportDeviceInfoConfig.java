/*
 * Holds process-wide Bluetooth settings for two device vendors: a sync-file path, a device-name
 * filter, and service and characteristic UUIDs. Each field is static, non-final and starts empty,
 * so any code can reassign it.
 */
package com.fennobex.model.main.sportsManagement.todayTask.sportsMonitor;

public class SportDeviceInfoConfig {

	/*
	 * 运动相关的设备数据信息
	 *
	 */
	// 华为conifg-同步文件路径
	public static String HUAWEIHISTORYFILENAME = "";

	// 华为连接蓝牙AppName过滤匹配字段
	public static String HUAWEIBLENAMEFILER = "";

	public static String HUAWEISERVICEUUID = "";
	public static String HUAWEICHARACTERUUID = "";
	// 忆准conifg-同步文件路径
	public static String YIZHUNHISTORYFILENAME = "";
	// 忆准连接蓝牙AppName过滤匹配字段
	public static String YIZHUNBLENAMEFILER = "";

	public static String YIZHUNSERVICEUUID = "";
	public static String YIZHUNCHARACTERUUID = "";
}
