/*
 * Remembers two strings for a previously used device, under SAVEDDEVICE and SAVEDDEVICEADDRE, in
 * the "historydevices" preference file. Getters return "" when nothing is saved, and setters
 * commit at once.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class DeviceSaveSP {


    public static final String FILE_NAME = "historydevices";
    public static final String SAVEDDEVICE = "saveddevice";
    public static final String SAVEDDEVICEADDRE = "saveddeviceaddre";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public DeviceSaveSP(Context mContext){
        this.mContext = mContext;
        mSPManager = SharedPrefesManager.getInstance(mContext, FILE_NAME);
    }


    public String getHistoryDevice() {
        return (String) mSPManager.getParam(SAVEDDEVICE,"");
    }

    /**
     * A null argument is dropped by setParam, so the earlier stored value stays.
     */
    public void setHistoryDevice(String token) {
        mSPManager.setParam(SAVEDDEVICE,token);
    }

    public String getHistoryDeviceAddre() {
        return (String) mSPManager.getParam(SAVEDDEVICEADDRE,"");
    }

    public void setHistoryDeviceAddr(String token) {
        mSPManager.setParam(SAVEDDEVICEADDRE,token);
    }

}
