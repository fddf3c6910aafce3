/*
 * BLE error built with the fixed code 301 and whatever description the caller passes.
 */
package com.fennobex.comm.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(301, description);
    }
}
