package com.fennobex.comm.preference;

import android.content.Context;

/**
 * Owns the "Live" file, which SharedPrefesUtils also clears by name.
 */
public class LiveSharedPrefes {

    public static final String FILE_NAME = "Live";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public void clear(){
        mSPManager.clear();
    }

}
