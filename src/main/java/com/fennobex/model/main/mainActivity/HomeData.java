/*
 * One page of OverseasInfo items, with total, total_page, page and pagesize counters as public
 * fields.
 */
package com.fennobex.model.main.mainActivity;

import java.util.List;

/**
 * 首页数据实体
 */

public class HomeData {

    public int total;
    public int total_page;
    public int page;
    public int pagesize;

    public List<OverseasInfo> data;
}
