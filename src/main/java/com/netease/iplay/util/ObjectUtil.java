package com.netease.iplay.util;

public class ObjectUtil {

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static int hash(int seed, Object obj) {
		return seed * 37 + (obj != null ? obj.hashCode() : 0);
	}
}
