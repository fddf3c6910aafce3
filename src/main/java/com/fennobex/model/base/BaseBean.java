/*
 * Adds a typed data payload to RootResponse's fields; getData returns the field unchanged.
 */
package com.fennobex.model.base;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 带类型数据的接口返回：code、message、data
 */
public class BaseBean<T> extends RootResponse {

    public T data;

    public T getData() {
        return data;
    }
}
