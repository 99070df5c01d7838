/*
 * One vote option with its id, name and count, Serializable so it can be stored inside a
 * VotesEntity.
 */
package com.netease.iplay.news.entity;

import java.io.Serializable;

public class VoteItem implements Serializable {
    private int id;
    private String name;
    private int num;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
