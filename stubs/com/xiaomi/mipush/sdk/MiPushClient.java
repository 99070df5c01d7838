// Plain stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk): getRegId gives the
// registration id, which stays null as this app never registers; setAlias would set an alias;
// setAcceptTime would set the daily hours in which pushes may arrive. Nothing is sent.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
    }
}
