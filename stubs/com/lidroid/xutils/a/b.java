// Stands in for xUtils' LogUtils (com.lidroid.xutils), under the obfuscated name its callers use:
// writes to the Android log.
package com.lidroid.xutils.a;

import android.util.Log;

public class b {

    private static final String TAG = "xUtils";

    public static void a(String msg) {
        Log.e(TAG, msg);
    }

    public static void a(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }
}
