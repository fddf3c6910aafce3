/*
 * One sample of real-time ECG display data; data starts at the DATA_NULL sentinel, with data_null
 * set to true.
 */
package com.fennobex.comm.ecgemerview;

/**
 *	画的实时心电数据实体类
 *
 */
public class EcgDispData
{
	public static final int DATA_NULL = -100000;
	public int data = DATA_NULL;
	public byte ecgtype;
	public short heartrate;
	public short sport;
	public boolean foundheart = false;
	public int nDownToUpIndex = 0;
	public boolean data_null = true;
	public boolean reconnect = false;
	
	public long utc = 0;
}
