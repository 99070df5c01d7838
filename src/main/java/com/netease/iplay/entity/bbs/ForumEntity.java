/*
 * Forum board summary with id, name, icon and post counts as text, which copy2Bbs turns into a
 * BbsColumnEntity.
 */
package com.netease.iplay.entity.bbs;

import com.netease.iplay.forum.community.map.BbsColumnEntity;

public class ForumEntity {
    private String fid;
    private String name;
    private String icon;
    private String posts;
    private String todayposts;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPosts() {
        return posts;
    }

    public String getTodayposts() {
        return todayposts;
    }

    /**
     * The board as a column for the collected-boards list; fid and todayposts must be numbers.
     */
    public static BbsColumnEntity copy2Bbs(ForumEntity forum) {
        BbsColumnEntity column = new BbsColumnEntity();
        // Integer.parseInt turns "12" into 12 but throws NumberFormatException for null, "" or
        // "12a", and so does todayposts below; posts is not copied at all.
        column.setFid(Integer.parseInt(forum.fid));
        column.setModelName(forum.name);
        column.setIconUrl(forum.icon);
        column.setTodayPosts(Integer.parseInt(forum.todayposts));
        return column;
    }
}
