/*
 * Search record whose keywords and type fields carry @Column and so are stored; type can be set
 * but has no getter.
 */
package com.netease.iplay.entity;

import com.netease.iplay.db.annotation.Column;

public class SearchEntity {
    @Column
    private String keywords;
    @Column
    private String type;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setType(String type) {
        this.type = type;
    }
}
