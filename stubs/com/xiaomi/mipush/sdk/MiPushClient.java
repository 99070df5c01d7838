// Plain stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), as SettingPushActivity
// names it: setAcceptTime would set the daily hours in which pushes may arrive; nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
    }
}
