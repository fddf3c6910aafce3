/*
 * Binds SharedPrefesManager to the "PersonalIllness" preference file; clear deletes all its keys
 * at once, as SharedPrefesUtils.clearAssess does by name with apply.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class PersonalIllnessSharedPrefes {

    public static final String FILE_NAME = "PersonalIllness";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public PersonalIllnessSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
