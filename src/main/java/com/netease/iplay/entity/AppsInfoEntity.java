/*
 * Holds one app listing as text fields: a reference, app id, icon, name, abstract text, price
 * state and comment count. Each getter and setter reads or replaces its field directly, with no
 * checks or conversion. Even the comment count is a String, so callers parse it if they need a
 * number.
 */
package com.netease.iplay.entity;

import java.io.Serializable;

public class AppsInfoEntity implements Serializable{

    /**
     * Fixed version number for Java serialization; changing it makes instances serialized earlier
     * unreadable by this class.
     */
    private static final long serialVersionUID = 2790415840742229090L;
    private String Ref;
    private String Appid;
    private String Icon;
    private String Name;
    private String Abstracts;
    private String priceState;
    private String commentCount;
    public String getRef() {
        return Ref;
    }
    public void setRef(String ref) {
        Ref = ref;
    }
    public String getAppid() {
        return Appid;
    }
    public void setAppid(String appid) {
        Appid = appid;
    }
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }
    public String getIcon() {
        return Icon;
    }
    public void setIcon(String icon) {
        Icon = icon;
    }
    public String getAbstracts() {
        return Abstracts;
    }
    public void setAbstracts(String abstracts) {
        Abstracts = abstracts;
    }
    public String getPriceState() {
        return priceState;
    }
    public void setPriceState(String priceState) {
        this.priceState = priceState;
    }
    public String getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }
    
}
