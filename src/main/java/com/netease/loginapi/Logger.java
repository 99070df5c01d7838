/*
 * Static pass-throughs to android.util.Log with the caller's tag; getStackTrace and
 * getStackTraceString return the same text.
 */
package com.netease.loginapi;

import android.util.Log;

/**
 * Log output of the login package, written to android.util.Log.
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String getStackTrace(Throwable e) {
        return getStackTraceString(e);
    }
}
