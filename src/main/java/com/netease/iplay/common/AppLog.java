/*
 * Writes info and error lines to the Android log under the fixed tag iplay or a given tag.
 * String.valueOf turns a null message into the text "null".
 */
package com.netease.iplay.common;

import android.util.Log;

public class AppLog {
    private static final String TAG = "iplay";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
