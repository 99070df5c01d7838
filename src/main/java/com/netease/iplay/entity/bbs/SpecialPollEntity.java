/*
 * Holds one poll's settings and options and prepares them for display. preResovle reads
 * maxchoices, the login state from AppSettings, allowvote and the expiry time. It then writes des,
 * isSingle, finished and tm, and builds polloptionsList from the polloptions map, sorted by
 * numeric key with 1-based indices. The TreeMap keeps string order, so the comparator's numeric
 * sort is what puts "10" after "9".
 */
package com.netease.iplay.entity.bbs;

import android.text.TextUtils;

import com.netease.iplay.common.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class SpecialPollEntity {

    private String multiple;
    private String maxchoices;
    /**
     * Compared against System.currentTimeMillis() / 1000 in preResovle, so it is in epoch seconds;
     * with the default of 0, the poll counts as ended.
     */
    private long expirations;
    private String visiblepoll;
    private String allowvote;
    private Object remaintime;
    public TreeMap<String, PolloptionsEntity> polloptions;

    /**
     * Starts as "0" rather than null, so reading it before any setter gives a number string.
     */
    public String voterscount = "0";

    public void setVoterscount(String voterscount) {
	this.voterscount = voterscount;
    }

    public void setAllowvote(String allowvote) {
	this.allowvote = allowvote;
    }

    public void setVisiblepoll(String visiblepoll) {
	this.visiblepoll = visiblepoll;
    }

    public void setRemaintime(Object remaintime) {
	this.remaintime = remaintime;
    }

    public void setMaxchoices(String maxchoices) {
	this.maxchoices = maxchoices;
    }

    public void setExpirations(long l) {
	this.expirations = l;
    }

    public void setMultiple(String multiple) {
	this.multiple = multiple;
    }

    public String getVoterscount() {
	return voterscount;
    }

    public String getAllowvote() {
	return allowvote;
    }

    public String getVisiblepoll() {
	return visiblepoll;
    }

    public Object getRemaintime() {
	return remaintime;
    }

    public String getMaxchoices() {
	return maxchoices;
    }

    public long getExpirations() {
	return expirations;
    }

    public String getMultiple() {
	return multiple;
    }

    public TreeMap<String, PolloptionsEntity> getPolloptions() {
	return polloptions;
    }

    public void setPolloptions(TreeMap<String, PolloptionsEntity> polloptions) {
	this.polloptions = polloptions;
    }

    // indicates if the poll is single choice or multi choice.
    public boolean isSingle = false;

    // indicates if the user has already vote, or the time has passed.
    public boolean finished = false;

    // Status text of the vote.
    public String tm;

    // Describe the poll.
    public String des;

    // Arrayed polls.
    public List<PolloptionsEntity> polloptionsList;

    static class PolloptionKeyComparator implements Comparator {
	TreeMap<String, PolloptionsEntity> polloptionMap;

	public PolloptionKeyComparator(TreeMap<String, PolloptionsEntity> polloptionMap) {
	    this.polloptionMap = polloptionMap;
	}

	/**
	 * Keys that are not both in the map compare as equal. In preResovle both always are, since the
	 * list comes from the map's keySet. Keys must parse as int, or the NumberFormatException
	 * escapes Collections.sort.
	 */
	public int compareKeys(String key1, String key2) {
	    if (polloptionMap.containsKey(key1) && polloptionMap.containsKey(key2)) {
		int p1 = Integer.parseInt(key1);
		int p2 = Integer.parseInt(key2);

		if (p1 > p2) {
		    return 1;
		} else if (p1 == p2) {
		    return 0;
		} else if (p1 < p2) {
		    return -1;
		}
	    }
	    return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
	    // Arguments are cast to String, so the comparator only works on lists of strings.
	    return compareKeys((String) o1, (String) o2);
	}
    }

    public static SpecialPollEntity preResovle(SpecialPollEntity entity) {
	// maxchoices must be non-null. Exactly "1" means single choice; any other text, such as "3" or
	// "0", means multiple choice.
	if (entity.getMaxchoices().equals("1")) {
	    entity.des = "单项选择";
	    entity.isSingle = true;
	} else {
	    entity.des = "多项选择";
	    entity.isSingle = false;
	}

	// Reset first, so calling preResovle again recomputes finished and tm instead of keeping old
	// values.
	entity.finished = false;
	entity.tm = "投票进行中";

	// The allowvote check runs only when logged in; there, a null or empty allowvote marks the
	// poll finished with the already-voted text.
	if (AppSettings.isLoggedIn()) {

	    // Check if the vote should be finished due to user has already have.
	    if (TextUtils.isEmpty(entity.allowvote)) {
		entity.finished = true;
		entity.tm = "您已经投过票";
	    }
	}

	long expirations = entity.getExpirations();
	long currentTime = System.currentTimeMillis() / 1000;
	// Check if the vote should be finished due to the time passed.
	if (expirations < currentTime) {
	    // Runs after the vote check and overwrites tm, so a poll that was both voted on and
	    // expired shows the ended text. Example: expirations 1000 against a clock of 2000 seconds
	    // ends it; 3000 against 2000 leaves it open.
	    entity.finished = true;
	    entity.tm = "投票已结束";
	}

	// A fresh list on every call, so options from an earlier run are not duplicated.
	entity.polloptionsList = new ArrayList<PolloptionsEntity>();

	TreeMap<String, PolloptionsEntity> polloptions = entity.getPolloptions();
	// Example: the TreeMap holds "1", "10", "2" in that order; the sort gives "1", "2", "10",
	// which get index 1, 2 and 3. polloptions must be non-null.
	List<String> keys = new ArrayList<String>(polloptions.keySet());

	Collections.sort(keys, new PolloptionKeyComparator(polloptions));

	int index = 1;
	for (String key : keys) {
	    PolloptionsEntity p = polloptions.get(key);
	    // The index is written into the same objects the map holds, so the map's entries carry it
	    // too.
	    p.index = index;
	    entity.polloptionsList.add(p);
	    index++;
	}

	// Returns the same instance it changed, not a copy.
	return entity;
    }

}
