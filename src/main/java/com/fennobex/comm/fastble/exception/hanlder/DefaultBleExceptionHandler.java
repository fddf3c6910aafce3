/*
 * Concrete handler that writes the description of each dispatched BLE error to the Android error
 * log under one tag, and does nothing else.
 */
package com.fennobex.comm.fastble.exception.hanlder;

import android.content.Context;
import android.util.Log;

import com.fennobex.comm.fastble.exception.ConnectException;
import com.fennobex.comm.fastble.exception.GattException;
import com.fennobex.comm.fastble.exception.InitiatedException;
import com.fennobex.comm.fastble.exception.OtherException;
import com.fennobex.comm.fastble.exception.TimeoutException;

public class DefaultBleExceptionHandler extends BleExceptionHandler {

    private static final String TAG = "BleExceptionHandler";
    private Context context;

    public DefaultBleExceptionHandler(Context context) {
        // Keeps the application context rather than the one passed in, so a short-lived Activity
        // given here is not held by the handler.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onConnectException(ConnectException e) {
        // Each override logs only getDescription(), not the error code or a stack trace.
        Log.e(TAG, e.getDescription());
    }

    @Override
    protected void onGattException(GattException e) {
        Log.e(TAG, e.getDescription());
    }

    @Override
    protected void onTimeoutException(TimeoutException e) {
        Log.e(TAG, e.getDescription());
    }

    @Override
    protected void onInitiatedException(InitiatedException e) {
        Log.e(TAG, e.getDescription());
    }

    @Override
    protected void onOtherException(OtherException e) {
        Log.e(TAG, e.getDescription());
    }
}
