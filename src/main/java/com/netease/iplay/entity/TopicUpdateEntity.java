/*
 * A topic tid with updateNum, an int count that reads 0 when absent.
 */
package com.netease.iplay.entity;

public class TopicUpdateEntity {
    private String tid;
    private int updateNum;

    public String getTid() {
        return tid;
    }

    public int getUpdateNum() {
        return updateNum;
    }
}
