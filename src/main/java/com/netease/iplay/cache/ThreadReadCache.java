package com.netease.iplay.cache;

import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Threads the user has opened, the most recently opened first, kept on disk. Threads are told
 * apart by ForumThreadEntity.equals (the tid).
 */
public class ThreadReadCache {

	private static DiskCache diskCache = DiskCache.get(new File(CachePaths.threadReadPath));
	private static ArrayList<ForumThreadEntity> threads;

	@SuppressWarnings("unchecked")
	private static ArrayList<ForumThreadEntity> getThreads() {
		if (threads == null) {
			threads = (ArrayList<ForumThreadEntity>) diskCache.getAsObject("THREAD_READ");
			if (threads == null) {
				threads = new ArrayList<ForumThreadEntity>();
			}
		}
		return threads;
	}

	/**
	 * A copy, newest first.
	 */
	public static List<ForumThreadEntity> load() {
		return new ArrayList<ForumThreadEntity>(getThreads());
	}

	public static boolean isRead(ForumThreadEntity thread) {
		return getThreads().contains(thread);
	}

	/**
	 * Moves a thread read before to the front, with its new data.
	 */
	public static void markRead(ForumThreadEntity thread) {
		getThreads().remove(thread);
		threads.add(0, thread);
		diskCache.put("THREAD_READ", threads);
	}
}
