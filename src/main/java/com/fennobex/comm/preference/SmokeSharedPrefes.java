/*
 * Opens the "Smoke" preference file and provides only clear, a synchronous wipe done through
 * SharedPrefesManager's editor.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class SmokeSharedPrefes {

    public static final String FILE_NAME = "Smoke";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public SmokeSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
