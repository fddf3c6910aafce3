/*
 * Holds the code and message shared by every answer; each subclass adds a data field of its own
 * type.
 */
package com.fennobex.model.comm.web;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code、message（子类以 data 声明各自的数据）；code 为 "000000" 表示成功
 */
public class RootResponse implements Serializable {

    public static final String SUCCESS = "000000";

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Calls equals on the constant, so a missing or null code counts as failure instead of
     * throwing.
     */
    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }
}
