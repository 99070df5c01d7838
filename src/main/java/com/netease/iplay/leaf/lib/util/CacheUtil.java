/*
 * Process-wide, string-keyed store of soft references, so the collector may drop values under
 * memory pressure. get2 returns null both for an unknown key and for a value that was collected.
 * The map is created on first use.
 */
package com.netease.iplay.leaf.lib.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储Model对象的工具方法
 *
 */
public class CacheUtil {
	
	public static Map<String, SoftReference<Object>> softCache = null;
	
	private static Map<String, SoftReference<Object>> getSoftCache(){
		if(softCache == null) {
			softCache = new HashMap<String, SoftReference<Object>>();
		}
		return softCache;
	}
	
	public static Object get2(String key){
		SoftReference<Object> reference = getSoftCache().get(key);
		// A collected entry stays in the map, holding a cleared reference, until remove2 or put2
		// replaces it.
		return reference != null ? reference.get() : null;
	}
	
	public static void put2(String key, Object value){
		getSoftCache().put(key, new SoftReference<Object>(value));
	}
	
	public static void remove2(String key){
		getSoftCache().remove(key);
	}

}
