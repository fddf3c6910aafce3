/*
 * Holds one page of a paged answer as received; nothing checks that data's size matches pageSize
 * or that pageNo lies within totalCount.
 */
package com.fennobex.model.comm.web;

import java.util.List;

/**
 * 分页数据的公共部分：总条数、每页条数、页码和本页的记录（各监测数据以自己的 DataBean 为记录）
 */
public class PageData<T> {
    private int totalCount;
    private int pageSize;
    private int pageNo;
    private List<T> data;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Returns the stored list itself, or null until it is set.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
