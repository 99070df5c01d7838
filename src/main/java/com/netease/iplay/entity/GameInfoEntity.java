/*
 * Serializable game summary of a name and a cover_pic_url string, both only readable.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class GameInfoEntity implements Serializable {
    private String name;
    private String cover_pic_url;

    public String getName() {
        return name;
    }

    public String getCover_pic_url() {
        return cover_pic_url;
    }
}
