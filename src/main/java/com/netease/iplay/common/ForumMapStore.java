/*
 * Holds one lazily created singleton; getInstance is synchronized so two threads get the same
 * object. save writes the given fid-to-column map to its disk cache under one fixed key, and
 * nothing here reads it back.
 */
package com.netease.iplay.common;

import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps the last forum map (fid to column) on disk.
 */
public class ForumMapStore {

	private static ForumMapStore instance;

	private DiskCache diskCache = DiskCache.get(new File(CachePaths.bbsColumnCachePath));

	public static synchronized ForumMapStore getInstance() {
		if (instance == null) {
			instance = new ForumMapStore();
		}
		return instance;
	}

	public void save(HashMap<String, BbsColumnEntity> columnMap) {
		diskCache.put("FORUM_MAP", columnMap);
	}
}
