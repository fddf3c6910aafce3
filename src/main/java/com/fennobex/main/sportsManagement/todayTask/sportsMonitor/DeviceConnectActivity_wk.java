package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

/**
 * 设备连接界面（万康版本）：the other build's entry to the same watch scan and connection.
 */
public class DeviceConnectActivity_wk extends DeviceConnectActivity {
}
