package com.netease.iplay.entity.bbs;

/**
 * A short comment under a post, shown by the thread page template.
 */
public class CommentEntity {
    public String author;
    public String comment;
}
