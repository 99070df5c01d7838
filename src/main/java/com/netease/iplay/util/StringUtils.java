package com.netease.iplay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * How long ago a time in milliseconds was, in its largest whole unit, e.g. "5分钟"; the
	 * caller adds "前".
	 */
	public static String formatTimeAgo(long time) {
		long seconds = Math.max(System.currentTimeMillis() - time, 0) / 1000;
		if (seconds < 60) return seconds + "秒";
		if (seconds < 3600) return seconds / 60 + "分钟";
		if (seconds < 86400) return seconds / 3600 + "小时";
		if (seconds < 86400 * 30) return seconds / 86400 + "天";
		if (seconds < 86400 * 365) return seconds / (86400 * 30) + "个月";
		return seconds / (86400 * 365) + "年";
	}

	public static String formatTime(long time) {
		return formatTimeAgo(time);
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" time as e.g. "5分钟前"; text in another form is returned as it is.
	 */
	public static String formatTime(String time) {
		try {
			return formatTimeAgo(new SimpleDateFormat(TIME_PATTERN).parse(time).getTime()) + "前";
		} catch (ParseException e) {
			return time;
		}
	}

	public static String formatFriendlyTime(String time) {
		return formatTime(time);
	}

	/**
	 * Trimmed text; null gives "".
	 */
	public static String clean(String text) {
		return text == null ? "" : text.trim();
	}

	public static String getCurrentTimeString() {
		return new SimpleDateFormat(TIME_PATTERN).format(new Date());
	}
}
