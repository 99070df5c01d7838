/*
 * Holds a forum summary: two post-count strings and a list of FavoriteForumEntity items. The
 * counts stay text, so callers parse them when they need numbers. setData keeps the given list
 * reference directly.
 */
package com.netease.iplay.entity;

import java.io.Serializable;
import java.util.List;

public class ForumsHallEntity implements Serializable{

    private static final long serialVersionUID = -2343466644538965451L;
    private String posts;//今日跟帖人数
    private String todatposts;
    private List<FavoriteForumEntity> data;
    
    public List<FavoriteForumEntity> getData() {
        return data;
    }
    public void setData(List<FavoriteForumEntity> data) {
        this.data = data;
    }
    public String getPosts() {
        return posts;
    }
    public void setPosts(String posts) {
        this.posts = posts;
    }
    public String getTodatposts() {
        return todatposts;
    }
    public void setTodatposts(String todatposts) {
        this.todatposts = todatposts;
    }
    
}
