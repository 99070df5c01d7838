/*
 * Serializable record of one exchange: the code and exchanging user, the receiver's name, address
 * and mobile, express company, order and time, exchange times, type, welfare and picture, all
 * strings, plus an int status. The STATUS_ constants name the status codes, and isExchanged sorts
 * them into exchanged or not. Apart from isExchanged, the methods are plain getter and setter
 * pairs with no checks.
 */
package com.netease.iplay.boon.entity;

import java.io.Serializable;

public class ExchangeInfo implements Serializable {
    /**
     * Package-private, so classes in this package can read the fields directly as well as through
     * the getters.
     */
    String exchange_code;
    String exchange_user_id;
    String receive_user;
    String receive_address;
    String exchange_time;
    String receive_mobile;
    String express_time;
    String w_type;
    String welfare;
    String express_company;
    String express_order;
    String exchange_user_name;
    // -1: undefined, 0: exchanged by others, 1: not exchanged, 2: exchanged, 3: shipped, 4: received, 5: expired
    int status = 0;
    String picture;
    String last_exchange_time;

    /**
     * The constants mirror the codes listed on the field; STATUS_UNDEFINED is not the field's
     * default, which is 0.
     */
    public static final int STATUS_UNDEFINED = -1;
    public static final int STATUS_OTHER_EXCHANGED = 0;
    public static final int STATUS_NO_EXCHANGE = 1;
    public static final int STATUS_EXCHANGED = 2;
    public static final int STATUS_SHIPPED = 3;
    public static final int STATUS_RECEIVED = 4;
    public static final int STATUS_EXPIRED = 5;

    /**
     * True for codes 0, 2, 3 and 4; false for -1, 1, 5 and any other value. Because status starts
     * at 0, an instance whose status is never set reports true.
     */
    public boolean isExchanged(){
        return status==STATUS_OTHER_EXCHANGED
                ||status==STATUS_EXCHANGED
                ||status==STATUS_SHIPPED
                ||status==STATUS_RECEIVED;
    }

    public String getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(String exchange_time) {
        this.exchange_time = exchange_time;
    }

    public String getExchange_user_name() {
        return exchange_user_name;
    }

    public void setExchange_user_name(String exchange_user_name) {
        this.exchange_user_name = exchange_user_name;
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

    public String getExchange_user_id() {
        return exchange_user_id;
    }

    public void setExchange_user_id(String exchange_user_id) {
        this.exchange_user_id = exchange_user_id;
    }

    public String getReceive_user() {
        return receive_user;
    }

    public void setReceive_user(String receive_user) {
        this.receive_user = receive_user;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public void setReceive_address(String receive_address) {
        this.receive_address = receive_address;
    }

    public String getReceive_mobile() {
        return receive_mobile;
    }

    public void setReceive_mobile(String receive_mobile) {
        this.receive_mobile = receive_mobile;
    }

    public String getExpress_time() {
        return express_time;
    }

    public void setExpress_time(String express_time) {
        this.express_time = express_time;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLast_exchange_time() {
        return last_exchange_time;
    }

    public void setLast_exchange_time(String last_exchange_time) {
        this.last_exchange_time = last_exchange_time;
    }
}
