// Stand-in for Xiaomi push's message receiver (com.xiaomi.mipush.sdk), on the push stand-in's
// BaseReceiver: a broadcast with the extra "type" "notification" is a tapped notification, whose
// "payload" (the message content) goes to the app's PushMessageDispatcher; the rest is ignored.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.netease.iplay.receiver.PushMessageDispatcher;
import com.netease.npnssdk.interfaces.BaseReceiver;

public class PushMessageReceiver extends BaseReceiver {

    @Override
    protected void a(Context context, boolean status) {
    }

    @Override
    protected void a(Context context, int msgId, String payload) {
        PushMessageDispatcher.dispatchPushMessage(context, payload);
    }

    @Override
    protected void b(Context context, int msgId, String payload) {
    }
}
