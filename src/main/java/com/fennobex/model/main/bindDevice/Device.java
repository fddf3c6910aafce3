/*
 * Plain holder of three public strings for one device, without validation.
 */
package com.fennobex.model.main.bindDevice;

public class Device {
    public String brandModel;//device name 和显示在界面上的名字
    public String deviceId;//Mac地址
    public String id;
}
