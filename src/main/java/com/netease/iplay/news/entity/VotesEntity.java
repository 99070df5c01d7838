/*
 * A vote and its options, read only through getters; it is Serializable so it can go into a Bundle
 * or an Intent, which requires each VoteItem in the list to be Serializable too.
 */
package com.netease.iplay.news.entity;

import java.io.Serializable;
import java.util.List;

public class VotesEntity implements Serializable {
    private String ref;
    private int voteid;
    private String digest;
    private int option_type;
    private int sumnum;
    private String date;
    private int date_type;
    /**
     * The options, each with its own count.
     */
    private List<VoteItem> voteitem;

    public String getRef() {
        return ref;
    }

    public int getVoteid() {
        return voteid;
    }

    public String getDigest() {
        return digest;
    }

    public int getOption_type() {
        return option_type;
    }

    public int getSumnum() {
        return sumnum;
    }

    public String getDate() {
        return date;
    }

    public int getDate_type() {
        return date_type;
    }

    public List<VoteItem> getVoteitem() {
        return voteitem;
    }
}
