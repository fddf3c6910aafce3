package com.fennobex.comm.preference;

import android.content.Context;

/**
 * Owns the "Drink" preference file, which SharedPrefesUtils also clears by name.
 */
public class DrinkSharedPrefes {

    public static final String FILE_NAME = "Drink";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public void clear(){
        mSPManager.clear();
    }

}
