package com.netease.iplay.cache;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.util.HashMap;

/**
 * Ids of the news read, each with the day (yyyyMMdd) it was first read, kept on disk.
 */
public class NewsReadCache {

	private static DiskCache diskCache = DiskCache.get(new File(CachePaths.newsReadPath));
	private static HashMap<String, String> readDays;

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> getReadDays() {
		if (readDays == null) {
			readDays = (HashMap<String, String>) diskCache.getAsObject("NEWS_READ");
			if (readDays == null) {
				readDays = new HashMap<String, String>();
			}
		}
		return readDays;
	}

	public static boolean isRead(String id) {
		return getReadDays().containsKey(id);
	}

	public static void markRead(String id) {
		getReadDays().put(id, AppSettings.getTodayDate());
		diskCache.put("NEWS_READ", readDays);
	}

	/**
	 * Number of news first read today.
	 */
	public static int load() {
		String today = AppSettings.getTodayDate();
		int count = 0;
		for (String day : getReadDays().values()) {
			if (today.equals(day)) count++;
		}
		return count;
	}
}
