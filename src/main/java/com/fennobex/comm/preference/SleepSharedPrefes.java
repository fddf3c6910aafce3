/*
 * Keeps a SharedPrefesManager on the "Sleep" preference file and exposes clear, which drops every
 * key and commits before returning.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class SleepSharedPrefes {

    public static final String FILE_NAME = "Sleep";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public SleepSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
