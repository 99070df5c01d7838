/*
 * Serializable board column with int ids and counts plus name, description and icon strings. Only
 * fid, modelName, iconUrl and todayPosts have setters, exactly the four that ForumEntity.copy2Bbs
 * fills. In a column built that way, modelDesc stays null and weight, recommendList and
 * discuzModelTypeId stay 0.
 */
package com.netease.iplay.forum.community.map;

import java.io.Serializable;

public class BbsColumnEntity implements Serializable {
    private int fid;
    private String modelName;
    private String modelDesc;
    private String iconUrl;
    private int todayPosts;
    private int weight;
    private int recommendList;
    private int discuzModelTypeId;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelDesc() {
        return modelDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getTodayPosts() {
        return todayPosts;
    }

    public void setTodayPosts(int todayPosts) {
        this.todayPosts = todayPosts;
    }

    public int getWeight() {
        return weight;
    }

    public int getRecommendList() {
        return recommendList;
    }

    public int getDiscuzModelTypeId() {
        return discuzModelTypeId;
    }
}
