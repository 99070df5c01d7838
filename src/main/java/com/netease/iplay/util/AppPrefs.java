/*
 * Static wrappers over the PrefStore helpers for a comma-joined list of read card ids, three int
 * counters and the new-message flag, plus dp and screen-width helpers. New-version state is read
 * from the DiskCache under newest_version_md5, not from preferences.
 */
package com.netease.iplay.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.iplay.store.PrefStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App-wide flags and counters in the default preferences, plus small screen helpers.
 */
public class AppPrefs extends PrefStore {

	public static void putBoolean(Context context, String key, boolean value) {
		putBoolean2(context, key, value);
	}

	/**
	 * Ids of the cards the user has opened, oldest first.
	 */
	public static List<String> getReadCardIds(Context context) {
		// TextUtils.split gives an empty array for an empty string, so a fresh install yields an
		// empty list; the ArrayList copy makes it growable for markRead.
		return new ArrayList<String>(Arrays.asList(TextUtils.split(getString2(context, "READ_CARD_IDS", ""), ",")));
	}

	public static void markRead(Context context, String id) {
		List<String> ids = getReadCardIds(context);
		// Known ids are skipped, so the stored list holds no duplicates: opening "7" again with
		// "3,7" stored leaves "3,7". Ids must not contain a comma, since reading splits on it.
		if (!ids.contains(id)) {
			ids.add(id);
			putString2(context, "READ_CARD_IDS", TextUtils.join(",", ids));
		}
	}

	public static void recordVisit(Context context, String id) {
		markRead(context, id);
	}

	/**
	 * True when the last update check stored the md5 of a newer version.
	 */
	public static boolean hasNewVersion(Context context) {
		return !TextUtils.isEmpty(DiskCache.getInstance(context).getAsString("newest_version_md5"));
	}

	public static boolean hasNewVersionFlag(Context context) {
		return hasNewVersion(context);
	}

	public static boolean hasNewMessage(Context context) {
		return getBoolean2(context, "HAS_NEW_MESSAGE", false);
	}

	public static int getVisitCount(Context context) {
		return getPreferences(context).getInt("VISIT_COUNT", 0);
	}

	public static void setVisitCount(Context context, int count) {
		// commit writes synchronously, so the count is stored when this returns; the two counter
		// setters below do the same.
		getPreferences(context).edit().putInt("VISIT_COUNT", count).commit();
	}

	public static int getHintShowCount(Context context) {
		return getPreferences(context).getInt("HINT_SHOW_COUNT", 0);
	}

	public static void setHintShowCount(Context context, int count) {
		getPreferences(context).edit().putInt("HINT_SHOW_COUNT", count).commit();
	}

	public static int getSortHintCount(Context context) {
		return getPreferences(context).getInt("SORT_HINT_COUNT", 0);
	}

	public static void setSortHintCount(Context context, int count) {
		getPreferences(context).edit().putInt("SORT_HINT_COUNT", count).commit();
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtil.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it cannot be parsed.
	 */
	public static long parseTime(String time) {
		try {
			// Parsed in the device's default time zone; DateFormat.parse reads from the start and
			// accepts trailing text after a matching prefix.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}
}
