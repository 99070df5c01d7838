/*
 * Wraps Android SharedPreferences in static helpers that subclasses such as FavoriteStore use to
 * read and write single values. Each call resolves the preferences file again through
 * getPreferences. Each write commits synchronously and ignores the commit result.
 */
package com.netease.iplay.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefStore {
	/**
	 * When this is null or empty, the app's default preferences are used; a non-empty name selects
	 * a private file of that name. It is static, so setting it changes which file every later call
	 * uses.
	 */
	protected static String prefsName = null;
	public static void removeValue(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
	
	public static SharedPreferences getPreferences(Context context) {
		return TextUtils.isEmpty(prefsName) ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

    public static boolean getBoolean2(Context context, String key, boolean defValue) {

        return getPreferences(context).getBoolean(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {

        return getPreferences(context).getLong(key, defValue);
    }

    public static String getString2(Context context, String key, String defValue) {

        return getPreferences(context).getString(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putLong2(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString2(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

}
