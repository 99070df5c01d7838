/*
 * Holds comments as an ordered id list plus a map from id to post: order comes from commentIds,
 * content from comments.
 */
package com.netease.iplay.news.post;

import java.util.List;
import java.util.Map;

public class PostCommentEntity {
    private List<String> commentIds;
    private Map<String, PostEntity> comments;

    public List<String> getCommentIds() {
        return commentIds;
    }

    public Map<String, PostEntity> getComments() {
        return comments;
    }
}
