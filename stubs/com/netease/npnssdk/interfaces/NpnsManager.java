// Plain stand-in for the NPNS push SDK's NpnsManager (com.netease.npnssdk.interfaces): init()
// registers this device by giving it a token of its own, which getToken() returns; nothing is sent.
package com.netease.npnssdk.interfaces;

import java.util.UUID;

public class NpnsManager {

    private static String token;

    public static synchronized void init() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
    }

    public static synchronized String getToken() {
        return token;
    }
}
