/*
 * Holds one thread's full record as a serializable set of text fields, with no logic beyond
 * accessors. Every field is a String that defaults to null, and each setter stores its argument as
 * is, so any parsing, defaulting or validation happens in callers. Unlike ForumThreadEntity, this
 * class does not override equals or hashCode: two instances with the same tid are distinct in sets
 * and maps and compare by reference. typename, at the end, is public and has no accessor.
 */
package com.netease.iplay.entity.bbs;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class structure. Adding,
 * removing or renaming a field changes that id, and instances serialized before the change then
 * fail to read back with InvalidClassException.
 */
public class ThreadEntity implements Serializable{
  
    /**
     * The fields below are independent: no setter updates any other field, so related values such
     * as replies and allreplies stay in step only if callers set both.
     */
    private String special;
    private String recommend;
    private String recommendlevel;
    private String sortid;
    private String recommend_sub;
    private String recommend_add;
    private String readperm;
    private String lastpost;
    private String author;
    private String typeid;
    private String relatebytag;
    /**
     * fid sits beside tid with no link between them checked here.
     */
    private String fid;
    private String replies;
    private String price;
    private String relay;
    private String cover;
    /**
     * posttable and posttableid, like threadtable and threadtableid, are separate strings; nothing
     * checks that they agree.
     */
    private String posttableid;
    /**
     * subject, subjectenc and short_subject are stored separately; none is derived from another
     * here.
     */
    private String subject;
    private String archiveid;
    /**
     * tid has no identity role in this class; it is an ordinary field like the rest.
     */
    private String tid;
    private String subjectenc;
    private String maxposition;
    /**
     * closed, hidden and moderated are kept as text; nothing here turns them into booleans.
     */
    private String closed;
    private String stamp;
    private String status;
    /**
     * Stored raw. This class has no counterpart to ForumThreadEntity.needHightLight, so callers
     * decide how to read values such as "0" or empty.
     */
    private String highlight;
    private String posttable;
    private String heats;
    private String isgroup;
    private String stickreply;
    private String displayorder;
    private String views;
    private String hidden;
    private String sharetimes;
    private String heatlevel;
    /**
     * dateline and lastpost are separate strings; no order between them is checked.
     */
    private String dateline;
    private String attachment;
    private String comments;
    private String bgcolor;
    private String is_archived;
    private String lastposter;
    private String authorid;
    private String allreplies;
    private String short_subject;
    private String favtimes;
    /**
     * As far as this class goes, recommends, recommend, recommend_add, recommend_sub and
     * recommendlevel are unrelated; no sum or level is computed from them.
     */
    private String recommends;
    private String pushedaid;
    private String threadtable;
    private String threadtableid;
    private String moderated;
    private String digest;
    private String rate;
    private String ordertype;
    private String icon;
    private String replycredit;
    private String addviews;

    
    
    /**
     * Setters start here, in an order unrelated to the field list. Each is a bare assignment that
     * accepts null and returns void, so calls cannot be chained.
     */
    public void setReadperm(String readperm) {
         this.readperm = readperm;
     }
     public void setRelay(String relay) {
         this.relay = relay;
     }
     public void setRecommendlevel(String recommendlevel) {
         this.recommendlevel = recommendlevel;
     }
     public void setThreadtableid(String threadtableid) {
         this.threadtableid = threadtableid;
     }
     public void setDateline(String dateline) {
         this.dateline = dateline;
     }
     public void setThreadtable(String threadtable) {
         this.threadtable = threadtable;
     }
     public void setHighlight(String highlight) {
         this.highlight = highlight;
     }
     public void setBgcolor(String bgcolor) {
         this.bgcolor = bgcolor;
     }
     public void setAllreplies(String allreplies) {
         this.allreplies = allreplies;
     }
     public void setCover(String cover) {
         this.cover = cover;
     }
     public void setModerated(String moderated) {
         this.moderated = moderated;
     }
     public void setAuthorid(String authorid) {
         this.authorid = authorid;
     }
     public void setDisplayorder(String displayorder) {
         this.displayorder = displayorder;
     }
     /**
      * Replacing tid does not touch fid or any other field. Since equality is by reference, a
      * changed tid does not affect lookups in hash-based collections.
      */
     public void setTid(String tid) {
         this.tid = tid;
     }
     public void setFavtimes(String favtimes) {
         this.favtimes = favtimes;
     }
     public void setPosttable(String posttable) {
         this.posttable = posttable;
     }
     public void setHeatlevel(String heatlevel) {
         this.heatlevel = heatlevel;
     }
     public void setRecommends(String recommends) {
         this.recommends = recommends;
     }
     public void setStatus(String status) {
         this.status = status;
     }
     public void setLastpost(String lastpost) {
         this.lastpost = lastpost;
     }
     public void setOrdertype(String ordertype) {
         this.ordertype = ordertype;
     }
     public void setIs_archived(String is_archived) {
         this.is_archived = is_archived;
     }
     public void setPrice(String price) {
         this.price = price;
     }
     /**
      * Sets replies only; allreplies keeps its own value.
      */
     public void setReplies(String replies) {
         this.replies = replies;
     }
     public void setReplycredit(String replycredit) {
         this.replycredit = replycredit;
     }
     public void setFid(String fid) {
         this.fid = fid;
     }
     public void setRelatebytag(String relatebytag) {
         this.relatebytag = relatebytag;
     }
     /**
      * Changing subject leaves subjectenc and short_subject as they were.
      */
     public void setSubject(String subject) {
         this.subject = subject;
     }
     public void setDigest(String digest) {
         this.digest = digest;
     }
     public void setRecommend(String recommend) {
         this.recommend = recommend;
     }
     public void setShort_subject(String short_subject) {
         this.short_subject = short_subject;
     }
     public void setAuthor(String author) {
         this.author = author;
     }
     public void setRate(String rate) {
         this.rate = rate;
     }
     public void setAddviews(String addviews) {
         this.addviews = addviews;
     }
     public void setTypeid(String typeid) {
         this.typeid = typeid;
     }
     public void setSubjectenc(String subjectenc) {
         this.subjectenc = subjectenc;
     }
     public void setClosed(String closed) {
         this.closed = closed;
     }
     public void setSharetimes(String sharetimes) {
         this.sharetimes = sharetimes;
     }
     public void setArchiveid(String archiveid) {
         this.archiveid = archiveid;
     }
     public void setIcon(String icon) {
         this.icon = icon;
     }
     public void setStamp(String stamp) {
         this.stamp = stamp;
     }
     public void setRecommend_add(String recommend_add) {
         this.recommend_add = recommend_add;
     }
     public void setRecommend_sub(String recommend_sub) {
         this.recommend_sub = recommend_sub;
     }
     public void setLastposter(String lastposter) {
         this.lastposter = lastposter;
     }
     public void setIsgroup(String isgroup) {
         this.isgroup = isgroup;
     }
     public void setPosttableid(String posttableid) {
         this.posttableid = posttableid;
     }
     public void setHeats(String heats) {
         this.heats = heats;
     }
     public void setAttachment(String attachment) {
         this.attachment = attachment;
     }
     public void setPushedaid(String pushedaid) {
         this.pushedaid = pushedaid;
     }
     public void setMaxposition(String maxposition) {
         this.maxposition = maxposition;
     }
     public void setStickreply(String stickreply) {
         this.stickreply = stickreply;
     }
     /**
      * views and addviews are set separately; nothing adds one to the other.
      */
     public void setViews(String views) {
         this.views = views;
     }
     public void setHidden(String hidden) {
         this.hidden = hidden;
     }
     public void setSortid(String sortid) {
         this.sortid = sortid;
     }
     public void setSpecial(String special) {
         this.special = special;
     }
     /**
      * comments is plain text and is not tied to any list of comment objects here.
      */
     public void setComments(String comments) {
         this.comments = comments;
     }

     /**
      * Getters start here. Each returns the stored reference unchanged, so a field never set reads
      * as null and an empty string stays empty.
      */
     public String getReadperm() {
         return readperm;
     }

     public String getRelay() {
         return relay;
     }

     public String getRecommendlevel() {
         return recommendlevel;
     }

     public String getThreadtableid() {
         return threadtableid;
     }

     public String getDateline() {
         return dateline;
     }

     public String getThreadtable() {
         return threadtable;
     }

     /**
      * Returns the raw highlight text, which may be null or empty.
      */
     public String getHighlight() {
         return highlight;
     }

     public String getBgcolor() {
         return bgcolor;
     }

     public String getAllreplies() {
         return allreplies;
     }

     public String getCover() {
         return cover;
     }

     public String getModerated() {
         return moderated;
     }

     public String getAuthorid() {
         return authorid;
     }

     public String getDisplayorder() {
         return displayorder;
     }

     /**
      * Returns null until setTid has been called; nothing here supplies a default.
      */
     public String getTid() {
         return tid;
     }

     public String getFavtimes() {
         return favtimes;
     }

     public String getPosttable() {
         return posttable;
     }

     public String getHeatlevel() {
         return heatlevel;
     }

     public String getRecommends() {
         return recommends;
     }

     public String getStatus() {
         return status;
     }

     public String getLastpost() {
         return lastpost;
     }

     public String getOrdertype() {
         return ordertype;
     }

     public String getIs_archived() {
         return is_archived;
     }

     public String getPrice() {
         return price;
     }

     /**
      * Text as stored. Null or non-numeric values pass through unchanged, so callers that convert
      * must handle them.
      */
     public String getReplies() {
         return replies;
     }

     public String getReplycredit() {
         return replycredit;
     }

     public String getFid() {
         return fid;
     }

     public String getRelatebytag() {
         return relatebytag;
     }

     public String getSubject() {
         return subject;
     }

     public String getDigest() {
         return digest;
     }

     public String getRecommend() {
         return recommend;
     }

     public String getShort_subject() {
         return short_subject;
     }

     public String getAuthor() {
         return author;
     }

     public String getRate() {
         return rate;
     }

     public String getAddviews() {
         return addviews;
     }

     public String getTypeid() {
         return typeid;
     }

     public String getSubjectenc() {
         return subjectenc;
     }

     public String getClosed() {
         return closed;
     }

     public String getSharetimes() {
         return sharetimes;
     }

     public String getArchiveid() {
         return archiveid;
     }

     public String getIcon() {
         return icon;
     }

     public String getStamp() {
         return stamp;
     }

     public String getRecommend_add() {
         return recommend_add;
     }

     public String getRecommend_sub() {
         return recommend_sub;
     }

     public String getLastposter() {
         return lastposter;
     }

     public String getIsgroup() {
         return isgroup;
     }

     public String getPosttableid() {
         return posttableid;
     }

     public String getHeats() {
         return heats;
     }

     public String getAttachment() {
         return attachment;
     }

     public String getPushedaid() {
         return pushedaid;
     }

     public String getMaxposition() {
         return maxposition;
     }

     public String getStickreply() {
         return stickreply;
     }

     public String getViews() {
         return views;
     }

     public String getHidden() {
         return hidden;
     }

     public String getSortid() {
         return sortid;
     }

     public String getSpecial() {
         return special;
     }

     public String getComments() {
         return comments;
     }

     /**
      * Public, with no getter or setter, so it is read and written directly; being non-transient,
      * it is part of the serialized form.
      */
     public String typename;
}
