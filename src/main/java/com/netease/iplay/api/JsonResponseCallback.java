/*
 * Decodes a JSON envelope into ApiResult, checks its code, and converts the loosely typed info
 * field into the type argument T that a concrete subclass declares. Codes 0 and 1 count as
 * success. Code -201 also triggers session-expiry handling before onError. A null info calls
 * onSuccess(null), so implementations must accept null.
 */
package com.netease.iplay.api;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.netease.iplay.common.LogCallback;
import com.netease.iplay.util.SessionUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonResponseCallback<T> extends LogCallback {
    private Gson gson = new Gson();

    @Override
    public void onLog(String json) {
        ApiResult result;
        try {
             result = gson.fromJson(json, ApiResult.class);
        } catch (Exception e) {
            onError(new HttpException(), ApiResult.errorCode2Msg(null));
            return;
        }

        if (result == null) {
            // result is null here, so errorCode2Msg receives null and yields its generic text.
            onError(new HttpException(), ApiResult.errorCode2Msg(result));
        } else if (result.code != 0 && result.code != 1) {
            if (result.code == -201) {
                SessionUtil.handleSessionExpired();
            }
            onError(new HttpException(), ApiResult.errorCode2Msg(result));

        } else if (result.info == null) {
            // 服务器返回"info":null时，info为null
            onSuccess(null);
        } else {
            // T is read from the generic superclass, so the callback must be an anonymous or named
            // subclass that fixes T, as in new JsonResponseCallback<List<X>>(){...}; a raw
            // subclass makes this cast fail.
            Type genType = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // 当result.info字段被定义成Object类型，不能进行gson的列表映射，这里先转成String
            try {
                com.lidroid.xutils.util.LogUtils.e(result.info.toString());
                // Gson first decodes info as generic maps and lists, so it is serialized back to
                // JSON and parsed again with the real type T.
                result.info = gson.fromJson(gson.toJson(result.info), genType);
            } catch (Exception e) {
                onError(new HttpException(), ApiResult.errorCode2Msg(null));
                return;
            }
            onSuccess((T) result.info);
        }
    }

    public abstract void onSuccess(T data);
}
