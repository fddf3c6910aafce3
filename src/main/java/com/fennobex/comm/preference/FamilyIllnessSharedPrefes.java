/*
 * Wraps the "FamilyIllness" preference file; clear removes all its keys synchronously, and
 * SharedPrefesUtils also empties this file by name.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class FamilyIllnessSharedPrefes {

    public static final String FILE_NAME = "FamilyIllness";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public FamilyIllnessSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
