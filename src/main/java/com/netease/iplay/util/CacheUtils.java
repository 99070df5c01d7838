/*
 * Both public methods walk the same roots from getDirs: the internal cache dir, the external one
 * when available, then each extra path. getSize adds file lengths recursively, and clearAll
 * deletes depth-first.
 */
package com.netease.iplay.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Size and clearing of the app's cache folders (internal and external) and of extra paths.
 */
public class CacheUtils {

	/**
	 * Deletes what the folders hold; the folders themselves stay.
	 */
	public static void clearAll(Context context, String[] paths) {
		for (File dir : getDirs(context, paths)) {
			deleteContents(dir);
		}
	}

	public static long getSize(Context context, String[] paths) {
		long size = 0;
		for (File dir : getDirs(context, paths)) {
			size += sizeOf(dir);
		}
		return size;
	}

	private static List<File> getDirs(Context context, String[] paths) {
		List<File> dirs = new ArrayList<File>();
		dirs.add(context.getCacheDir());
		// getExternalCacheDir returns null when shared storage is unavailable, so that root is
		// skipped.
		if (context.getExternalCacheDir() != null) {
			dirs.add(context.getExternalCacheDir());
		}
		for (String path : paths) {
			dirs.add(new File(path));
		}
		return dirs;
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file or a missing path, so it counts as its own length; a
		// missing path adds 0.
		if (children == null) return file.length();
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children == null) return;
		for (File child : children) {
			deleteContents(child);
			// Children are emptied first, since File.delete fails on a non-empty directory.
			child.delete();
		}
	}
}
