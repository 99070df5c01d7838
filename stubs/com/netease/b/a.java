// Plain stand-in for an analytics tracker under the obfuscated name login.LoginTask and
// login.UserInfoUploadTask use (com.netease.b.a): b() is the tracker, b(event) keeps an event; it
// sends nothing.
package com.netease.b;

import java.util.ArrayList;
import java.util.List;

public class a {

    private static final a instance = new a();

    public final List<String> events = new ArrayList<String>();

    public static a b() {
        return instance;
    }

    public synchronized void b(String event) {
        events.add(event);
    }
}
