/*
 * Holds one card owned by the user with its key data, game and expiry state. Only status and end
 * time can be changed through methods. Every other field has a getter alone, so it keeps whatever
 * value the object was filled with.
 */
package com.netease.iplay.boon.entity;

import com.netease.iplay.entity.GameEntity;

public class MyCardEntity {
    private int id;
    private String card_name;
    private String key_no;
    private String key_password;
    private String type;
    private int status;
    private String end_time;
    private GameEntity game;
    /**
     * Separate from end_time: setting end_time does not change this flag.
     */
    private boolean expired;

    public int getId() {
        return id;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getKey_no() {
        return key_no;
    }

    public String getKey_password() {
        return key_password;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public GameEntity getGame() {
        return game;
    }

    public boolean isExpired() {
        return expired;
    }
}
