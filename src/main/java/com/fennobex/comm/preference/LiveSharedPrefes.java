/*
 * Gives the "Live" preference file a SharedPrefesManager whose only use here is clear, a
 * synchronous wipe of every key.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class LiveSharedPrefes {

    public static final String FILE_NAME = "Live";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public LiveSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
