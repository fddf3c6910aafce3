/*
 * Routes a BleException to one of five abstract callbacks chosen by its runtime type, so a
 * subclass supplies the handling for each category. handleException tests the types in a fixed
 * order and returns the handler itself, so calls can be chained.
 */
package com.fennobex.comm.fastble.exception.hanlder;

import com.fennobex.comm.fastble.exception.BleException;
import com.fennobex.comm.fastble.exception.ConnectException;
import com.fennobex.comm.fastble.exception.GattException;
import com.fennobex.comm.fastble.exception.InitiatedException;
import com.fennobex.comm.fastble.exception.OtherException;
import com.fennobex.comm.fastble.exception.TimeoutException;

/**
 * 错误的处理类，统一处理BleException的异常
 */
public abstract class BleExceptionHandler {

    /**
     * Tests ConnectException, GattException, TimeoutException and InitiatedException in that order
     * and calls the callback for the first match; anything else is cast to OtherException and
     * passed to the last callback.
     */
    public BleExceptionHandler handleException(BleException exception) {
        // A null exception triggers no callback, but the handler is still returned.
        if (exception != null) {
            if (exception instanceof ConnectException) {
                onConnectException((ConnectException) exception);
            } else if (exception instanceof GattException) {
                onGattException((GattException) exception);
            } else if (exception instanceof TimeoutException) {
                onTimeoutException((TimeoutException) exception);
            } else if (exception instanceof InitiatedException) {
                onInitiatedException((InitiatedException) exception);
            } else {
                onOtherException((OtherException) exception);
            }
        }
        return this;
    }

    protected abstract void onConnectException(ConnectException e);

    protected abstract void onGattException(GattException e);

    protected abstract void onTimeoutException(TimeoutException e);

    protected abstract void onInitiatedException(InitiatedException e);

    protected abstract void onOtherException(OtherException e);
}
