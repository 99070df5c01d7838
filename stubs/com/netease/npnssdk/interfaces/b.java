// Plain stand-in for the NPNS push SDK's alias call (com.netease.npnssdk.interfaces), under its
// obfuscated name: a(alias, tag) would address this device's pushes to the alias; nothing is sent.
package com.netease.npnssdk.interfaces;

public class b {

    public static void a(String alias, String tag) {
    }
}
