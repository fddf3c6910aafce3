/*
 * Plain holder for one list entry's id, title and creation time, all kept as strings exactly as
 * they were received.
 */
package com.fennobex.model.main.newsReport.newsHome;

import java.io.Serializable;

/**
 * One news item of a list.
 */
public class NewsEntity implements Serializable {

    /**
     * A fixed version id, so serialized copies stay readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String newId;
    private String newTitle;
    private String createTime;

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
