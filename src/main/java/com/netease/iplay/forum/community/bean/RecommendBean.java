/*
 * Plain data holder for the recommendation data: a list of threads, a list of forums and a list of
 * focus entries.
 */
package com.netease.iplay.forum.community.bean;

import com.netease.iplay.entity.bbs.ForumThreadEntity;

import java.util.List;

/**
 * Each list stays null until its setter is called, and the setters store the given list without
 * checks, so readers must handle null.
 */
public class RecommendBean {
    private List<ForumThreadEntity> threadList;
    private List<ForumBean> forumList;
    private List<FocusBean> focusList;

    public List<ForumThreadEntity> getThreadList() {
        return threadList;
    }

    public void setThreadList(List<ForumThreadEntity> threadList) {
        this.threadList = threadList;
    }

    public List<ForumBean> getForumList() {
        return forumList;
    }

    public void setForumList(List<ForumBean> forumList) {
        this.forumList = forumList;
    }

    public List<FocusBean> getFocusList() {
        return focusList;
    }

    public void setFocusList(List<FocusBean> focusList) {
        this.focusList = focusList;
    }
}
