package com.netease.iplay.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each value serialized in its own file, named after the key's hash, inside one directory.
 */
public class DiskCache {

	private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();

	private File dir;

	private DiskCache(File dir) {
		this.dir = dir;
	}

	/**
	 * One instance per directory; the directory is created when missing.
	 */
	public static synchronized DiskCache get(File dir) {
		DiskCache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			dir.mkdirs();
			cache = new DiskCache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public static DiskCache getInstance(Context context) {
		return get(new File(context.getCacheDir(), "DiskCache"));
	}

	public void put(String key, Serializable value) {
		File file = new File(dir, String.valueOf(key.hashCode()));
		dir.mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			file.delete();
		}
	}

	/**
	 * Null when nothing is stored under the key or the file cannot be read.
	 */
	public Object getAsObject(String key) {
		File file = new File(dir, String.valueOf(key.hashCode()));
		if (!file.exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public String getAsString(String key) {
		Object value = getAsObject(key);
		return value instanceof String ? (String) value : null;
	}
}
