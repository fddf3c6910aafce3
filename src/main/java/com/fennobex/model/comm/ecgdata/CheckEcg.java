/*
 * Wraps a native heartbeat detector whose instance is created when the object is constructed and
 * is passed by address to every FindHeart call, until release hands it to the native release.
 */
package com.fennobex.model.comm.ecgdata;

public class CheckEcg {
	public int nDownToUpIndex = 0;
	public int nMinPos = 0;
	public int nMaxPos = 0;

	static {
		System.loadLibrary("CheckEcg");
	}
	// 本地实例地址
	private long nativeaddr = ini();

	public void release() {
		if(nativeaddr!=0)
			release(nativeaddr);
	}

	public float FindHeart(float rawData,char iFilt) {
		return FindHeart(rawData,iFilt,nativeaddr);
	}
	private native float FindHeart(float rawData,char iFilt,long instance);

	public native long ini();
	public native void release(long instance);

}
