/*
 * Lazily created singleton that sends forum requests through the Requests constants. parseResponse
 * converts each result into a BbsResponseEntity and caches the latest non-empty formhash, both
 * here and in ApiClient.formHash. login returns the raw ApiResult, so it does not update the
 * formhash. Arguments are passed as alternating parameter names and values.
 */
package com.netease.iplay.bbs.api;

import android.text.TextUtils;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.bbs.BbsResponseEntity;

public class BbsApi {

    private static BbsApi instance;
    private String formhash;

    public static BbsApi getInstance() {
        if (instance == null) {
            instance = new BbsApi();
        }
        return instance;
    }

    private BbsResponseEntity parseResponse(ApiResult result) {
        BbsResponseEntity response = new BbsResponseEntity();
        // A missing result or info, or code 1001 or 1002, gives a new entity with code -1.
        // Otherwise the info object is cast to BbsResponseEntity and takes the result's code.
        if (result == null || result.info == null || result.code == 1002
                || result.code == 1001) {
            response.code = -1;
        } else {
            response = (BbsResponseEntity) result.info;
            response.code = result.code;
            // Only a non-empty formhash replaces the cached one, so a response without one keeps
            // the previous value.
            if (response.getVariables() != null && !TextUtils.isEmpty(response.getVariables().getFormhash())) {
                formhash = response.getVariables().getFormhash();
                ApiClient.formHash = formhash;
            }
        }
        return response;
    }

    public String getFormhash2() {
        return formhash;
    }

    /**
     * 从后台获取当前论坛的在线上人数
     */
    public BbsResponseEntity getOnlineUserNum() {
        return parseResponse(Requests.forums_onlineusernum.executeGet());
    }

    /**
     * 提交前进行检测一下相应权限
     *
     * @param fId 分区ID
     */
    public BbsResponseEntity checkPost(String fId) {
        return parseResponse(Requests.forums_checkpost.executeGet("fid", fId));
    }

    /**
     * 论坛登录
     *
     * @param token 登录token
     */
    public ApiResult login(String token, String userId) {
        return Requests.forums_login.executePost("token", token, "appid", userId);
    }

    /**
     * 获取帖子的详情内容(指定用户ID)
     *
     * @param tId    帖子ID
     * @param page   页数
     * @param userId 用户的ID
     */
    public BbsResponseEntity viewThread(String tId, int page, String userId) {
        // The page is passed here as an int, while getMessages passes it as a string.
        return parseResponse(Requests.forums_viewthread.executePost(
                "tid", tId, "authorid", userId, "page", page));
    }

    /**
     * 查询消息列表
     *
     * @param page 页数
     */
    public BbsResponseEntity getMessages(int page) {
        return parseResponse(Requests.forums_message.executeGet("page", "" + page));
    }
}
