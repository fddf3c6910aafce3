/*
 * Activity that only sets activity_ecg_quiet as its content, adding nothing to RootActivity's
 * behaviour.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.os.Bundle;

import com.fennobex.R;
import com.fennobex.app.RootActivity;

public class EcgQuietActivity extends RootActivity{
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_quiet);
    }
}
