package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;

/**
 * 登录API
 */
public interface LoginApi {
    /**
     * 获取ticket列表
     *
     * @return 返回请求的id
     */
    int getTickets();

    /**
     * 交换token
     *
     * @param request 用于拼装交换token请求的参数
     * @return 返回请求的id
     */
    int exchangeToken(String request);

    /**
     * URS登陆
     *
     * @param username 用户名
     * @param password 密码
     * @return 返回请求的id
     */
    int ursLogin(String username, String password);

    /**
     * 退出登陆
     *
     * @return 返回请求的id
     */
    int logout();

    /**
     * 添加接收请求结果的handler
     * @param handler 要添加的handler
     */
    void registerHandler(Handler handler);

    /**
     * 注销一个已经添加的handler
     * @param handler 要注销的handler
     */
    void unregisterHandler(Handler handler);

    /**
     * 获取平台上下文
     *
     * @return android上下文
     */
    Context getContext();
}
