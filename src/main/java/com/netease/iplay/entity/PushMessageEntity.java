/*
 * Push message with int type and subtype, which read 0 when absent, several text fields and a
 * nested ExtraEntity.
 */
package com.netease.iplay.entity;

public class PushMessageEntity {
    private int type;
    private int subtype;
    private String id;
    private String title;
    private String text;
    private String url;
    private String tid;
    /**
     * May be null, so check it before reading its ids.
     */
    private ExtraEntity extra;

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getTid() {
        return tid;
    }

    public ExtraEntity getExtra() {
        return extra;
    }
}
