/*
 * Carries one forum thread's listing data as plain strings and can be serialized. Two entities are
 * equal, and hash alike, when their tid strings match, so sets and list lookups dedupe threads by
 * tid alone. needHightLight turns the raw highlight text into a yes/no answer. fav2ForumThread
 * builds a partial entity from a favourite record, filling only tid and authorid.
 */
package com.netease.iplay.entity.bbs;

import android.text.TextUtils;

import java.io.Serializable;

public class ForumThreadEntity implements Serializable {
    /**
     * A fixed id stops Java serialization from computing one from the class shape, so adding or
     * removing fields does not on its own stop instances written earlier from being read.
     */
    private static final long serialVersionUID = 2296223085167645691L;
    private String displayorder;
    /**
     * Raw highlight text; needHightLight treats null, empty and any text that parses to zero as no
     * highlight.
     */
    private String highlight;
    private String recommend_add;
    private String attachment;
    private String digest;
    private String price;
    private String replies;
    /**
     * Sole input to equals and hashCode; changing it on an instance already stored in a HashSet or
     * HashMap leaves it filed under the old hash.
     */
    private String tid;
    private String readperm;
    private String special;
    private String lastpost;
    private String author;
    private String typeid;
    private String views;
    private String rushreply;
    private String dbdateline;
    private String dblastpost;
    private String dateline;
    private String replycredit;
    private String recommend;
    private String lastposter;
    private String authorid;
    private String subject;
    private String fname;
    private String fid;
    private String typename;

    public String getHighlight() {
	return highlight;
    }

    public void setHighlight(String highlight) {
	this.highlight = highlight;
    }

    public void setReadperm(String readperm) {
	this.readperm = readperm;
    }

    public void setRecommend_add(String recommend_add) {
	this.recommend_add = recommend_add;
    }

    public void setLastposter(String lastposter) {
	this.lastposter = lastposter;
    }

    public void setSubject(String subject) {
	this.subject = subject;
    }

    public void setLastpost(String lastpost) {
	this.lastpost = lastpost;
    }

    public void setDigest(String digest) {
	this.digest = digest;
    }

    public void setAttachment(String attachment) {
	this.attachment = attachment;
    }

    public void setDateline(String dateline) {
	this.dateline = dateline;
    }

    public void setRecommend(String recommend) {
	this.recommend = recommend;
    }

    public void setAuthor(String author) {
	this.author = author;
    }

    public void setPrice(String price) {
	this.price = price;
    }

    public void setDblastpost(String dblastpost) {
	this.dblastpost = dblastpost;
    }

    public void setViews(String views) {
	this.views = views;
    }

    public void setReplies(String replies) {
	this.replies = replies;
    }

    public void setAuthorid(String authorid) {
	this.authorid = authorid;
    }

    public void setTypeid(String typeid) {
	this.typeid = typeid;
    }

    public void setDbdateline(String dbdateline) {
	this.dbdateline = dbdateline;
    }

    public void setRushreply(String rushreply) {
	this.rushreply = rushreply;
    }

    public void setReplycredit(String replycredit) {
	this.replycredit = replycredit;
    }

    public void setSpecial(String special) {
	this.special = special;
    }

    public void setDisplayorder(String displayorder) {
	this.displayorder = displayorder;
    }

    public void setTid(String tid) {
	this.tid = tid;
    }

    public String getReadperm() {
	return readperm;
    }

    public String getRecommend_add() {
	return recommend_add;
    }

    public String getLastposter() {
	return lastposter;
    }

    public String getSubject() {
	return subject;
    }

    public String getLastpost() {
	return lastpost;
    }

    public String getDigest() {
	return digest;
    }

    public String getAttachment() {
	return attachment;
    }

    public String getDateline() {
	return dateline;
    }

    public String getRecommend() {
	return recommend;
    }

    public String getAuthor() {
	return author;
    }

    public String getPrice() {
	return price;
    }

    public String getDblastpost() {
	return dblastpost;
    }

    public String getViews() {
	return views;
    }

    public String getReplies() {
	return replies;
    }

    public String getAuthorid() {
	return authorid;
    }

    public String getTypeid() {
	return typeid;
    }

    public String getDbdateline() {
	return dbdateline;
    }

    public String getRushreply() {
	return rushreply;
    }

    public String getReplycredit() {
	return replycredit;
    }

    public String getSpecial() {
	return special;
    }

    public String getDisplayorder() {
	return displayorder;
    }

    public String getTid() {
	return tid;
    }

    public String getFname() {
	return fname;
    }

    public void setFname(String fname) {
	this.fname = fname;
    }

    public String getFid() {
	return fid;
    }

    public void setFid(String fid) {
	this.fid = fid;
    }

    public String getTypename() {
	return typename;
    }

    public void setTypename(String typename) {
	this.typename = typename;
    }

    /**
     * Whether this thread has a highlight set: true when the highlight
     * value is non-empty and either non-zero or not a number.
     *
     * @return boolean
     */
    public boolean needHightLight() {
	// Starts true so that a non-empty value that is not a number keeps the highlight.
	boolean need = true;
	// TextUtils.isEmpty is true for both null and the empty string, so either one means no
	// highlight.
	if (TextUtils.isEmpty(getHighlight())) {
	    need = false;
	} else {
	    int b = 0;
	    try {
		// Worked cases: "3" parses to 3 and keeps true; "0" and "-0" parse to 0 and give false;
		// "abc" or " 1" (leading space) throw and stay true, because parseInt accepts a leading
		// sign but not whitespace.
		b = Integer.parseInt(getHighlight());
		if (b == 0) {
		    need = false;
		}
	    } catch (NumberFormatException e) {
		// The parse failure is only printed; need keeps its true value, so non-numeric text counts
		// as highlighted.
		e.printStackTrace();
	    }
	}
	return need;
    }

    @Override
    public boolean equals(Object obj) {
	boolean ret = true;
	if (this == obj) {
	    ret = true; // testing if it is the same value
	}
	// testing if it is the same class type and cast to the same type
	else if (obj instanceof ForumThreadEntity) {
	    // Only tid decides equality, so two entities that differ in every other field still match;
	    // this.tid must be non-null here, while a null tid on the other object simply gives false.
	    if (this.tid.equals(((ForumThreadEntity) obj).tid)) {
		ret = true;
	    } else {
		ret = false;
	    }
	} else {
	    // Also reached when obj is null, because instanceof is false for null.
	    ret = false;
	}

	return ret;
    }

    @Override
    public int hashCode() {
	// Mirrors equals: equal tids give equal hashes, and a null tid hashes to 0.
	return tid == null ? 0 : tid.hashCode();
    }

    public static ForumThreadEntity fav2ForumThread(FavThreadEntity remote) {
	// Only tid and authorid are copied, from the favourite's id and uid; every other field stays
	// null, so needHightLight on the result returns false. remote must be non-null.
	ForumThreadEntity entity = new ForumThreadEntity();
	entity.setTid(remote.getId());
	entity.setAuthorid(remote.getUid());
	return entity;
    }
}
