/*
 * Holds a numeric result code with optional attached info and turns codes into user-facing
 * messages. The static factories notNetWork, error, success and info each return a new instance
 * with its code set. getMsg and errorCode2Msg both resolve the text through parseMsg.
 * errorCode2Msg(null) falls back to a string resource, and that null form is how every error path
 * in ApiClient gets its message.
 */
package com.netease.iplay.api;

import com.netease.iplay.R;
import com.netease.iplay.common.MyApplication;

public class ApiResult {

    public static final int UNKNOWN_ERROR = -1;
    public static final int SUCCESS = 0;
    public static final int FORMAT_ERROR = -102;    //格式错误
    public static final int ARGS_ERROR = -103;      //参数错误
    public static final int ACCESS_DENIED = -104;   //此接口暂时停止访问
    public static final int TIMEOUT = -105;         //超时
    public static final int SERVER_BUSY = -106;     //服务器繁忙
    public static final int NOT_FOUND = -107;       //请求不存在或被屏蔽
    public static final int TOO_FREQUENT = -111;      //请求过于频繁
    public static final int EMULATOR = -112;      //模拟器无法使用
    public static final int LOGIN_FAIL = -200;
    public static final int NOT_LOGIN = -201;
    public static final int USER_REGISTERED = -202;
    public static final int USER_NOT_FOUND = -203;
    public static final int ILLEGAL_WORDS = -204;
    public static final int DUP_NICKNAME = -205;    // 用户昵称重复

    /**
     * These share their values with ARGS_ERROR and NOT_FOUND, so parseMsg returns those constants'
     * messages for them. A Java switch cannot list two case labels with the same value.
     */
    public static final int FORUM_ERROR_PARAM_ERROR = -103;
    public static final int FORUM_ERROR_NO_FAV = -107;

    public static final int NEWS_SUCCESS = 1;

    public static final int ACCUSATION_ERROR = -4;

    /**
     * The card codes, NEWS_SUCCESS, TOO_FREQUENT, EMULATOR and LOCAL_INFO_CARD_MAX have no case in
     * parseMsg, so they fall through to the default unknown-error text.
     */
    public static final int CARD_UNDEFINED_ERROR = 100;
    public static final int CARD_CODE_NOT＿ENOUGH = 102;
    public static final int CARD_KEY_NOT_ENOUGH = 103;
    public static final int CARD_CODE_NOT_ENOUGH_TO_GET_YOU_WANT = 112;
    public static final int CARD_ALREADY_GOTTEN = 113;

    public static final int UNDEFINED_ERROR = 700;

    public static final int LOCAL_ERROR_NETWORK = 1001;
    public static final int LOCAL_ERROR_EXCEPTION = 1002;
    public static final int LOCAL_ERROR_NO_CODE = 1003; //兑换页没有卡密

    public static final int LOCAL_INFO_CARD_MAX = 2001;

    /**
     * Every new instance starts at UNKNOWN_ERROR, so a result whose code is never set reads as an
     * unknown error.
     */
    public int code = UNKNOWN_ERROR;  //错误码
    public Object info;  //附带信息

    /**
     * Maps a code to fixed text. Only UNDEFINED_ERROR uses info: code 700 with info "x" yields
     * "x", and code 700 with null info yields null.
     */
    private static String parseMsg(int code, Object info) {
        String msg = null;

        switch (code) {
            case UNKNOWN_ERROR:
                msg = "未知错误";
                break;
            case SUCCESS:
                msg = "成功";
                break;
            case FORMAT_ERROR:
                msg = "格式错误";
                break;
            case ARGS_ERROR:
                msg = "参数错误";
                break;
            case ACCESS_DENIED:
                msg = "此接口暂时停止访问";
                break;
            case TIMEOUT:
                msg = "超时";
                break;
            case SERVER_BUSY:
                msg = "服务器繁忙";
                break;
            case NOT_FOUND:
                msg = "所访问的资源不存在或已过期";
                break;
            case LOGIN_FAIL:
                msg = "登录失败";
                break;
            case NOT_LOGIN:
                msg = "需要登录";
                break;
            case USER_REGISTERED:
                msg = "该用户已注册";
                break;
            case USER_NOT_FOUND:
                msg = "未找到该用户";
                break;
            case ILLEGAL_WORDS:
                msg = "请输入正确格式的昵称";
                break;
            case DUP_NICKNAME:
                msg = "昵称已被注册";
                break;
            case ACCUSATION_ERROR:
                msg = "跟帖不存在";
                break;
            case UNDEFINED_ERROR:
                if (info != null) {
                    msg = info.toString();
                }
                break;
            case LOCAL_ERROR_NETWORK:
                msg = "传送门已经关闭，请尝试连接网络";
                break;
            case LOCAL_ERROR_EXCEPTION:
                msg = "操作失败";
                break;
            // LOCAL_ERROR_NO_CODE shares the same text as LOCAL_ERROR_EXCEPTION.
            case LOCAL_ERROR_NO_CODE:
                msg = "操作失败";
                break;
            default:
                msg = "未知错误";
        }
        return msg;
    }

    /**
     * 无网络 直接静态化 无数据 无返回结果
     */
    public static ApiResult notNetWork(){
        ApiResult apiResult = new ApiResult();
        apiResult.code = ApiResult.LOCAL_ERROR_NETWORK;
        return apiResult;
    }

    /**
     * 操作失败 直接静态化 无数据 附带异常信息
     */
    public static ApiResult error(Throwable e){
        // The Throwable is kept in info, but parseMsg ignores info for LOCAL_ERROR_EXCEPTION, so
        // getMsg still returns the fixed operation-failed text.
        ApiResult apiResult = new ApiResult();
        apiResult.code = LOCAL_ERROR_EXCEPTION;
        apiResult.info = e;
        return apiResult;
    }

    /**
     * 操作成功 直接静态化 附带信息
     */
    public static ApiResult success(Object obj){
        ApiResult apiResult = new ApiResult();
        apiResult.code = SUCCESS;
        apiResult.info = obj;
        return apiResult;
    }

    /**
     * 直接指定错误值
     */
    public static ApiResult info(int code) {
        ApiResult apiResult = new ApiResult();
        apiResult.code = code;
        return apiResult;
    }

    public String getMsg() {
        return parseMsg(code, info);
    }

    /**
     * 解析错误信息
     */
    public static String errorCode2Msg(ApiResult result) {
        // A null result skips parseMsg entirely and reads R.string.unknownError from the
        // application instance instead.
        if (result != null) {
            return parseMsg(result.code, result.info);
        } else {
            return MyApplication.getInstance().getString(R.string.unknownError);
        }
    }
}
