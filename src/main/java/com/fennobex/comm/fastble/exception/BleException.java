/*
 * Plain error value holding an integer code and a text description. It implements Serializable but
 * is not a Throwable, so it is passed around as a value rather than thrown, and each subclass
 * fixes its own code.
 */
package com.fennobex.comm.fastble.exception;

import java.io.Serializable;

/**
 * 蓝牙操作异常：错误码与描述
 * （超时 1，初始化 101，连接 201，GATT 202，其他 301）
 */
public class BleException implements Serializable {

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
