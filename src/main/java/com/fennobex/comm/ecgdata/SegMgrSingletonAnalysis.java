/*
 * Passes ECG samples to the native CheckEcg library through analysisData and collects what it
 * reports. Each onReceiveResult call appends one AnalysisResult to a list that getResult returns
 * as is. onArryThmia sets a flag that isArryThmia reads.
 */
package com.fennobex.comm.ecgdata;

import com.fennobex.comm.log.LOG;

import java.util.ArrayList;

public class SegMgrSingletonAnalysis {
    static {
        // Loaded once when the class is initialized; if the library is missing, initialization
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("CheckEcg");
    }
    private String TAG = this.getClass().getName();
    /**
     * Nothing in this class clears the list or the flag, so results accumulate for the life of the
     * instance.
     */
    private ArrayList<AnalysisResult> mResultlist = new ArrayList<AnalysisResult>();
    private boolean onArryThmia = false;

    public class AnalysisResult {
        public float rr;
        public short hr;
        public byte type;
        public byte subtype;
    }

    public void onReceiveResult(byte type, byte subtype, short hr, float rr) {
        LOG.D(TAG, "type:" + type + " subtype:" + subtype + " hr:" + hr + " rr:"
                + rr);
        AnalysisResult mResult = new AnalysisResult();
        mResult.hr = hr;
        mResult.type = type;
        mResult.subtype = subtype;
        mResult.rr = rr;
        mResultlist.add(mResult);
    }

    public void onArryThmia() {
        onArryThmia = true;
    }

    public native void analysisData(short[] value, int len);

    public boolean isArryThmia() {
        return onArryThmia;
    }

    public ArrayList<AnalysisResult> getResult() {
        return mResultlist;
    }


    enum HB_TYPE {
        typeX, typeN, typeV, typeS, typeAF, typeAf
    }

    enum HB_SUBTYPE {
        subtypeDefault, subtypeFaster, subtypeSlower, subtypeSingle, subtypeDouble, subtypeString, subtypeU_Two, subtypeU_Three, subtypeU_Four, subtypeRONT
    }

}
