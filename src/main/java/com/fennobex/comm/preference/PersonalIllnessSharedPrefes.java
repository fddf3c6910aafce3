package com.fennobex.comm.preference;

import android.content.Context;

/**
 * Owns the "PersonalIllness" file, which SharedPrefesUtils also clears by name.
 */
public class PersonalIllnessSharedPrefes {

    public static final String FILE_NAME = "PersonalIllness";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public void clear(){
        mSPManager.clear();
    }

}
