/*
 * Serializable record of a username, a data string and use_count, a primitive int that reads 0
 * when absent.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class TaoHaoEntity implements Serializable {
    private String username;
    private String data;
    private int use_count;

    public String getUsername() {
        return username;
    }

    public String getData() {
        return data;
    }

    public int getUse_count() {
        return use_count;
    }
}
