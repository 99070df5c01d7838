package com.netease.iplay.leaf.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppInfoUtils {

	/**
	 * The versionName of this app's package; "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}
}
