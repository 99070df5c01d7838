/*
 * Wraps one int credit value, package-private, behind a getter and setter.
 */
package com.netease.iplay.entity;

public class CreditEntity {

    int credit;

    public int getCredit()
    {
        return credit;
    }

    public void setCredit(int credit)
    {
        this.credit = credit;
    }
    
}
