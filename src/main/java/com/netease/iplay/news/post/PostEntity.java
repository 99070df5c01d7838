/*
 * Holds one reply of a thread as a Serializable bean: descriptive fields such as postId,
 * buildLevel, content and the nested PostUserEntity, plus a set of short-named properties. Most
 * short-named getters do not return their own field; they copy a value from a descriptive field or
 * from user into it and return that, so a value stored with the matching setter is replaced on the
 * next read. getNu, getNp, getN, getU, getTimg and getF read through getUser and need user to be
 * set. PostInPostView reads entities through getNu, getN, getF, getNo and getB.
 */
package com.netease.iplay.news.post;

import java.io.Serializable;

/**
 * Java serialization writes the nested user and ext objects too, so their types must be
 * serializable whenever they are set.
 */
public class PostEntity implements Serializable {
    private String postId;// 回复id
    private int buildLevel;// 楼层
    private PostUserEntity user;// 用户相关
    private String content;
    private String createTime;// 创建时间
    private int vote;
    private String against;
    private boolean anonymous;
    private String imageUrl;
    private String favCount; // 收藏数
    private String f;

    private String ut;
    private String source;
    private int rp;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * The backing field commentId is declared further down among the short-named properties; getP
     * returns the same value.
     */
    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBuildLevel() {
        return buildLevel;
    }

    public void setBuildLevel(int buildLevel) {
        this.buildLevel = buildLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public String getAgainst() {
        return against;
    }

    public void setAgainst(String against) {
        this.against = against;
    }

    /**
     * shareCount, isDel and ip are declared below, after the anonymous accessors.
     */
    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getFavCount() {
        return favCount;
    }

    public void setFavCount(String favCount) {
        this.favCount = favCount;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    private int shareCount;// 转发数量
    private boolean isDel;// 是否删除
    private String ip;// 创建请求IP地址

    public PostUserEntity getUser() {
        return user;
    }

    public void setUser(PostUserEntity user) {
        this.user = user;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private PostExtEntity ext;

    public PostExtEntity getExt() {
        return ext;
    }

    public void setExt(PostExtEntity ext) {
        this.ext = ext;
    }

    private String nu;

    /**
     * Copies the user's nu value into this field on every call, so setNu has no effect on what
     * this returns.
     */
    public String getNu() {
        nu = getUser().getNu();
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    private String np;

    public String getNp() {
        np = getUser().getNp();
        return np;
    }

    public void setNp(String np) {
        this.np = np;
    }

    public void setRp(int rp) {
        this.rp = rp;
    }

    /**
     * ut and rp are the only short-named properties whose getters return exactly what their
     * setters stored.
     */
    public int getRp() {
        return rp;
    }

    private int no;

    public void setNo(int no) {
        this.no = no;
    }

    /**
     * Floor number taken from buildLevel; PostInPostView uses it as the floor label, in its expand
     * test and as the key for saved line limits.
     */
    public int getNo() {
        no = getBuildLevel();
        return no;
    }

    private String n;

    public void setN(String n) {
        this.n = n;
    }

    public String getN() {
        // getN and getU both return the user's nickname.
        n = getUser().getNickname();
        return n;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getUt() {
        return ut;
    }

    private String timg;

    public void setTimg(String timg) {
        this.timg = timg;
    }

    public String getTimg() {
        timg = getUser().getAvatar();
        return timg;
    }

    private String fi;

    public void setFi(String fi) {
        this.fi = fi;
    }

    public String getFi() {
        // Mirrors favCount, which is a String, unlike the int vote behind getV.
        fi = getFavCount();
        return fi;
    }

    private String pi;

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getPi() {
        pi = getPostId();
        return pi;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getF() {
        // The user's location, which PostInPostView shows after the name.
        f = getUser().getLocation();
        return f;
    }

    private int v;

    public void setV(int v) {
        this.v = v;
    }

    public int getV() {
        v = getVote();
        return v;
    }

    private String b;

    public void setB(String b) {
        this.b = b;
    }

    public String getB() {
        // Content as stored; PostInPostView passes it through Html.fromHtml and displays the plain
        // text.
        b = getContent();
        return b;
    }

    private String a;

    public void setA(String a) {
        this.a = a;
    }

    public String getA() {
        a = getAgainst();
        return a;
    }

    private String p;

    public void setP(String p) {
        this.p = p;
    }

    public String getP() {
        // Returns commentId, not postId; getPi is the one that returns postId.
        p = getCommentId();
        return p;
    }

    private String commentId;// 回帖对应的帖子id

    private String u;

    public void setU(String u) {
        this.u = u;
    }

    public String getU() {
        u = getUser().getNickname();
        return u;
    }

    private String t;

    public void setT(String t) {
        this.t = t;
    }

    public String getT() {
        // createTime is returned as the raw String, with no parsing.
        t = getCreateTime();
        return t;
    }

}
