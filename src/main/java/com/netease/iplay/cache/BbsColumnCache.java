/*
 * Keeps the followed columns in a static list, loaded from the disk cache on first use, and writes
 * the whole list back after every change. Lookups and removal go through indexOfFid, which
 * compares fids as strings and finds the first match.
 */
package com.netease.iplay.cache;

import android.content.Context;

import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The forums (columns) the user follows, in the user's order, kept on disk. Columns are told apart
 * by fid.
 */
public class BbsColumnCache {

	private static DiskCache diskCache = DiskCache.get(new File(CachePaths.bbsColumnPath));
	private static ArrayList<BbsColumnEntity> columns;

	@SuppressWarnings("unchecked")
	private static ArrayList<BbsColumnEntity> getList() {
		if (columns == null) {
			// When the cache gives null, an empty list is started; it reaches disk only on the
			// next save.
			columns = (ArrayList<BbsColumnEntity>) diskCache.getAsObject("BBS_COLUMNS");
			if (columns == null) {
				columns = new ArrayList<BbsColumnEntity>();
			}
		}
		return columns;
	}

	private static void save() {
		diskCache.put("BBS_COLUMNS", columns);
	}

	/**
	 * A copy; empty when nothing is followed.
	 */
	public static List<BbsColumnEntity> getColumns(Context context) {
		return new ArrayList<BbsColumnEntity>(getList());
	}

	public static void saveColumns(List<BbsColumnEntity> list) {
		// Copies the caller's list, so later changes to that list are not saved.
		columns = new ArrayList<BbsColumnEntity>(list);
		save();
	}

	public static boolean containsColumn(BbsColumnEntity column) {
		return containsFid(String.valueOf(column.getFid()));
	}

	public static void addColumn(BbsColumnEntity column) {
		// Adds without a containsColumn check, so adding the same fid twice keeps two entries, and
		// removeFid takes out one per call.
		getList().add(column);
		save();
	}

	public static void removeColumn(BbsColumnEntity column) {
		removeFid(String.valueOf(column.getFid()));
	}

	public static boolean containsFid(String fid) {
		return indexOfFid(fid) >= 0;
	}

	public static void removeFid(String fid) {
		int index = indexOfFid(fid);
		if (index >= 0) {
			// columns is set here because indexOfFid has already loaded it through getList.
			columns.remove(index);
			save();
		}
	}

	private static int indexOfFid(String fid) {
		List<BbsColumnEntity> list = getList();
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(list.get(i).getFid()).equals(fid)) return i;
		}
		return -1;
	}
}
