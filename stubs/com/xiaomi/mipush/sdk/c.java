// Plain stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk) under the obfuscated name
// its callers use: g(context) gives the registration id, which stays null as this app never
// registers; b(context, alias, category) would set an alias. Nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class c {

    public static String g(Context context) {
        return null;
    }

    public static void b(Context context, String alias, String category) {
    }
}
