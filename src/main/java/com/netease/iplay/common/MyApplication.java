package com.netease.iplay.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.netease.iplay.base.ActivityLifecycleTracker;
import com.netease.loginapi.LoginManager;

public class MyApplication extends Application {
    /** Product key of the comment service; IndexTabActivity replaces it with the server's. */
    public static String appKey = "YOUR_PRODUCT_KEY";
    private static MyApplication instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoginManager.init(this, "YOUR_LOGIN_PRODUCT", "YOUR_LOGIN_SERVER_PUBLIC_KEY", "YOUR_LOGIN_CLIENT_PRIVATE_KEY");
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static boolean isForeground() {
        return !instance.lifecycleTracker.isInBackground();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
