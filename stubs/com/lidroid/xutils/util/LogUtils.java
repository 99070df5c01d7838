// Stands in for xUtils' LogUtils (com.lidroid.xutils.util): writes to the Android log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
