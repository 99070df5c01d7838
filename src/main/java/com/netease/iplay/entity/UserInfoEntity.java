/*
 * Mutable, Serializable user profile: ids, account, names, three logo URLs by size and two further
 * nickname strings, each with a plain getter and setter. Setters store what they are given, null
 * included, with no check, and nothing links the fields, so changing nickname leaves kidNickname
 * and pidNickname as they were.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    private String id;
    private String account;
    private String username;
    private String nickname;
    /**
     * The small, middle and large logo URLs are kept apart; setting one leaves the other two as
     * they were.
     */
    private String small_logo_url;
    private String middle_logo_url;
    private String large_logo_url;
    private String kidNickname;
    private String pidNickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSmall_logo_url() {
        return small_logo_url;
    }

    public void setSmall_logo_url(String small_logo_url) {
        this.small_logo_url = small_logo_url;
    }

    public String getMiddle_logo_url() {
        return middle_logo_url;
    }

    public void setMiddle_logo_url(String middle_logo_url) {
        this.middle_logo_url = middle_logo_url;
    }

    public String getLarge_logo_url() {
        return large_logo_url;
    }

    public void setLarge_logo_url(String large_logo_url) {
        this.large_logo_url = large_logo_url;
    }

    public String getKidNickname() {
        return kidNickname;
    }

    public void setKidNickname(String kidNickname) {
        this.kidNickname = kidNickname;
    }

    public String getPidNickname() {
        return pidNickname;
    }

    public void setPidNickname(String pidNickname) {
        this.pidNickname = pidNickname;
    }
}
