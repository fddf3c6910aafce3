/*
 * Carries the parsed reply for one news item; the payload Data has only newContent, which is kept
 * as the raw text the reply sent.
 */
package com.fennobex.model.main.newsReport.newsDetail;

import com.fennobex.model.base.BaseBean;

/**
 * The content (HTML) of one news item.
 */
public class NewsDetailResponse extends BaseBean<NewsDetailResponse.Data> {

    public static class Data {
        private String newContent;

        public String getNewContent() {
            return newContent;
        }

        public void setNewContent(String newContent) {
            this.newContent = newContent;
        }
    }
}
