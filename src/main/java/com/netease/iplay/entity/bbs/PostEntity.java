/*
 * Holds one post of a thread along with its comments, attachments and several display flags. Every
 * field is public. The getters and setters, which exist only for the first group of string fields,
 * do plain assignment and return, so reading a field directly or through its getter gives the same
 * value. The boolean flags and commentsSize start as false and 0 and are not derived here from
 * commentsList or attachments; whoever fills the lists also sets them.
 */
package com.netease.iplay.entity.bbs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostEntity {

    public String position;
    public String status;
    public String number;
    public String pid;
    public String dateline;
    public String attachment;
    public String adminid;
    public String message;
    public String anonymous;
    public String memberstatus;
    /**
     * Nested string map, null until assigned. attachmentList is a separate list that this class
     * never builds from it, so the two can disagree.
     */
    public Map<String, Map<String, String>> attachments;
    public String author;
    public String username;
    public String authorid;
    public String groupiconid;
    public String dbdateline;
    public String groupid;
    public String tid;
    public String first;
    public String replycredit;
    /**
     * icon, signature, quanxian and the allowshow fields have no accessors, so callers read and
     * write them directly.
     */
    public String icon;
    public String allowshowedit;
    public String quanxian;
    public String allowshowcomment;
    public String allowshowlouzhu;
    public String allowshowreport;
    public String allowshowreply;

    // A signal of whether a post is hero post
    public boolean hasHero = false;

    // A signal of whether a post has a poll
    public boolean hasPoll = false;

    public String signature;

    // Comments of this post.
    public List<CommentEntity> commentsList;

    // Attachments of this post.
    public ArrayList<AttachmentsEntity> attachmentList;

    /**
     * Set by callers separately from commentsList; nothing here ties this flag to whether the list
     * is null or empty.
     */
    public boolean hasComments = false;

    /**
     * Like hasComments, this starts false and is only changed by callers; no comment count or page
     * size is checked against it here.
     */
    public boolean hasMoreComments = false;
    
    /**
     * A plain int, never recomputed from commentsList.size(), so it holds only what a caller last
     * stored.
     */
    public int commentsSize = 0;
    

    /**
     * The setter and getter pairs below are bare assignment and return, with no null check or
     * conversion; all values stay as text.
     */
    public void setPosition(String position) {
	this.position = position;
    }

    public void setStatus(String status) {
	this.status = status;
    }

    public void setNumber(String number) {
	this.number = number;
    }

    public void setPid(String pid) {
	this.pid = pid;
    }

    public void setDateline(String dateline) {
	this.dateline = dateline;
    }

    public void setAttachment(String attachment) {
	this.attachment = attachment;
    }

    public void setAdminid(String adminid) {
	this.adminid = adminid;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setAnonymous(String anonymous) {
	this.anonymous = anonymous;
    }

    public void setMemberstatus(String memberstatus) {
	this.memberstatus = memberstatus;
    }

    public void setAuthor(String author) {
	this.author = author;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    public void setAuthorid(String authorid) {
	this.authorid = authorid;
    }

    public void setGroupiconid(String groupiconid) {
	this.groupiconid = groupiconid;
    }

    public void setDbdateline(String dbdateline) {
	this.dbdateline = dbdateline;
    }

    public void setReplycredit(String replycredit) {
	this.replycredit = replycredit;
    }

    public void setGroupid(String groupid) {
	this.groupid = groupid;
    }

    public void setTid(String tid) {
	this.tid = tid;
    }

    public void setFirst(String first) {
	this.first = first;
    }

    public String getPosition() {
	return position;
    }

    public String getStatus() {
	return status;
    }

    public String getNumber() {
	return number;
    }

    public String getPid() {
	return pid;
    }

    public String getDateline() {
	return dateline;
    }

    public String getAttachment() {
	return attachment;
    }

    public String getAdminid() {
	return adminid;
    }

    public String getMessage() {
	return message;
    }

    public String getAnonymous() {
	return anonymous;
    }

    public String getMemberstatus() {
	return memberstatus;
    }

    public String getAuthor() {
	return author;
    }

    public String getUsername() {
	return username;
    }

    public String getAuthorid() {
	return authorid;
    }

    public String getGroupiconid() {
	return groupiconid;
    }

    public String getDbdateline() {
	return dbdateline;
    }

    public String getReplycredit() {
	return replycredit;
    }

    public String getGroupid() {
	return groupid;
    }

    public String getTid() {
	return tid;
    }

    public String getFirst() {
	return first;
    }

}
