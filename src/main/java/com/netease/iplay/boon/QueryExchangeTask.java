/*
 * Looks up an exchange code on the server and sends the user to the screen or message that fits
 * the answer. If no network is available, onPreExecute cancels the task and reports null to the
 * listener. runTask sends a GET with the code as "exchange_code". When the result code is 0 it
 * parses the info into an ExchangeInfo; otherwise it saves the code in errorCode and returns null.
 * onTaskResult reads errorCode to choose a toast or the login screen for a null result, or opens a
 * gift, exchanged or receive-info screen for a parsed one, then hands the result to the listener.
 */
package com.netease.iplay.boon;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.iplay.LoginActivity_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.NetworkUtils;

public class QueryExchangeTask extends BaseAsyncTask<String, Void, ExchangeInfo> {

    /**
     * Receives the query outcome, which is null when there is no network or the server rejects the
     * code and the parsed info otherwise.
     */
    public interface OnQueryFinishedListener {
        public void onQueryFinished(ExchangeInfo exchangeInfo);
    }

    private OnQueryFinishedListener listener;
    /**
     * Holds the server result code from a failed query; it stays 0 after a success and is read
     * only when the result is null.
     */
    private int errorCode = 0;

    public QueryExchangeTask(Context context) {
        super(context);
    }

    public void setListener(OnQueryFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // Without a connection the task is cancelled before any request and the listener hears
            // null at once, so a listener set after execute would miss this.
            cancel(true);
            if (listener != null) {
                listener.onQueryFinished(null);
            }
        }
    }

    @Override
    protected ExchangeInfo runTask(String... params) {
        // Only the first parameter is used, as the exchange code; executing with no parameters
        // throws here.
        String exchangeCode = params[0];
        ApiResult apiResult = Requests.query_exchange_info.executeGet("exchange_code", exchangeCode);
        ExchangeInfo ret;
        switch (apiResult.code) {
            case 0:
                ret = (ExchangeInfo) JsonUtil.toBean(apiResult.info,
                        ExchangeInfo.class);
                break;
            default:
                // Any nonzero code is kept for onTaskResult and the result becomes null.
                errorCode = apiResult.code;
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    protected void onTaskResult(ExchangeInfo exchangeInfo) {
        if (exchangeInfo == null) {
            // For a null result, codes 1001 and 1002 show the network-failure toast, -201 opens
            // the login screen, and any other code shows the unavailable-code message.
            if (errorCode == 1002 || errorCode == 1001) {
                Toaster.showNetworkFailToast(contextRef.get());
            }else if(errorCode == -201) {
                Intent loginIntent = new Intent(contextRef.get(),LoginActivity_.class);
                contextRef.get().startActivity(loginIntent);
            }else {
                Toaster.showNetworkFailTextToast(contextRef.get(),contextRef.get().getString(R.string.unavailableExchangeCode));
            }
        } else {
            int status = exchangeInfo.getStatus();

            if (!TextUtils.isEmpty(AppSettings.getUserInfo().getId())) {
                AppLog.info(AppSettings.getUserInfo().getId());
            }
            // If the code is already used and the logged-in user is the one who used it, the
            // gift-state screen opens with only the code; any other viewer gets the exchanged
            // screen with the whole info object.
            if (exchangeInfo.isExchanged()){
                if (AppSettings.isLoggedIn() && TextUtils.equals(AppSettings.getUserInfo().getId(), exchangeInfo.getExchange_user_id())){
                    Intent intent = new Intent(getContext(), GiftStateActivity_.class);
                    intent.putExtra("exchange_code", exchangeInfo.getExchange_code());
                    intent.putExtra("is_not_show_iknow", true);
                    getContext().startActivity(intent);
                }else {
                    Intent intent = new Intent(contextRef.get(), CodeExchangedActivity.class);
                    intent.putExtra("exchange_info", exchangeInfo);
                    contextRef.get().startActivity(intent);
                }

            }else {
                // For an unused code, status 1 opens the receive-info form, status 5 shows the
                // expired message, and any other status shows nothing.
                switch (status) {
                    case 1:
                        // 去领取
                        Intent intent = new Intent(contextRef.get(), ReceiveInfoActivity.class);
                        intent.putExtra("exchangeInfo",exchangeInfo);
                        contextRef.get().startActivity(intent);
                        break;
                    case 5:
                        // 已过期
                        Toaster.showNetworkFailTextToast(contextRef.get(),contextRef.get().getString(R.string.exchangeCodeExpired));
                        break;

                    default:
                        break;
                }
            }
        }
        // This runs after every branch above, so the listener sees the result after any screen or
        // toast has been started.
        if (listener != null) {
            listener.onQueryFinished(exchangeInfo);
        }
    }

}
