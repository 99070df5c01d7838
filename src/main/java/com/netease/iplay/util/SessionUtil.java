package com.netease.iplay.util;

import android.content.Context;
import android.content.Intent;

import com.netease.iplay.common.MyApplication;
import com.netease.iplay.store.FavoriteStore;

public class SessionUtil {

    /**
     * The server no longer knows the session: it is dropped, so the user counts as logged out, and
     * the logout broadcast goes out once.
     */
    public static void handleSessionExpired() {
        Context context = MyApplication.getInstance();
        if (FavoriteStore.getLoginSession(context) != null) {
            FavoriteStore.setLoginSession(context, null);
            context.sendBroadcast(new Intent("com.netease.iplay.EVENT_LOGOUT"));
        }
    }
}
