package com.fennobex.model.main.newsReport.newsDetail;

import com.fennobex.model.comm.web.RootResponse;

/**
 * The content (HTML) of one news item.
 */
public class NewsDetailResponse extends RootResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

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
