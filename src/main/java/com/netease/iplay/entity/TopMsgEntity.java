/*
 * A pinned message's title and createTime, both plain strings.
 */
package com.netease.iplay.entity;

public class TopMsgEntity {
    private String createTime;
    private String title;

    public String getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }
}
