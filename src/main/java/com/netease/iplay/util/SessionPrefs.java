/*
 * Stores the logged-out flag under the key LOGGED_OUT in the private preferences file named
 * session, written synchronously with commit.
 */
package com.netease.iplay.util;

import android.content.Context;

import com.netease.iplay.common.MyApplication;

/**
 * Login-session flags in their own preferences file.
 */
public class SessionPrefs {

	public static void setLoggedOut(boolean loggedOut) {
		MyApplication.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
				.putBoolean("LOGGED_OUT", loggedOut).commit();
	}
}
