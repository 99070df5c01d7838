/*
 * Holds one poll option's text values and an image list. The public index field is set by
 * SpecialPollEntity.preResovle to the option's 1-based position after numeric key sorting, so 0
 * means preResovle has not yet run over it.
 */
package com.netease.iplay.entity.bbs;

import java.util.List;

public class PolloptionsEntity {

    /**
     * percent, width and votes are stored as text; nothing here parses them.
     */
    private String percent;
    private String polloption;
    private String color;
    /**
     * The wildcard element type means nothing here checks what the list holds, so callers cast the
     * elements themselves.
     */
    private List<?> imginfo;
    private String width;
    private String votes;
    private String polloptionid;

    public void setPercent(String percent) {
	this.percent = percent;
    }

    public void setPolloption(String polloption) {
	this.polloption = polloption;
    }

    public void setColor(String color) {
	this.color = color;
    }

    public void setImginfo(List<?> imginfo) {
	this.imginfo = imginfo;
    }

    public void setWidth(String width) {
	this.width = width;
    }

    public void setVotes(String votes) {
	this.votes = votes;
    }

    public void setPolloptionid(String polloptionid) {
	this.polloptionid = polloptionid;
    }

    public String getPercent() {
	return percent;
    }

    public String getPolloption() {
	return polloption;
    }

    public String getColor() {
	return color;
    }

    public List<?> getImginfo() {
	return imginfo;
    }

    public String getWidth() {
	return width;
    }

    public String getVotes() {
	return votes;
    }

    public String getPolloptionid() {
	return polloptionid;
    }

    // Used to save index of map entity.Start from 1.
    public int index = 0;

}
