/*
 * Serializable child board entry with a name and a mobile_url, listed in
 * FavoriteForumEntity.sub_data.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class ForumsHallChildEntity implements Serializable {
    private String name;
    private String mobile_url;

    public String getName() {
        return name;
    }

    public String getMobile_url() {
        return mobile_url;
    }
}
