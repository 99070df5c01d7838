/*
 * Static helpers that show the app's dialogs and open its share screen. The alert and confirm
 * prompts are built and shown in one call. The winning-info and post-tip dialogs are fragments
 * shown through the activity's support FragmentManager, and their inputs travel in a Bundle or
 * through setters. The share methods put extras into an Intent for ShareDialogActivity, and their
 * keys must match the ones that activity reads in onCreate. The loading dialog lives in one static
 * field, so hideLoading must come after a showLoading call.
 */
package com.netease.iplay.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.netease.iplay.MyTaskActivity_;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.entity.bbs.ThreadEntity;

public class DialogHelper {
    /**
     * This is one slot shared by every caller. A second showLoading overwrites the reference
     * before the first dialog is hidden, and after that hideLoading only dismisses the newest
     * dialog.
     */
    static LodingDialogImpl loadingDialog;

    public static void showGameManageTip(FragmentActivity activity) {
        new AlertDialogImpl.AlertBuilder(activity).setTitle("你可前往“我的游戏”进行管理")
                .setMessage("最多关注10个游戏")
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showPointsTaskTip(final FragmentActivity activity) {
        new ConfirmDialogImpl.ConfirmBuilder(activity).setMessage("积分不足  赚够再来")
                .setNegativeButton("取消", null)
                .setShowIcon(true)
                .setPositiveButton("查看积分任务", new ConfirmDialogImpl.ConfirmClickListener() {
                    @Override
                    public void onClick(ConfirmDialogImpl dialog) {
                        // The task screen is started first, and then the prompt is dismissed.
                        activity.startActivity(new Intent(activity, MyTaskActivity_.class));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void confirmReceipt(final FragmentActivity activity, final String goodsId, final ReceiveCallback callback) {
        new ConfirmDialogImpl.ConfirmBuilder(activity).setMessage("请在收到货品后，选择确认收货")
                .setNegativeButton("我未收货", null)
                .setShowIcon(false)
                .setPositiveButton("确认收货", new ConfirmDialogImpl.ConfirmClickListener() {
                    @Override
                    public void onClick(ConfirmDialogImpl dialog) {
                        // The goods id is passed on as the order id. The prompt closes at once and
                        // does not wait for the network request to finish.
                        receiveGoods(activity, goodsId, callback);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public interface ReceiveCallback {
        void onReceived();
    }

    /**
     * Posts the receipt for orderId. On success it shows a success toast and then calls
     * callback.onReceived(), so callback must not be null. On error it only shows errorInfo in a
     * network-failure toast, and the callback is not called.
     */
    public static void receiveGoods(final FragmentActivity activity, String orderId, final ReceiveCallback callback) {
        ApiClient.getInstance().postExpressSuccess(orderId, new JsonResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The response body in data is passed along, but showReceived does not use it.
                showReceived(data);
            }

            public void onError(Exception exception, String errorInfo) {
                Toaster.showNetworkFailTextToast(activity, errorInfo);
            }

            public void showReceived(String res) {
                Toaster.showSuccessDialogToast(activity, "收货成功！");
                callback.onReceived();
            }
        });
    }

    /**
     * These Bundle keys are the ones ViewWinningInfoDialog_.readArguments looks for.
     * item.getData() becomes the winning string, which the dialog later splits on spaces into a
     * card number and an optional password.
     */
    public static void showWinningInfo(final FragmentActivity activity, final TermDetailEntity item, ExchangeInfo exchangeInfo) {
        ViewWinningInfoDialog_ winningInfoDialogsrc = new ViewWinningInfoDialog_();
        Bundle bundle = new Bundle();
        bundle.putString("WINNING_DATA",item.getData()) ;
        bundle.putString("welfare_type",item.getCard_type());
        bundle.putBoolean("is_welfare",item.is_welfare());
        bundle.putSerializable("exchange_info",exchangeInfo);
        winningInfoDialogsrc.setArguments(bundle);
        winningInfoDialogsrc.show(activity.getSupportFragmentManager(),"winning_info");
    }

    public static void showLoading(FragmentActivity activity) {
        // Each call makes a new dialog and shows it with an empty tag.
        loadingDialog = new LodingDialogImpl();
        loadingDialog.show(activity.getSupportFragmentManager(),"");
    }

    public static void hideLoading() {
        loadingDialog.dismiss();
    }

    public static void showPostTip(FragmentActivity activity, View viewPos, final String tag,
                                   final String subjectId, final String fid, String replyDate, int postType, IndexNewsEntity data) {
        PostTipDialog_ dialog = new PostTipDialog_();
        // This path passes postType to setPostInfo. showItemPostTip differs by calling
        // setPostInfoAnchored with a reply count and using another fragment tag.
        dialog.setPostInfo(viewPos, tag, subjectId, fid, replyDate, postType);
        dialog.setNews(data);
        dialog.show(activity.getSupportFragmentManager(), "PostTip");
    }

    public static void showItemPostTip(FragmentActivity activity, View viewPos, final String tag, final String subjectId,
                                       final String fid, String replyDate, IndexNewsEntity data, int replyCount) {
        PostTipDialog_ dialog = new PostTipDialog_();
        dialog.setPostInfoAnchored(viewPos, tag, subjectId, fid, replyDate, replyCount);
        dialog.setNews(data);
        dialog.show(activity.getSupportFragmentManager(), "ItemPostTip");
    }

    public static void shareNews(FragmentActivity activity, IndexNewsEntity newsEntity) {
        // Each share method fills only the extras for its own kind of content. ShareDialogActivity
        // leaves the extras that are absent as null and skips those branches.
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("news", newsEntity);
        activity.startActivity(intent);
    }

    public static void shareCard(FragmentActivity activity, TermDetailEntity cardInfo, String shortUrl) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("CARD", cardInfo);
        intent.putExtra("SHORT_URL",shortUrl);
        activity.startActivity(intent);
    }

    public static void shareThread(FragmentActivity activity, ThreadEntity thread) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("thread", thread);
        activity.startActivity(intent);
    }

    public static void shareWeb(FragmentActivity activity, String url, String title, String desc, String imgUrl) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("WEBVIEW_TITLE", title);
        intent.putExtra("WEBVIEW_DESC", desc);
        intent.putExtra("WEBVIEW_IMG", imgUrl);
        activity.startActivity(intent);
    }

    /**
     * The result code comes back through onActivityResult. ShareDialogActivity sets RESULT_OK when
     * sharing succeeds, -2 when it fails and RESULT_CANCELED when the user cancels.
     */
    public static void shareWebForResult(FragmentActivity activity, String url, String title, String desc, String imgUrl, int requestCode) {
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("WEBVIEW_TITLE", title);
        intent.putExtra("WEBVIEW_DESC", desc);
        intent.putExtra("WEBVIEW_IMG", imgUrl);
        activity.startActivityForResult(intent, requestCode);
    }
}
