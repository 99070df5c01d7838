/*
 * Static text helpers: turning camelCase names into underscore names, and formatting dates with a
 * default pattern.
 */
package com.netease.iplay.leaf.lib.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式转换工具类
 *
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public final class FormatUtil {

	/**
	 * 将驼峰字符转为下划线字符
	 * @param str 传入的字符串
	 * @return 下划线字符串
	 */
	public static String toUnderscore(String str) {
		StringBuffer s = new StringBuffer();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// Only ASCII 'A' to 'Z' are lowercased (adding 32); an underscore goes before each
				// one except at index 0, so "userName" becomes "user_name" and "URL" becomes
				// "u_r_l". A null input gives "".
				if (c >= 65 && c <= 90) {
					c = (char) (c + 32);
					if (i != 0) {
						s.append("_");
					}
				}
				s.append(c);
			}
		}
		return s.toString();
	}

	/**
	 * 日期格式化
	 * @param d 传入的日期
	 * @param pattern 格式pattern
	 * @return 格式化结果
	 */
	public static String formatDate(Date d, String pattern) {
		if (pattern == null || pattern.trim().equals("")) {
			// A null or blank pattern falls back to "yyyy-MM-dd"; a null date returns "".
			pattern = "yyyy-MM-dd";
		}
		return d != null ? new SimpleDateFormat(pattern).format(d) : "";
	}

}
