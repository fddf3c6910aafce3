/*
 * Smooths and baseline-corrects integer ECG samples with two independent filters. ecg4Average
 * returns the mean of a circular window whose length is the native sample rate divided by 50.
 * removeDcData subtracts a running mean of up to the last 300 inputs and shifts the result to
 * center on 2047.
 */
package com.fennobex.model.comm.ecgdata;

/** 
*类名：EcgAvg
*类功能：数据滤波
*/
public class EcgAvg {
	private int HerAvgCount;

	private int HerAvgCurCount;

	private int[] Heart4Avg;
	
	public EcgAvg(){
		HerAvgCount = EcgData.getEcgSampleFreq()/50;//获取采样频率;50为采样点
		HerAvgCurCount = 0;
		Heart4Avg = new int[HerAvgCount];
		baselineavg = 0;
		heartsum = 0;
		heartbaselineindex = 0;
		heartbaselinearry = new int[300];
		heartbaselineindex = 0;
		baselineavg = 0;
		for (int i = 0; i < Heart4Avg.length; i++) {
			Heart4Avg[i] = 2048;
		}
	}

	/*
	 * 求心电数据4个数子的平均
	 */
	public synchronized int ecg4Average(int cur) {
		int avg;
		if (HerAvgCurCount >= HerAvgCount) {// 从第2组求平均开始
			HerAvgCurCount = 0;;

		}
		Heart4Avg[HerAvgCurCount] = cur;
		int sum = 0;
		for (int i = 0; i < HerAvgCount; i++) {
			sum += Heart4Avg[i];
		}
		avg = sum / HerAvgCount;
		HerAvgCurCount++;
		return avg;
	}
	
	
	private int baselineavg;

	private int heartsum;


	private int[] heartbaselinearry;

	private int heartbaselineindex;
	
	/*
	 * 计算补偿以后的心电数据
	 */
	public int removeDcData(int data) {
		heartsum += data;
		heartsum -= heartbaselinearry[heartbaselineindex];
		heartbaselinearry[heartbaselineindex++] = data;
		if (heartbaselineindex > 300 - 1) {
			heartbaselineindex = 0;
		}
		if (baselineavg < 300) {
			baselineavg++;
		}
		// After three inputs of 100, 200 and 300, the sum is 600 and the count is 3, so the input
		// 300 returns 300 - 200 + 2047 = 2147.
		return data - (heartsum / baselineavg) + 2047;
	}
	
}
