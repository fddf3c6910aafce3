/*
 * BLE error built with the fixed code 1 and a constant timeout message.
 */
package com.fennobex.comm.fastble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(1, "Timeout Exception Occurred! ");
    }
}
