/*
 * A board type: an int id and its typeName, both read-only.
 */
package com.netease.iplay.forum.community.map;

public class BbsTypeEntity {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }
}
