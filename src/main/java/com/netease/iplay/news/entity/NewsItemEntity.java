/*
 * Holds one news list item as plain fields with getters; getIdentity gives the key used to mark
 * the item read, and getImgUrl gives its first image.
 */
package com.netease.iplay.news.entity;

import java.util.List;

public class NewsItemEntity {
    private String docid;
    private String title;
    private String digest;
    private String subtitle;
    private String ptime;
    private String url;
    private String specialId;
    private String photosetId;
    /**
     * Shown as text in the news rows.
     */
    private int replyCount;
    /**
     * May be null or empty; getImgUrl handles both cases.
     */
    private List<String> imgsrc;

    public String getDocid() {
        return docid;
    }

    /**
     * The key under which the item is marked read: its docid.
     */
    public String getIdentity() {
        return docid;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPtime() {
        return ptime;
    }

    public String getUrl() {
        return url;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getPhotosetId() {
        return photosetId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<String> getImgsrc() {
        return imgsrc;
    }

    /**
     * The first image, or null when there is none.
     */
    public String getImgUrl() {
        // Example: ["a.jpg", "b.jpg"] gives "a.jpg", while null or an empty list gives null.
        return imgsrc == null || imgsrc.isEmpty() ? null : imgsrc.get(0);
    }
}
