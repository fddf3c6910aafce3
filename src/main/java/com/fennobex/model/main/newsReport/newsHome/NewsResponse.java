/*
 * Parsed reply for a page of the news list. Data pairs the NewsEntity items of one page with
 * pageTotal, the number of pages; result stays null if the reply has no such key.
 */
package com.fennobex.model.main.newsReport.newsHome;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * A page of news and the count of pages.
 */
public class NewsResponse extends BaseBean<NewsResponse.Data> {

    public static class Data {
        private int pageTotal;
        private List<NewsEntity> result;

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<NewsEntity> getResult() {
            return result;
        }

        public void setResult(List<NewsEntity> result) {
            this.result = result;
        }
    }
}
