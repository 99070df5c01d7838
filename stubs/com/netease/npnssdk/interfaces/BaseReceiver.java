// Stand-in for the NPNS push SDK's BaseReceiver (com.netease.npnssdk.interfaces), with its
// callbacks under their obfuscated names. A broadcast to the receiver is turned into one callback
// by its string extra "type":
//   "status"       -> a(context, boolean extra "status")                 connection state
//   "register"     -> c(context, int extra "errorCode", extra "token")    registration result
//   "notification" -> a(context, int extra "msgId", extra "payload")     a push notification
//   "message"      -> b(context, int extra "msgId", extra "payload")     a pass-through message
package com.netease.npnssdk.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("status".equals(type)) {
            a(context, intent.getBooleanExtra("status", false));
        } else if ("register".equals(type)) {
            c(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("token"));
        } else if ("notification".equals(type)) {
            a(context, intent.getIntExtra("msgId", 0), intent.getStringExtra("payload"));
        } else if ("message".equals(type)) {
            b(context, intent.getIntExtra("msgId", 0), intent.getStringExtra("payload"));
        }
    }

    protected abstract void a(Context context, boolean status);

    protected void c(Context context, int errorCode, String token) {
    }

    protected abstract void a(Context context, int msgId, String payload);

    protected abstract void b(Context context, int msgId, String payload);
}
