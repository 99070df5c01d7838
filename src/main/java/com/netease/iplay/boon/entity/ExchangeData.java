/*
 * Groups code, time, company and order strings with an ExchangeInfo; the constructor assigns each
 * argument as given, unchecked.
 */
package com.netease.iplay.boon.entity;

public class ExchangeData {
    public String code;
    public String time;
    public String company;
    public String order;
    public ExchangeInfo info;

    public ExchangeData(String code,String time,String company,String order,ExchangeInfo info) {
        this.code = code;
        this.time = time;
        this.company = company;
        this.order = order;
        this.info = info;
    }
}
