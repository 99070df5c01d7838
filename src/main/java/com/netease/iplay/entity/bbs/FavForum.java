/*
 * Favorited forum: id is read-only, while favid can be set afterwards through setFavid.
 */
package com.netease.iplay.entity.bbs;

public class FavForum {
    private String id;
    private String favid;

    public String getId() {
        return id;
    }

    public String getFavid() {
        return favid;
    }

    public void setFavid(String favid) {
        this.favid = favid;
    }
}
