package com.netease.iplay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.netease.iplay.EmptyActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.loginapi.LoginConfig;

/**
 * Network checks, and the login gate: a user who is not logged in is sent to the login flow,
 * which starts at EmptyActivity.
 */
public class NetworkUtils {

    /**
     * Told when a login flow starts and when EmptyActivity ends its loading.
     */
    public interface LoginListener {
        void onStart();

        void onFinish();
    }

    private static NetworkUtils instance;
    private final LoginListener loginListener;

    private NetworkUtils(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Null unless a login listener is waiting.
     */
    public static NetworkUtils getInstance() {
        return instance;
    }

    public static void setLoginListener(LoginListener listener) {
        instance = new NetworkUtils(listener);
    }

    public void dismissLoading() {
        instance = null;
        loginListener.onFinish();
    }

    public void cancelLoading() {
        dismissLoading();
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppSettings.isNetworkAvailable();
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return AppSettings.isWifiConnected(context);
    }

    /**
     * False, after a toast, when there is no connection.
     */
    public static boolean checkNetwork(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        Toaster.showNetworkFailToast(context);
        return false;
    }

    /**
     * True when logged in; otherwise starts the login flow and gives false.
     */
    public static boolean checkLogin(Context context) {
        if (AppSettings.isLoggedIn()) {
            return true;
        }
        startLogin(context);
        return false;
    }

    public static void startLogin(Context context) {
        if (instance != null) {
            instance.loginListener.onStart();
        }
        EmptyActivity.start(context);
    }

    /**
     * Logged in with the account service alone: its token is held.
     */
    public static boolean isIndiaLoggedIn(Context context) {
        return !TextUtils.isEmpty(LoginConfig.getToken());
    }
}
