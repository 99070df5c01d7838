/*
 * Holds one group of posts whose fixed type records how it was built: 0 from a list of posts, 1
 * from a name only. The visible and loading flags are plain fields that callers read and set.
 */
package com.netease.iplay.news.post;

import java.util.ArrayList;

public class PostGroup {
    public final int type;
    public String name;//分组名称
    public Boolean visible = true;//是否显示
    public ArrayList<PostEntity> posts = new ArrayList<PostEntity>();
    public Boolean loading = false;//是否加载中

    public PostGroup(ArrayList<PostEntity> posts) {
        this.type = 0;
        this.posts = posts;
    }

    public PostGroup(String name) {
        this.type = 1;
        this.name = name;
    }

    public ArrayList<PostEntity> getPosts() {
        return posts;
    }

    /**
     * Refills the existing list in place, so a list handed to the first constructor or returned by
     * getPosts is changed too.
     */
    public void setPosts(ArrayList<PostEntity> posts) {
        this.posts.clear();
        this.posts.addAll(posts);
    }

    @Override
    public String toString() {
        // Groups built from a post list have no name, so this returns null for them.
        return name;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public Boolean isLoading() {
        return loading;
    }
}
