/*
 * Serializable forum entry with a description, today's post count kept as text, and a list of
 * ForumsHallChildEntity children, which are Serializable too.
 */
package com.netease.iplay.entity;

import java.io.Serializable;
import java.util.List;

public class FavoriteForumEntity implements Serializable {
    private String description;
    private String todayposts;
    private List<ForumsHallChildEntity> sub_data;

    public String getDescription() {
        return description;
    }

    public String getTodayposts() {
        return todayposts;
    }

    public List<ForumsHallChildEntity> getSub_data() {
        return sub_data;
    }
}
