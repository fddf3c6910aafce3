/*
 * Holds a SharedPrefesManager for the "Drink" preference file and exposes only clear, which wipes
 * every key there with an immediate commit.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class DrinkSharedPrefes {

    public static final String FILE_NAME = "Drink";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public DrinkSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }

}
