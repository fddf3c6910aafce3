/*
 * Serializable item of public string fields, all null until set; it declares no serialVersionUID,
 * so the JVM computes one from the class shape.
 */
package com.fennobex.model.main.mainActivity;

import java.io.Serializable;

/**
 * 海外医讯实体
 */

public class OverseasInfo implements Serializable {
    public String gdcode;

    public String trans_title;

    public String title;

    public String list_img_url;

    public String author;

    public String source;

    public String update_time;
    public String update_date;

    public String lang;
}
