/*
 * Holds two note-and-dateline string pairs and an integer count, and can be serialized; the
 * accessors only store and return values.
 */
package com.netease.iplay.entity.bbs;

import java.io.Serializable;

public class MsgPromptEntity implements Serializable {

    private String lastestnote;
    private String lastestdateline;
    /**
     * Unlike the string fields, which start as null, count starts at 0, so an unset count reads as
     * 0 and cannot be told apart from a real zero.
     */
    private int count;
    private String newestdateline;
    private String newestnote;

    public String getLastestnote() {
	return lastestnote;
    }

    public void setLastestnote(String lastestnote) {
	this.lastestnote = lastestnote;
    }

    public String getLastestdateline() {
	return lastestdateline;
    }

    public void setLastestdateline(String lastestdateline) {
	this.lastestdateline = lastestdateline;
    }

    public int getCount() {
	return count;
    }

    public void setCount(int count) {
	this.count = count;
    }

    public String getNewestdateline() {
	return newestdateline;
    }

    public void setNewestdateline(String newestdateline) {
	this.newestdateline = newestdateline;
    }

    public String getNewestnote() {
	return newestnote;
    }

    public void setNewestnote(String newestnote) {
	this.newestnote = newestnote;
    }

}
