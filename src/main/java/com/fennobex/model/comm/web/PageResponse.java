package com.fennobex.model.comm.web;

/**
 * 分页接口的返回：公共部分之外，data 为一页数据（见 PageData）
 */
public class PageResponse<D> extends RootResponse {

    private D data;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
