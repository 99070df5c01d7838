/*
 * Turns push payloads into system notifications. Each incoming payload has its body string
 * unwrapped into a JSON object. In a(Context, int, String) that body goes to PushMsgDialogActivity
 * when the app is not in the foreground and to dispatchMessage otherwise, while b always
 * dispatches. dispatchMessage reads the content and extra beans, drops every message between 22:00
 * and 05:59 device time, and routes by content type to one of five builders, each gated by login
 * or a per-category setting. Each builder fills title and text with fallbacks, picks the screen to
 * open, and posts the notification under an id from nextNotificationId.
 */
package com.netease.iplay.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.PushMsgDialogActivity;
import com.netease.iplay.R;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.entity.ExtraEntity;
import com.netease.iplay.entity.PushMessageEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.npnssdk.interfaces.BaseReceiver;
import com.netease.npnssdk.interfaces.b;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BaseReceiver {

    /**
     * Last id handed out; 0 means not yet seeded. Kept per receiver instance.
     */
    private int notificationId = 0;

    /**
     * Both arguments are ignored.
     */
    @Override
    protected void a(Context context, boolean status) {
    }

    @Override
    protected void c(Context context, int errorCode, String token) {
        super.c(context, errorCode, token);
        // On errorCode 0, and only when a stored user has a non-empty username, that username is
        // passed to b.a with a null second argument.
        if (errorCode == 0) {
                String msg = "register to NPNS server succeed! token=" + token;
                UserInfoEntity userInfo = AppSettings.getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getUsername())) {
                    b.a(userInfo.getUsername(), null);
                }
        }
    }

    @Override
    protected void a(Context context, int msgId, String payload) {
        Log.e("message", "push notification received! payload=" + payload);
        try {
            // Unwraps a body sent as a quoted JSON string. {"body":"{\"type\":1}"} becomes
            // {"body":{"type":1}} by dropping the quote before every { and after every }, then
            // every backslash, including any inside string values. Malformed JSON or a missing
            // body lands in the catch and the message is dropped.
            payload = payload.replace("\"{", "{");
            payload = payload.replace("}\"", "}");
            payload = payload.replaceAll("\\\\", "");
            JSONObject obj = new JSONObject(payload);
            JSONObject body = obj.getJSONObject("body");
            // In the background the body goes to the dialog activity as a string, so this path
            // does not run the quiet-hours and settings checks of dispatchMessage.
            if (!MyApplication.isForeground()) {
                PushMsgDialogActivity.start(context, body.toString());
            } else {
                dispatchMessage(context, body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void b(Context context, int msgId, String payload) {
        String msg = "user defined message received! msgId=" + msgId + " payload=" + payload;
        try {
            // Same unwrapping as above. Here the body is always dispatched, whatever the foreground
            // state.
            payload = payload.replace("\"{", "{");
            payload = payload.replace("}\"", "}");
            payload = payload.replaceAll("\\\\", "");
            JSONObject obj = new JSONObject(payload);
            JSONObject body = obj.getJSONObject("body");
            if (body != null) {
                dispatchMessage(context, body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void dispatchMessage(Context context, JSONObject json) {
        //获取content
        PushMessageEntity pushEntity = JsonUtil.getBean(json, "content", PushMessageEntity.class);
        //获取extra
        ExtraEntity extraEntity = JsonUtil.getBean(json, "extra", ExtraEntity.class);
        // A missing content bean ends the dispatch; a missing extra bean is passed on as null and
        // checked by the builders that read it.
        if (pushEntity != null) {
            // The hour is the first two characters of HH:mm:ss in device time. 23:05:10 gives 23
            // and 05:40:00 gives 5, so both are dropped, while 06:00:00 gives 6 and passes. The
            // check comes before the type switch, so it covers every type.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String date = sdf.format(new Date()).substring(0, 2);
            if (Integer.parseInt(date) >= 22 || Integer.parseInt(date) < 6) {
                return;
            }
            // Type 2 needs only the news setting and type 5 only login, while types 1, 3 and 4
            // need login plus their own setting. Any other type is ignored.
            switch (pushEntity.getType()) {
                case 1://卡包通知
                    if (AppSettings.isLoggedIn() && AppSettings.isPushPackageMessageEnabled()) {
                        showCardNotification(context, pushEntity);
                    }
                    break;
                case 2://新闻推送通知
                    if (AppSettings.isPushNewsMessageEnabled()) {
                        showSubtypeNotification(context, pushEntity);
                    }
                    break;
                case 3://专题通知
                    if (AppSettings.isLoggedIn() && AppSettings.isPushForumMessageEnabled()) {
                        showForumNotification(context, pushEntity, extraEntity);
                    }
                    break;
                case 4://第三方活动通知
                    if (AppSettings.isLoggedIn()) {
                        if (AppSettings.isPushJingxuanMessageEnabled()) {
                            showNewsNotification(context, pushEntity, extraEntity);
                        }
                    }
                    break;
                case 5://兑换通知
                    if (AppSettings.isLoggedIn()) {
                        showSimpleNotification(context, pushEntity);
                    }
            }
        }
    }

    /**
     * 弹出兑换通知
     */
    private void showSimpleNotification(Context context, PushMessageEntity msg) {
        // Exchange notices always open the exchange record screen; only title and text come from
        // the message.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        // A blank title falls back to a fixed title and blank text to a single space, the same
        // fallbacks every builder below uses.
        if (!HtmlUtil.isBlank(msg.getTitle())) {
            builder.setContentTitle(msg.getTitle());
        } else {
            builder.setContentTitle("爱玩");
        }
        if (!HtmlUtil.isBlank(msg.getText())) {

            builder.setContentText(msg.getText());
        } else {
            builder.setContentText(" ");
        }
        Intent intent = new Intent();
        intent.setClass(context, MyBoonExchangeRecordActivity_.class);
        int notifyId = nextNotificationId();
        // The request code is the notification id, so each notification gets its own PendingIntent
        // and FLAG_CANCEL_CURRENT only replaces one with the same code.
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.icon60x60);
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
    }



    /**
     * 弹出通知栏专题通知
     */
    private void showForumNotification(Context context, PushMessageEntity pushEntity, ExtraEntity extraEntity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        if (!HtmlUtil.isBlank(pushEntity.getTitle())) {
            builder.setContentTitle(pushEntity.getTitle());
        } else {
            builder.setContentTitle("爱玩");
        }
        if (!HtmlUtil.isBlank(pushEntity.getText())) {
            builder.setContentText(pushEntity.getText());
        } else {
            builder.setContentText(" ");
        }
        Intent intent = new Intent();
        // A forum notice needs a non-blank tid in extra; without it the method returns and nothing
        // is shown. The pid is passed as given, blank or not.
        if (extraEntity != null && !HtmlUtil.isBlank(extraEntity.getTid())) {
            ForumThreadEntity forumThreadEntity = new ForumThreadEntity();
            forumThreadEntity.setTid(extraEntity.getTid());
            intent.setClass(context, ForumThreadDetailActivity.class);
            intent.putExtra("thread", forumThreadEntity);
            intent.putExtra("src", true);
            intent.putExtra("thread_pid", extraEntity.getPid());
        } else {
            return;
        }
        int notifyId = nextNotificationId();
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.icon60x60);
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
    }

    /**
     * 弹出通知栏第三方活动通知
     */
    private void showNewsNotification(Context context, PushMessageEntity pushEntity, ExtraEntity extraEntity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        if (!HtmlUtil.isBlank(pushEntity.getTitle())) {
            builder.setContentTitle(pushEntity.getTitle());
        } else {
            builder.setContentTitle("爱玩");
        }
        if (!HtmlUtil.isBlank(pushEntity.getText())) {
            builder.setContentText(pushEntity.getText());
        } else {
            builder.setContentText(" ");
        }
        Intent intent = new Intent();
        // Subtype 1 needs a non-blank docId in extra or nothing is shown, and subtype 2 opens the
        // index tab screen with action 2. Any other subtype still posts the notification, with an
        // intent that names no target.
        switch (pushEntity.getSubtype()) {
            case 1://第三方活动
                if (extraEntity != null && !HtmlUtil.isBlank(extraEntity.getDocId())) {
                    intent.setClass(context, NewsDetailActivity_.class);
                    intent.putExtra("DOC_ID", extraEntity.getDocId());
                } else {
                    return;
                }
                break;
            case 2://精选活动置顶
                intent = new Intent(context, IndexTabActivity_.class);
                intent.setAction("2");
                break;
        }
        int notifyId = nextNotificationId();
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.icon60x60);
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
    }


    /**
     * 弹出通知栏新闻推送通知(包括普通新闻文章或帖子链接等)
     */
    @SuppressLint("NewApi")
    private void showSubtypeNotification(Context context, PushMessageEntity msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        if (!HtmlUtil.isBlank(msg.getTitle())) {
            builder.setContentTitle(msg.getTitle());
        } else {
            builder.setContentTitle("爱玩");
        }
        if (!HtmlUtil.isBlank(msg.getText())) {
            builder.setContentText(msg.getText());
        } else {
            builder.setContentText(" ");
        }
        Intent intent = new Intent();
        // Each subtype needs its own field, or the method returns without notifying. 1 opens card
        // detail by id, 2 news detail by id, 3 the url through ACTION_VIEW, and 4 the forum thread
        // by tid. Other subtypes post with an intent that names no target.
        switch (msg.getSubtype()) {
            case 1:
                if (!HtmlUtil.isBlank(msg.getId())) {
                    intent.setClass(context, CardDetailActivity2_.class);
                    intent.putExtra("TERM_ID", msg.getId());
                } else {
                    return;
                }
                break;
            case 2:
                if (!HtmlUtil.isBlank(msg.getId())) {
                    intent.setClass(context, NewsDetailActivity_.class);
                    intent.putExtra("DOC_ID", msg.getId());
                } else {
                    return;
                }
                break;
            case 3:
                if (!HtmlUtil.isBlank(msg.getUrl())) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(msg.getUrl()));
                } else {
                    return;
                }
                break;
            case 4:
                if (!HtmlUtil.isBlank(msg.getTid())) {
                    ForumThreadEntity threadEntity = new ForumThreadEntity();
                    threadEntity.setTid(msg.getTid());
                    intent.setClass(context, ForumThreadDetailActivity.class);
                    intent.putExtra("thread", threadEntity);
                    intent.putExtra("src", true);
                } else {
                    return;
                }
                break;
        }
        int notifyId = nextNotificationId();
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.icon60x60);
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
    }


    /**
     * 弹出通知栏卡包相关通知（领取卡包、使用卡包）
     */
    @SuppressLint("NewApi")
    private void showCardNotification(Context context, PushMessageEntity msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        if (!HtmlUtil.isBlank(msg.getTitle())) {
            builder.setContentTitle(msg.getTitle());
        } else {
            builder.setContentTitle("爱玩");
        }
        if (!HtmlUtil.isBlank(msg.getText())) {
            builder.setContentText(msg.getText());
        } else {
            builder.setContentText(" ");
        }
        Intent intent = new Intent();
        // Subtypes 1 and 5 open the card screen, 5 with is_boon set. Every other subtype needs a
        // non-blank id for card detail, or nothing is shown.
        switch (msg.getSubtype()) {
            case 1:
                intent.setClass(context, CardActivity_.class);
                break;
            case 5:
                intent.setClass(context, CardActivity_.class);
                intent.putExtra("is_boon", true);
                break;
            default:
                if (!HtmlUtil.isBlank(msg.getId())) {
                    intent.setClass(context, CardDetailActivity2_.class);
                    intent.putExtra("TERM_ID", msg.getId());
                } else {
                    return;
                }
                break;
        }
        int notifyId = nextNotificationId();
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.icon60x60);
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
    }

    /**
     * Seeds once from the current time cut to an int, then adds 1 per call: a seed of 1000 gives
     * 1001, then 1002. Seeding from the clock keeps each new receiver instance from starting at
     * the same id. Past Integer.MAX_VALUE the id wraps to a negative value.
     */
    private int nextNotificationId() {
        if (notificationId == 0) {
            notificationId = (int) System.currentTimeMillis();
        }
        notificationId = notificationId + 1;
        return notificationId;
    }


}
