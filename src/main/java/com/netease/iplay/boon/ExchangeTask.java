/*
 * Submits an exchange request built from one ExchangeData and turns the reply into a screen, a
 * toast, or nothing. runTask stores the code, the info object, and any error code and info in
 * fields, and onTaskResult reads them to choose an outcome. On success it opens the gift state
 * screen. For status 0 or 2 it opens either that screen or CodeExchangedActivity. Finally it
 * reports one STATUS value to the optional listener.
 */
package com.netease.iplay.boon;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.boon.entity.ExchangeData;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeTask extends BaseAsyncTask<ExchangeData, Void, Boolean> {

    /**
     * Set from the request data in runTask. It may be updated with the reply's name and time
     * before being sent to CodeExchangedActivity.
     */
    private ExchangeInfo exchangeInfo;
    private String exchangeCode;
    /**
     * errorCode and errorInfo are only assigned on a non-zero result code.
     */
    private int errorCode;
    private Object errorInfo;
    private OnExchangeFinishedListener listener;

    public static interface OnExchangeFinishedListener {

        enum STATUS {
            EXCHANGE_SUCCESS, HAS_EXCHANGED, EXCHANGE_FAILED
        }

        public void onFinished(STATUS status);
    }

    public void setListener(OnExchangeFinishedListener listener) {
        this.listener = listener;
    }

    public ExchangeTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask(ExchangeData... args) {
        // Only the first argument is used; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        ExchangeData data = args[0];
        exchangeInfo = data.info;
        exchangeCode = data.code;
        // ExchangeData fields are posted under these keys: code as exchange_code, time as
        // receive_user, company as receive_address and order as receive_mobile.
        ApiResult result = Requests.boon_exchange.executePost(
                "exchange_code", data.code, "receive_user", data.time,
                "receive_address", data.company, "receive_mobile",
                data.order);
        // Result code 0 is success; any other code is kept for onTaskResult.
        switch (result.code) {
            case 0:
                return true;
            default:
                errorCode = result.code;
                errorInfo = result.info;
                return false;
        }
    }

    @Override
    protected void onTaskResult(Boolean success) {
        // Starts as EXCHANGE_FAILED. Branches that set nothing, such as status -1, status 5 or any
        // unlisted status, report it unchanged.
        OnExchangeFinishedListener.STATUS status = OnExchangeFinishedListener.STATUS.EXCHANGE_FAILED;
        if (success) {
            // On success the gift state screen gets the code that was just submitted.
            Intent intent = new Intent(contextRef.get(), GiftStateActivity_.class);
            intent.putExtra("exchange_code", exchangeCode);
            contextRef.get().startActivity(intent);
            status = OnExchangeFinishedListener.STATUS.EXCHANGE_SUCCESS;
        } else if (errorCode == 1002
                || errorCode == 1001) {
            // Error codes 1001 and 1002 only show the network failure toast.
            Toaster.showNetworkFailToast(contextRef.get());
            status = OnExchangeFinishedListener.STATUS.EXCHANGE_FAILED;
        } else {
            if (errorInfo != null) {
                // On any other error code, a non-null info must be a JSON object, or this cast
                // throws.
                JSONObject info = (JSONObject) errorInfo;
                try {
                    // A missing or non-integer status throws JSONException, which the catch below
                    // reports as EXCHANGE_FAILED.
                    int exchangeStatus = info.getInt("status");
                    // Example: status 2 with the logged-in user's id equal to the code's exchange
                    // user id opens the gift state screen without the acknowledge button. Status 2
                    // for anyone else opens CodeExchangedActivity instead. Both cases report
                    // HAS_EXCHANGED.
                    if (exchangeStatus == 0 || exchangeStatus == 2) {
                        if (AppSettings.isLoggedIn()
                                && TextUtils.equals(AppSettings.getUserInfo().getId(), exchangeInfo.getExchange_user_id())) {
                            // 已经是自己兑换的直接点击兑换码，不需要额外的信息
                            Intent intent = new Intent(getContext(), GiftStateActivity_.class);
                            intent.putExtra("exchange_code", exchangeInfo.getExchange_code());
                            intent.putExtra("is_not_show_iknow", true);
                            getContext().startActivity(intent);
                            status = OnExchangeFinishedListener.STATUS.HAS_EXCHANGED;
                        } else {
                            Intent intent = new Intent(contextRef.get(), CodeExchangedActivity.class);
                            String name = info.getString("exchange_user_name");
                            // The reply's name and time are copied into the same ExchangeInfo
                            // object, which then travels to CodeExchangedActivity as a
                            // serializable extra.
                            exchangeInfo.setExchange_user_name(name);
                            exchangeInfo.setExchange_time(info.getString("exchange_time"));
                            intent.putExtra("exchange_info", exchangeInfo);
                            contextRef.get().startActivity(intent);
                            status = OnExchangeFinishedListener.STATUS.HAS_EXCHANGED;
                        }
                    } else if (exchangeStatus == -1) {
                        // Status -1 shows the reply's msg text, and only when it is non-empty.
                        String message = info.getString("msg");
                        if (!TextUtils.isEmpty(message)) {
                            Toaster.showNetworkFailTextToast(contextRef.get(), message);
                        }
                    } else if (exchangeStatus == 5) {
                        // Status 5 shows the expired-code message from resources.
                        Toaster.showNetworkFailTextToast(contextRef.get(), contextRef.get()
                                .getString(R.string.exchangeCodeExpired));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = OnExchangeFinishedListener.STATUS.EXCHANGE_FAILED;
                }
            } else {
                status = OnExchangeFinishedListener.STATUS.EXCHANGE_FAILED;
            }
        }
        // The listener is optional and is called once with the final status, after any screen has
        // been started.
        if (listener != null) {
            listener.onFinished(status);
        }
    }
}
