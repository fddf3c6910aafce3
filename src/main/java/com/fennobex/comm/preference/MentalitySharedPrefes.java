/*
 * Wraps the "Mentality" preference file; clear empties it through SharedPrefesManager, committing
 * synchronously rather than with apply as SharedPrefesUtils does.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class MentalitySharedPrefes {

    public static final String FILE_NAME = "Mentality";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public MentalitySharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
