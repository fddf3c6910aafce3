/*
 * Base fragment that keeps the host Activity from onAttach in a protected field for subclasses.
 * The field stays null until attach.
 */
package com.fennobex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;

@SuppressLint("NewApi")
public class RootFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

}
