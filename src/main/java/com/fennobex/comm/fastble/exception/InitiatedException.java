/*
 * BLE error built with the fixed code 101 and a constant message.
 */
package com.fennobex.comm.fastble.exception;

public class InitiatedException extends BleException {

    public InitiatedException() {
        super(101, "Initiated Exception Occurred! ");
    }

}
