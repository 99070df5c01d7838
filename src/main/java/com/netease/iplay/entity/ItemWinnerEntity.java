/*
 * One winner row in WinnerListEntity: nickname, icon_url and win_seq, an int that reads 0 when
 * absent.
 */
package com.netease.iplay.entity;

public class ItemWinnerEntity {
    private String nickname;
    private int win_seq;
    private String icon_url;

    public String getNickname() {
        return nickname;
    }

    public int getWin_seq() {
        return win_seq;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
