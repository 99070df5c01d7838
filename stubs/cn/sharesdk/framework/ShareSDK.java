// Plain stand-in for ShareSDK's entry class (cn.sharesdk.framework): needs no set-up and gives a
// Platform for each name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
