/*
 * Opens the "Food" preference file through SharedPrefesManager and offers just clear, which
 * empties it and commits before returning.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class FoodSharedPrefes {

    public static final String FILE_NAME = "Food";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public FoodSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
