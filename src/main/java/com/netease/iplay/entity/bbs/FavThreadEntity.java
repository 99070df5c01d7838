/*
 * Favorited thread: read-only thread fields plus a settable favid; thread2FavThread builds one
 * from a ForumThreadEntity.
 */
package com.netease.iplay.entity.bbs;

public class FavThreadEntity {
    private String id;
    private String favid;
    private String uid;
    private String author;
    private String title;
    private String replies;

    public String getId() {
        return id;
    }

    public String getFavid() {
        return favid;
    }

    public void setFavid(String favid) {
        this.favid = favid;
    }

    public String getUid() {
        return uid;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getReplies() {
        return replies;
    }

    /**
     * Copies tid to id, authorid to uid and subject to title, and copies author and replies as
     * they are. favid is left null for setFavid to fill, and a null thread throws
     * NullPointerException.
     */
    public static FavThreadEntity thread2FavThread(ForumThreadEntity thread) {
        FavThreadEntity entity = new FavThreadEntity();
        entity.id = thread.getTid();
        entity.uid = thread.getAuthorid();
        entity.author = thread.getAuthor();
        entity.title = thread.getSubject();
        entity.replies = thread.getReplies();
        return entity;
    }
}
