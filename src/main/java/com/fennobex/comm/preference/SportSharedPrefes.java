/*
 * Opens the "Sport" preference file through SharedPrefesManager and exposes only clear, which
 * commits at once.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class SportSharedPrefes {


    public static final String FILE_NAME = "Sport";

    /**
     * Matches the "AppCrash" file that SharedPrefesUtils.clearAll empties; clear here never
     * touches it, since it only wipes "Sport".
     */
    public static final String APPCRASH =  "AppCrash";
    public static final String CRASH =      "crash";
    public static final String UPLOADSTATUS =  "uploadStatus";
    public static final String CONTINUELASTSPORT =  "continueLastSport";

    private SharedPrefesManager mSPManager;
    private Context mContext;

    public SportSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    public void clear(){
        mSPManager.clear();
    }
}
