/*
 * Serializable holder for one record: exchange code and time, type, welfare, picture, express
 * company and order strings, plus an int status; each field is private and reached only through a
 * plain getter and setter pair with no checks.
 */
package com.netease.iplay.boon.entity;

import java.io.Serializable;

public class BoonRecordsEntity implements Serializable {

    private String w_type;
    private String welfare;
    private String exchange_code;
    /**
     * Defaults to 0 when never set; unlike ExchangeInfo, no named constants here give its codes a
     * meaning.
     */
    private int status;
    private String picture;
    private String exchange_time;
    private String express_company;

    private String express_order;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getW_type() {
        return w_type;
    }

    public void setW_type(String w_type) {
        this.w_type = w_type;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getExchange_code() {
        return exchange_code;
    }

    public void setExchange_code(String exchange_code) {
        this.exchange_code = exchange_code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(String exchange_time) {
        this.exchange_time = exchange_time;
    }

    public String getExpress_company() {
        return express_company;
    }

    public void setExpress_company(String express_company) {
        this.express_company = express_company;
    }

    public String getExpress_order() {
        return express_order;
    }

    public void setExpress_order(String express_order) {
        this.express_order = express_order;
    }
}
