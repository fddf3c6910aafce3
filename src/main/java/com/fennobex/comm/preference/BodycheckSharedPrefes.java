/*
 * Binds a SharedPrefesManager to the "Bodycheck" preference file; its one operation, clear,
 * empties that file and commits synchronously.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class BodycheckSharedPrefes {

    public static final String FILE_NAME = "Bodycheck";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public BodycheckSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
