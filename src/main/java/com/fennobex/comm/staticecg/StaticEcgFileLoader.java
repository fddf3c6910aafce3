/*
 * Loads a recorded ECG file and builds display samples and heart-rate statistics from it. The
 * constructor creates a native handle, and loadFile reads the whole file and passes its bytes to
 * the native addBluetoothData with that handle. onGetEcgRespData takes batches of samples with a
 * package index: it filters each sample, runs beat detection, sorts the rates found into one
 * normal band and two abnormal bands, and marks beats and package gaps in the display list. After
 * the file is passed on, analisysData gives all listed samples to the segment analyser.
 * releaseNativeMemory frees the native state behind the handle.
 */
package com.fennobex.comm.staticecg;

import android.util.Log;

import com.fennobex.comm.ecgdata.SegMgrSingletonAnalysis;
import com.fennobex.comm.ecgemerview.EcgDispData;
import com.fennobex.model.comm.ecgdata.CheckEcg;
import com.fennobex.model.comm.ecgdata.EcgAvg;
import com.fennobex.model.comm.ecgdata.EcgData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class StaticEcgFileLoader {

	static {
		// The native methods declared at the end come from this library, so it is loaded when the
		// class is first used.
		System.loadLibrary("CheckEcg");
	}

	private int lastPackageNumber;
	private int thisPackageNumber;

	private CheckEcg mCheckEcg = new CheckEcg();
	private ArrayList<EcgDispData> mDispDataList = new ArrayList<EcgDispData>();

	private EcgAvg mAvg = new EcgAvg();

	private long normalhecount;
	private long fasterORslowercount;
	private long fastorslowcount;
	private long totalhr;
	private long foundheartcount;

	private final int MIN_HR_NORMAL = 60; // 正常心率低值
	private final int MAX_HR_NORMAL = 100;// 正常心率高值
	public final int DISP_MIN_HEARTRATE = 30; // 统计心率的最低值，不高于此值不计入

	private String startTime;

	private long nativeaddr;

	private SegMgrSingletonAnalysis mAnalysis = new SegMgrSingletonAnalysis();

	public StaticEcgFileLoader() {
		// This handle is passed to every native call; releaseNativeMemory treats 0 as no handle.
		nativeaddr = ini();
	}

	public void releaseNativeMemory() {
		if (nativeaddr != 0) {
			release(nativeaddr);
		}
	}

	public void addBluetoothData(byte[] data, int length) {
		addBluetoothData(data, length, nativeaddr);
	}

	public void setStartTime(String time) {
		startTime = time;
	}

	public void loadFile(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			try {
				FileInputStream stream = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				stream.read(buffer);
				addBluetoothData(buffer, buffer.length);
				stream.close();
				// The analysis runs only after the whole file has been passed to the native side,
				// on whatever samples mDispDataList holds at that point.
				analisysData();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void analisysData() {
		short[] des = new short[mDispDataList.size()];
		for (int i = 0; i < des.length; i++) {
			des[i] = (short) mDispDataList.get(i).data;
		}
		mAnalysis.analysisData(des, des.length);
	}

	public SegMgrSingletonAnalysis getAnalisysResult() {
		return mAnalysis;
	}

	public int getAvgHR() {
		// This is the integer mean over detected beats, and 0 when there were none; for example, a
		// totalhr of 2250 over 30 beats gives 75.
		return foundheartcount > 0 ? (int) (totalhr / foundheartcount) : 0;
	}

	public int getNormalHRPercent() {
		// The percentage is truncated; 2 normal beats out of 3 give 66.
		return foundheartcount > 0 ? (int) (normalhecount * 100 / foundheartcount) : 0;
	}

	public int getSlowerOrFasterHRPercent() {
		return foundheartcount > 0 ? (int) (fasterORslowercount * 100 / foundheartcount) : 0;
	}

	public int getSlowOrFastHRPercent() {
		return foundheartcount > 0 ? (int) (fastorslowcount * 100 / foundheartcount) : 0;
	}

	public EcgDispData[] getEcgDispDatas() {
		return mDispDataList.toArray(new EcgDispData[mDispDataList.size()]);
	}

	public void onGetEcgRespData(short[] data, short[] scanData, long sampleTime, int packageIndex) {
		for (int i = 0; i < data.length; i++) {
			EcgDispData ecgDispInfo = new EcgDispData();
			ecgDispInfo.data = data[i];
			// Each raw sample goes through DC removal and then the averaging filter, so beat
			// detection and the display both use the filtered value.
			ecgDispInfo.data = (short) mAvg.removeDcData(ecgDispInfo.data);
			ecgDispInfo.data = (short) mAvg.ecg4Average(ecgDispInfo.data);

			// 由心跳间隔的采样点数换算为每分钟心率
			float temphr = (int) (1.0 / (mCheckEcg.FindHeart(ecgDispInfo.data, (char) 0) / EcgData.getEcgSampleFreq()) * 60.0);
			// Only rates strictly between 30 and 250 enter the statistics.
			if (temphr > DISP_MIN_HEARTRATE && temphr < 250) {
				Log.d("报告心率:", temphr + "");
				totalhr += temphr;
				foundheartcount++;

                // 在波形图上显示出发现的心跳心率值
                if (mDispDataList.size() - mCheckEcg.nDownToUpIndex > 0) {
                    // The mark goes on the sample nDownToUpIndex places from the end of the list,
                    // before the current sample is added; if the list is not that long, nothing is
                    // marked.
                    EcgDispData di = mDispDataList.get(mDispDataList.size() - mCheckEcg.nDownToUpIndex);
                    di.foundheart = true;
                    di.heartrate = (short) temphr;
                }


				// Rates from 60 to 100 count as normal, rates below 50 or above 120 go to
				// fasterORslowercount, and 50 to 59 or 101 to 120 go to fastorslowcount; for
				// example, 55 and 110 both fall into the last group.
				if (temphr >= MIN_HR_NORMAL && temphr <= MAX_HR_NORMAL) {
					normalhecount++;
				} else if (temphr < MIN_HR_NORMAL - 10 || temphr > MAX_HR_NORMAL + 20) {
					fasterORslowercount++;
				} else {
					fastorslowcount++;
				}

			}

			mDispDataList.add(ecgDispInfo);
		}
		thisPackageNumber = packageIndex;
		// Only an index exactly one above the previous one clears reconnect on the last sample of
		// the batch; a jump or a repeat sets it, and so does a first batch whose index is not 1,
		// since lastPackageNumber starts at 0.
		if (thisPackageNumber - lastPackageNumber == 1) {
			mDispDataList.get(mDispDataList.size() - 1).reconnect = false;
		} else {
			mDispDataList.get(mDispDataList.size() - 1).reconnect = true;
		}

		lastPackageNumber = thisPackageNumber;
	}

	public byte getAvgHrResult() {
		// Returns 0 for an average from 60 to 100, 1 for below 60 (including 0 when no beats were
		// found), and 2 for above 100.
		int hr = getAvgHR();
		if (hr >= MIN_HR_NORMAL && hr <= MAX_HR_NORMAL) {
			return 0;
		} else if (hr < MIN_HR_NORMAL) {
			return 1;
		} else {
			return 2;
		}
	}

	public void onGetEcgRespResult(byte HeartQuality, byte Skin, byte Brand, byte Record, short FHR, short SDNN,
			byte HRVQuality) {

	}

	private native long ini();

	private native void release(long nativeaddr);

	public native void addBluetoothData(byte[] data, int datalen, long nativeaddr);

}
