/*
 * Serializable video entry of ArticleEntity with ref, url_mp4, alt and cover strings, each
 * read-only and null when never set.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class VideoEntity implements Serializable {
    private String ref;
    private String url_mp4;
    private String alt;
    private String cover;

    public String getRef() {
        return ref;
    }

    public String getUrl_mp4() {
        return url_mp4;
    }

    public String getAlt() {
        return alt;
    }

    public String getCover() {
        return cover;
    }
}
