/*
 * Focus item with an image, a thread tid, a title and a url, all read-only strings.
 */
package com.netease.iplay.forum.community.bean;

public class FocusBean {
    private String img;
    private String tid;
    private String title;
    private String url;

    public String getImg() {
        return img;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
