/*
 * Serializable holder of a poster's profile as the strings nu, np, nickname, avatar and location.
 * nu, np and location have setters, while nickname and avatar have getters only in this class.
 */
package com.netease.iplay.news.post;

import java.io.Serializable;

public class PostUserEntity implements Serializable {
    private String nu;
    private String np;
    private String nickname;
    private String avatar;
    private String location;

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public String getNp() {
        return np;
    }

    public void setNp(String np) {
        this.np = np;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
