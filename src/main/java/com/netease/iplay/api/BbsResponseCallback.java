/*
 * Parses a forum API response into BbsResponseEntity and routes it to either onError or the
 * subclass's onSuccess. Three cases end in onError: a missing body or variables block, a message
 * value without "suc", or any exception while parsing. Otherwise a non-empty formhash from the
 * response is stored in the shared ApiClient.formHash before onSuccess runs, so later requests use
 * the newest value.
 */
package com.netease.iplay.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.netease.iplay.common.LogCallback;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.MessageEntity;

public abstract class BbsResponseCallback extends LogCallback {
    private Gson gson = new Gson();

    @Override
    public void onLog(String json) {
        try {
            BbsResponseEntity rsp = gson.fromJson(json,
                    BbsResponseEntity.class);
            // A null entity or a body without a variables block gets the generic error text that
            // errorCode2Msg builds from null.
            if (rsp == null || rsp.getVariables() == null) {
                onError(
                        new HttpException(),
                        ApiResult.errorCode2Msg(null));
            } else {
                if (!isMessageOk(rsp.getMessage())) {
                    // 需要登录的消息在这里不做处理
                }
                // A message whose value lacks the substring "suc" counts as a failure, and its
                // messagestr is shown to the user; a null message or null value passes through.
                if (rsp.getMessage() != null
                        && rsp.getMessage().getMessageval() != null
                        && !rsp.getMessage().getMessageval()
                        .contains("suc")) {
                    onError(new HttpException(),
                            rsp.getMessage().getMessagestr());
                    // Returning here leaves formHash unchanged and skips onSuccess.
                    return;
                }
                // save new formHash;
                if (!TextUtils.isEmpty(rsp.getVariables().getFormhash())) {
                    ApiClient.formHash = rsp.getVariables().getFormhash();
                }
                onSuccess(rsp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes the same generic error as an empty response, including one
            // thrown by a subclass's onSuccess.
            onError(new HttpException(), ApiResult.errorCode2Msg(null));
        }
    }

    /**
     * Returns false when either messagestr or messageval contains "login" or the Chinese login
     * prompt. The two fields are checked independently, so either one alone can flip the result,
     * while a null message or empty fields leave it true.
     */
    private boolean isMessageOk(MessageEntity message) {
        boolean isOk = true;
        if (message == null) {
            // json接口不放回message字段，这里认为是成功的
        } else {
            String errorMessage = message.getMessagestr();
            String errorType = message.getMessageval();
            // 验证message字段
            if (TextUtils.isEmpty(errorMessage)) {
                // 消息为空, 认为是正确的
            } else if (errorMessage.contains("login")
                    || errorMessage.contains("先登录")) {
                isOk = false;
            }
            // 验证带有type参数的error字段
            if (TextUtils.isEmpty(errorType)) {
                // 消息为空, 认为是正确的
            } else if (errorType.contains("login")
                    || errorType.contains("先登录")) {
                isOk = false;
            }
        }

        return isOk;
    }

    public abstract void onSuccess(BbsResponseEntity rspObj);
}
