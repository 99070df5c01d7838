/*
 * Read-only holder for one article: text fields, a reply count and lists of images, videos, votes,
 * keyword words and related items. It has no constructor or setters, so its private fields get
 * values only by reflection or Java deserialization. Each getter returns the field itself, so a
 * returned list is the object's own list, not a copy, and may be null.
 */
package com.netease.iplay.entity;

import com.netease.iplay.news.entity.VotesEntity;
import java.io.Serializable;
import java.util.List;

public class ArticleEntity implements Serializable {
    private String docid;
    private String title;
    private String digest;
    private String body;
    private String source;
    private String ptime;
    private String articleUrl;
    /**
     * Primitive, so an absent count reads as 0 and cannot be told apart from a real zero.
     */
    private int replyCount;
    private List<ImgEntity> img;
    private List<VideoEntity> video;
    private List<VotesEntity> votes;
    private List<WordEntity> keyword_search;
    private List<RelativeSysEntity> relative_sys;

    public String getDocid() {
        return docid;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public String getPtime() {
        return ptime;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<ImgEntity> getImg() {
        return img;
    }

    public List<VideoEntity> getVideo() {
        return video;
    }

    public List<VotesEntity> getVotes() {
        return votes;
    }

    public List<WordEntity> getKeyword_search() {
        return keyword_search;
    }

    public List<RelativeSysEntity> getRelative_sys() {
        return relative_sys;
    }
}
