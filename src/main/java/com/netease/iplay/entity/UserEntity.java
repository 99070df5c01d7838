/*
 * Holds only a nickName, which has no setter.
 */
package com.netease.iplay.entity;

public class UserEntity {
    private String nickName;

    public String getNickName() {
        return nickName;
    }
}
