/*
 * Serializable related item listed in ArticleEntity.relative_sys: id, title, imgsrc, source and
 * ptime, the time kept as raw text with no parsing here.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class RelativeSysEntity implements Serializable {
    private String id;
    private String title;
    private String imgsrc;
    private String ptime;
    private String source;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public String getPtime() {
        return ptime;
    }

    public String getSource() {
        return source;
    }
}
