/*
 * Board header data: icon and banner URLs, a model name and todayPosts, which here is a String,
 * unlike the int in BbsColumnEntity.
 */
package com.netease.iplay.forum.detail;

public class HeaderImgBean {
    private String iconUrl;
    private String modelName;
    private String todayPosts;
    private String bannerUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public String getTodayPosts() {
        return todayPosts;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
