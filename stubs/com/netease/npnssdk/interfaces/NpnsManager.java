// Plain stand-in for the NPNS push SDK's NpnsManager (com.netease.npnssdk.interfaces): init()
// registers this device by giving it a token of its own, which getToken() returns; the token is
// kept in the app's preferences, so it lasts across launches as the SDK's registration does.
// Nothing is sent.
package com.netease.npnssdk.interfaces;

import com.netease.iplay.common.AppSettings;

import java.util.UUID;

public class NpnsManager {

    private static final String TOKEN = "NPNS_TOKEN";

    public static synchronized void init() {
        if (getToken() == null) {
            AppSettings.getPreferences().edit().putString(TOKEN, UUID.randomUUID().toString()).commit();
        }
    }

    public static synchronized String getToken() {
        return AppSettings.getPreferences().getString(TOKEN, null);
    }
}
