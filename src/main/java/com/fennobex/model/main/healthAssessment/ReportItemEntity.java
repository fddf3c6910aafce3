package com.fennobex.model.main.healthAssessment;

import java.io.Serializable;

/**
 * One report of a risk date: its name and the page that shows it.
 */
public class ReportItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String html_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHtml_url() {
        return html_url;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }
}
