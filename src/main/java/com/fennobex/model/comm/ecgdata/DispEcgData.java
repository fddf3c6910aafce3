/*
 * Plain holder for one display frame: heart and breath sample arrays, rates, steps, status and a
 * heartbeat-found flag.
 */
package com.fennobex.model.comm.ecgdata;

public class DispEcgData {
	public int heart[];// 心电数据高2字节是电格信号，低2字节是电导模块采集回来的原始信号
	public int breath[];// 呼吸数据高2字节是电格信号，低2字节是电导模块采集回来的原始信号
	public short heartrate;
	public short breathrate;
	public short step;
	public byte  status;
	public short sport; 
	public boolean foundheart;// 标记是否发现心跳,true表示发现心跳
}
