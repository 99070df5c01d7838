/*
 * One credit log line: a description, a time kept as text and an int credit amount.
 */
package com.netease.iplay.entity;

public class CreditLogEntity {
    private String desc;
    private String ctime;
    private int credit;

    public String getDesc() {
        return desc;
    }

    public String getCtime() {
        return ctime;
    }

    public int getCredit() {
        return credit;
    }
}
