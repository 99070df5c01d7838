/*
 * Read-only holder for a forum's fid, title, icon, description and discuzModelTypeId strings, each
 * returned unchanged by its getter.
 */
package com.netease.iplay.forum.community.bean;

public class ForumBean {
    /**
     * This class has no setter or constructor that assigns these fields, so every getter returns
     * null unless something outside the class fills them.
     */
    private String fid;
    private String title;
    private String icon;
    private String description;
    private String discuzModelTypeId;

    public String getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscuzModelTypeId() {
        return discuzModelTypeId;
    }
}
