/*
 * Holds the single LoginApi instance for the process and seeds LoginConfig with the product and
 * key pair the first time. init builds the implementation from the application context and writes
 * those three settings only when no product is stored yet, so later calls with different values
 * change nothing. getInstance only returns whatever init created, and LoginConfig access fails
 * until init has run.
 */
package com.netease.loginapi;

import android.content.Context;

public class LoginManager {
    private static LoginApi instance = null;

    /**
     * 初始化
     *
     * @param context          上下文，内部使用其application context
     * @param product          产品标识
     * @param serverPublicKey  服务器公钥
     * @param clientPrivateKey 客户端私钥
     * @return LoginAPI的实例，context为null时返回null
     */
    public static LoginApi init(Context context, String product, String serverPublicKey, String clientPrivateKey) {
        if (context == null) {
            return null;
        }
        if (instance != null) {
            return instance;
        }
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginApiImpl(context.getApplicationContext());
            }

            if (LoginConfig.getProduct() == null) {
                LoginConfig.setProduct(product);
                LoginConfig.setServerPublicKey(serverPublicKey);
                LoginConfig.setClientPrivateKey(clientPrivateKey);
            }
            return instance;
        }
    }

    /**
     * 获取LoginAPI的实例，请先调用init()方法
     *
     * @return LoginAPI的实例<br>
     * 未调用init()方法直接调用该方法，会返回null
     */
    public static LoginApi getInstance() {
        return instance;
    }
}
