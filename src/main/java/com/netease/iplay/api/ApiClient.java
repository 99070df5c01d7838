/*
 * Sends the app's HTTP requests to the update, card, news, search, comment-report and forum
 * endpoints, and hands each response body to a callback as text. Public methods build a URL and a
 * list of NameValuePair, then pass them to one of three private senders: executeGetWithParams,
 * executePostWithParams, or executeWithQueryAndBody, which puts some pairs in the query and others
 * in the body. Each sender turns the pairs into map entries and calls HttpUtils asynchronously.
 * When the request finishes, it posts either callback.onLog with the body or callback.onError
 * through MyApplication.runOnMainThread. Forum requests share the static formHash, which is added
 * when non-empty. Among the request methods, only updateUserInfo returns its result directly
 * instead of through a callback.
 */
package com.netease.iplay.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lidroid.xutils.exception.HttpException;
import com.netease.iplay.boon.entity.CodeEntity;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.boon.entity.MyCardEntity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.LogCallback;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.CompressEntity;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.entity.NewsDetailEntity;
import com.netease.iplay.entity.PushConfigEntity;
import com.netease.iplay.entity.RecordsEntity;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.retrofit.BasicNameValuePair;
import com.netease.iplay.retrofit.HttpUtils;
import com.netease.iplay.retrofit.NameValuePair;
import com.netease.iplay.util.TokenUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ApiClient {

    /**
     * Created on the first getInstance call and reused afterwards. The class keeps no per-instance
     * state; its only other field, formHash, is static too.
     */
    private static ApiClient instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * constructor is private, so this is the only way callers obtain one.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {

    }

    //////// 升级 ////////

    //获得升级列表
    public void getApkList(JsonResponseCallback<String> callback, boolean isGoogle) {
        // The list stays empty, so executeGetWithParams hands HttpUtils null instead of
        // parameters. isGoogle only chooses which of the two list endpoints is fetched.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isGoogle) {
            executeGetWithParams("https://update.example/pl/googlepalylist", params, callback);
        } else {
            executeGetWithParams("https://update.example/pl/apklist", params, callback);
        }
    }

    // 获取CDN节点
    public void getCdnRegion(final int appId, final int type, final int store, final JsonResponseCallback<CompressEntity> callback) {
        // The three ints become path segments in appId, type, store order, followed by a trailing
        // slash. For example, 3, 1, 0 makes the path end in android/3/1/0/.
        executeGet("http://news-api.example/news/cdnreg/android/" + appId + "/" + type + "/" + store + "/", callback);
    }

    // 获取卡列表
    public void getCardList(String page, final JsonResponseCallback<List<MyCardEntity>> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page));
        // is_welfare "0" asks for the ordinary card list. getWelfareCardList sends "1" to the same
        // endpoint, and that value is the only difference between the two methods.
        params.add(new BasicNameValuePair("is_welfare", "0"));
        executeGetWithParams("http://card-api.example/ka/api/app/user/card/list", params, callback);
    }

    // 获取福利已领取列表
    public void getWelfareCardList(String page, final JsonResponseCallback<List<MyCardEntity>> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("is_welfare", "1"));
        executeGetWithParams("http://card-api.example/ka/api/app/user/card/list", params, callback);
    }

    //批量校验卡密
    public void batchQueryCodes(ArrayList<String> value, final JsonResponseCallback<CodeEntity> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each code becomes its own exchange_code pair, so the key repeats once per code and keeps
        // the list's order. An empty list adds nothing, and the sender then passes no parameters
        // at all.
        for (int i = 0; i < value.size(); i++) {
            params.add(new BasicNameValuePair("exchange_code", value.get(i)));
        }
        executeGetWithParams("http://card-api.example/iwc/api/batch_w_key_query", params, callback);
    }

    // 受理卡密
    public void queryExchangeCode(String value, final JsonResponseCallback<ExchangeInfo> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("exchange_code", value));
        executeGetWithParams("http://card-api.example/iwc/api/w_key_query", params, callback);
    }

    // 兑换记录
    public void getExchangeRecords(String page, final JsonResponseCallback<RecordsEntity> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page));
        executeGetWithParams("http://card-api.example/iwc/api/exchange_record", params, callback);
    }

    public void postExpressSuccess(String exchangeCode, final JsonResponseCallback<String> callback) {
        // Unlike the card queries around it, this one goes out as a POST through
        // executePostWithParams.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("exchange_code", exchangeCode));
        executePostWithParams("http://card-api.example/iwc/api/express_succ", params, callback);
    }

    //完成积分任务
    public void completeCreditTask(String taskId, final JsonResponseCallback<TaskEntity> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("task_id", taskId));
        executeGetWithParams("http://card-api.example/ka/api/app/user/complete_credit_task", params, callback);

    }

    // 推送接口
    public void updatePushConfig(String value1, String value2, String value3, String value4, final JsonResponseCallback<PushConfigEntity> callback) {
        // The four strings map by position to the gift, news, forum and featured-content switches.
        // They are sent unchanged, so the caller must supply the exact text form the server
        // expects.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("is_gift_push_enabled", value1));
        params.add(new BasicNameValuePair("is_news_push_enabled", value2));
        params.add(new BasicNameValuePair("is_forum_push_enabled", value3));
        params.add(new BasicNameValuePair("is_featured_content_push_enabled", value4));
        executePostWithParams("http://card-api.example/ka/api/app/user/push_config", params, callback);
    }

    // 已登录用户信息更新，不做回调处理
    public ApiResult updateUserInfo(final String nickname, final String largeLogoUrl, final String middleLogoUrl, final String smallLogoUrl) {
        // Builds one flat list that alternates keys and values (key at an even index, its value
        // right after) for Requests.user_info.executePost. The ApiResult it produces is returned
        // to the caller, with no callback involved.
        List<String> nameValuePairs = new ArrayList<String>();
        nameValuePairs.add("nickname");
        nameValuePairs.add(nickname);
        // nickname is always sent, even when empty. Each logo URL is added only when it is
        // non-empty. For example, passing only a middle URL gives four elements: nickname, its
        // value, middle_logo_url, its value.
        if (!TextUtils.isEmpty(largeLogoUrl)) {
            nameValuePairs.add("large_logo_url");
            nameValuePairs.add(largeLogoUrl);
        }
        if (!TextUtils.isEmpty(middleLogoUrl)) {
            nameValuePairs.add("middle_logo_url");
            nameValuePairs.add(middleLogoUrl);
        }
        if (!TextUtils.isEmpty(smallLogoUrl)) {
            nameValuePairs.add("small_logo_url");
            nameValuePairs.add(smallLogoUrl);
        }

        ApiResult apiResult = Requests.user_info.executePost(nameValuePairs.toArray());
        return apiResult;
    }

    /////////////// 资讯开始 ///////////////
    public void batchSaveImgSets(String value, final JsonResponseCallback<String> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The whole batch travels as one pre-serialised string in the single data field.
        // batchSaveNews does the same for articles.
        params.add(new BasicNameValuePair("data", value));
        executePostWithParams("http://news-api.example/user/collectionPictureSet/batchSave", params, callback);
    }

    public void getImgSets(int pageIndex, int pageSize, final JsonResponseCallback<List<FavImgSetEntity>> callback) {
        // pageIndex and pageSize are formatted as decimal path segments; for example, 2 and 20
        // make the path end in page/2/20. getFavNews and getTopicOrderSources build their paths
        // the same way.
        executeGet(String.format("http://news-api.example/user/collectionPictureSet/list/page/%1$d/%2$d", pageIndex, pageSize), callback);
    }

    public void batchSaveNews(String data, final JsonResponseCallback<String> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", data));
        executePostWithParams("http://news-api.example/user/collectionArticle/batchSave", params, callback);
    }

    public void getFavNews(int pageIndex, int pageSize, final JsonResponseCallback<List<FavNewsEntity>> callback) {
        executeGet(String.format("http://news-api.example/user/collectionArticle/list/page/%1$d/%2$d", pageIndex, pageSize), callback);
    }

    /**
     * 清除未读消息总数
     */
    public void clearUnreadMsgCount(final JsonResponseCallback<String> callback) {
        // No parameters are built, so executePostWithParams receives null and calls
        // HttpUtils.postAsync with null entries.
        executePost("http://card-api.example/ka/api/app/user/clear_unread_msg_count", callback);
    }

    /**
     * 获取消息列表
     */
    public void getMessages(int page, final JsonResponseCallback<List<MessageEntity>> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The int page is converted to its decimal string, unlike the card list methods, which
        // take the page already as a String.
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        executeGetWithParams("http://card-api.example/ka/api/app/user/msg", params, callback);
    }

    public void sortTopicOrderSources(String sortJson, final JsonResponseCallback<String> callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The ordering is sent as one pre-built string in sortJson; this method does not validate
        // or reshape it.
        params.add(new BasicNameValuePair("sortJson", sortJson));
        executePostWithParams("http://news-api.example/user/collectionTopicOrderSource/sort", params, callback);
    }

    public void getTopicOrderSources(int pageIndex, int pageSize, final JsonResponseCallback<List<JingXuanEntity>> callback) {
        executeGet(String.format("http://news-api.example/user/collectionTopicOrderSource/list/page/%1$d/%2$d", pageIndex, pageSize), callback);
    }

    public void getCreditTasks(final JsonResponseCallback<TaskEntity> callback) {
        executeGet("http://card-api.example/ka/api/app/user/credit_task", callback);
    }

    public void getNewsDetail(String docId, final JsonResponseCallback<NewsDetailEntity> callback) {
        // Reads the default display's size on every call and sends it as width and height,
        // together with the fixed platform, decimal and tieVersion values.
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("width", width + ""));
        params.add(new BasicNameValuePair("height", height + ""));
        params.add(new BasicNameValuePair("decimal", "75"));
        params.add(new BasicNameValuePair("tieVersion", "v2"));

        // docId is inserted unchanged as the final path segment through the %1$s placeholder.
        executeGetWithParams(String.format("http://news-api.example/news/appDetail/%1$s", docId), params, callback);
    }

    public void searchNews(String s, String cha, String order, final JsonResponseCallback<List<NewsItemEntity>> callback) {
        // The three strings are joined into the path with slashes, in s, cha, order order, exactly
        // as given.
        executeGet("http://search.example/search/api3/" + s + "/" + cha + "/" + order, callback);
    }

    /**
     * 举报评论
     *
     * @param reportType 举报类别
     * @param commentId  评论id
     * @param newsItem   新闻实体，不能传null
     * @param callback   回调
     */
    public void reportComment(String reportType, String commentId, IndexNewsEntity newsItem, final JsonResponseCallback<?> callback) {
        String token = null;
        final String BOARD_ID = "game_bbs";
        // The same fields are built twice: once as request pairs and once in a map that is used
        // only to compute the token. A field added to one must also be added to the other if the
        // token is meant to cover it.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reportType", reportType));
        UserInfoEntity u = AppSettings.getUserInfo();
        params.add(new BasicNameValuePair("postId", commentId));
        params.add(new BasicNameValuePair("boardId", BOARD_ID));
        params.add(new BasicNameValuePair("threadId", newsItem.getDocid()));
        params.add(new BasicNameValuePair("title", newsItem.getTitle()));
        if (u != null) {
            params.add(new BasicNameValuePair("userID", u.getAccount()));
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reportType", reportType);
        map.put("postId", commentId);
        map.put("boardId", BOARD_ID);
        map.put("threadId", newsItem.getDocid());
        map.put("title", newsItem.getTitle());
        if (u != null) {
            map.put("userID", u.getAccount());
        }
        // jsoncallback is put with a null value so that the key is present when
        // TokenUtils.buildParamString runs. It is never added to the request pairs.
        map.put("jsoncallback", null);
        // The signing key is the digest of the account followed by "ReportAPI". If any step here
        // throws, including u being null when no user is stored, the stack trace is printed and
        // token stays null.
        try {
            String tmp = TokenUtils.buildParamString(map);
            token = TokenUtils.sign(tmp, TokenUtils.digest(u.getAccount() + "ReportAPI"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // token is always appended last, after the other fields, and it is added even when it is
        // null.
        params.add(new BasicNameValuePair("token", token));
        executePostWithParams("http://comment-api.example/reply/api/report.jsp", params, callback);
    }

    public void searchForumPosts(String word, int page, String fid, final BbsResponseCallback callback) {
        // Search goes out as a plain GET with no formhash. getMyNotes and getMyComments instead go
        // through sendForumPostWithHash.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("module", "search"));
        params.add(new BasicNameValuePair("searchsubmit", "yes"));
        params.add(new BasicNameValuePair("mobile", "no"));
        params.add(new BasicNameValuePair("srchtxt", word));
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("srchfid[]", fid));

        executeGetWithParams("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, callback);
    }

    public void getMyNotes(int page, final BbsResponseCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("module", "mynotelist"));
        params.add(new BasicNameValuePair("perpage", "20"));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // "post" here versus "pcomment" in getMyComments is the only difference between the two
        // methods; both ask for 20 entries per page.
        params.add(new BasicNameValuePair("type", "post"));
        sendForumPostWithHash("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, callback);
    }

    public void getMyComments(int page, final BbsResponseCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("module", "mynotelist"));
        params.add(new BasicNameValuePair("perpage", "20"));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("type", "pcomment"));
        sendForumPostWithHash("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, callback);
    }

    public void votePoll(String tid, String[] selectedIndex, final BbsResponseCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // module and tid go in the URL query. Each selected answer becomes a repeated
        // pollanswers[] body field, followed by pollsubmit, and sendForumRequest then appends
        // formhash to this same body list.
        params.add(new BasicNameValuePair("module", "pollvote"));
        params.add(new BasicNameValuePair("tid", tid));

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        StringBuilder sb = new StringBuilder();
        for (String index : selectedIndex) {
            postParams.add(new BasicNameValuePair("pollanswers[]", index));
        }
        postParams.add(new BasicNameValuePair("pollsubmit", "yes"));

        sendForumRequest("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, postParams, callback);
    }

    public void reportPost(String tid, String message, final BbsResponseCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("module", "report"));
        params.add(new BasicNameValuePair("reportsubmit", "yes"));
        params.add(new BasicNameValuePair("rtype", "post"));
        params.add(new BasicNameValuePair("rid", tid));
        params.add(new BasicNameValuePair("message", message));
        // Every field, including message, goes in the query. Because the body is null,
        // sendForumRequest creates a new body holding only formhash, or an empty one when formHash
        // is empty, in which case postAsync receives null.
        sendForumRequest("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, null, callback);
    }

    public void sendReply(String fid, String tid, String repquote, BbsResponseCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("module", "sendreply"));
        params.add(new BasicNameValuePair("fid", fid));
        params.add(new BasicNameValuePair("tid", tid));
        params.add(new BasicNameValuePair("repquote", repquote));
        // Sent as a GET without formhash, unlike votePoll and reportPost, which go through
        // sendForumRequest.
        executeGetWithParams("http://forum.example/api/mobile/index.php?version=163&charset=utf-8", params, callback);
    }

    public void getFormattedReply(String content, String replyUserId, String width, final JsonResponseCallback<String> callback) {
        // content, replyUserId and width are joined into the path with slashes, unchanged.
        executeGet("http://news-api.example/news/discuz/format/reply/android/" + content + "/" + replyUserId + "/" + width, callback);
    }

    /**
     * Static and publicly writable, so every caller shares one value. This class only reads it,
     * and forum requests leave out the formhash field for as long as it is empty.
     */
    public static String formHash = "";

    /**
     * Adds formhash to the body list rather than the query, then sends query and body together. A
     * non-null data list from the caller is modified in place.
     */
    private void sendForumRequest(String url, List<NameValuePair> params, List<NameValuePair> data, BbsResponseCallback callback) {
        if (data == null) {
            data = new ArrayList<NameValuePair>();
        }
        if (!TextUtils.isEmpty(formHash)) {
            data.add(new BasicNameValuePair("formhash", formHash));
        }
        executeWithQueryAndBody(url, params, data, callback);
    }

    /**
     * Always passes withHash = true; it is the only caller of sendForumPost.
     */
    private void sendForumPostWithHash(String url, List<NameValuePair> params, final BbsResponseCallback callback) {
        sendForumPost(url, params, true, callback);
    }

    /**
     * Sends a GET. formhash joins the query pairs, on the caller's own list, only when formHash is
     * non-empty and withHash is true.
     */
    private void sendForumPost(String url, List<NameValuePair> params, boolean withHash, final BbsResponseCallback callback) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        if (!TextUtils.isEmpty(formHash) && withHash) {
            params.add(new BasicNameValuePair("formhash", formHash));
        }
        executeGetWithParams(url, params, callback);
    }

    private <T> void executeGet(String url, final LogCallback callback) {
        // Passing null params has the same effect in executeGetWithParams as passing an empty
        // list.
        executeGetWithParams(url, null, callback);
    }

    private <T> void executeGetWithParams(String url, List<NameValuePair> params, final LogCallback callback) {
        // param stays null for a null or empty list, so HttpUtils.getAsync receives null rather
        // than an empty list. Otherwise each pair becomes a SimpleEntry in the same order, which
        // keeps repeated keys such as exchange_code.
        List<Map.Entry<String, String>> param = null;
        if (params != null && !params.isEmpty()) {
            param = new ArrayList<Map.Entry<String, String>>();
            for (NameValuePair p : params) {
                param.add(new AbstractMap.SimpleEntry<String, String>(p.getName(), p.getValue()));
            }
        }
        // Neither callback method below calls the LogCallback directly. Each outcome is wrapped in
        // a Runnable for MyApplication.runOnMainThread, and when callback is null nothing is
        // delivered.
        HttpUtils.getAsync(url, param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // errorCode2Msg(null) returns the unknownError string resource, so a
                            // transport failure reaches the caller as the original IOException
                            // plus that generic message.
                            String msg = ApiResult.errorCode2Msg(null);
                            callback.onError(e, msg);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        // The body is read here, before the Runnable is posted and before
                        // response.close() below, so the full string already exists when onLog
                        // runs later.
                        final String s = response.body().string();
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLog(s);
                            }
                        });
                    }
                } else {
                    // A non-2xx status does not read the body; the caller gets a new IOException
                    // with the generic message instead.
                    if (callback != null) {
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new IOException("UnExpected Code"), ApiResult.errorCode2Msg(null));
                            }
                        });
                    }
                }
                // The response is released on both the success and the non-2xx path once delivery
                // has been queued.
                response.close();
            }
        });
    }

    private void executePost(String url, final LogCallback callback) {
        executePostWithParams(url, null, callback);
    }

    private <T> void executePostWithParams(String url, List<NameValuePair> params, final LogCallback callback) {
        // Follows the same steps as executeGetWithParams but calls HttpUtils.postAsync. The one
        // other difference is that a non-2xx status is reported as an xUtils HttpException instead
        // of an IOException.
        List<Map.Entry<String, String>> param = null;
        if (params != null && !params.isEmpty()) {
            param = new ArrayList<Map.Entry<String, String>>();
            for (NameValuePair p : params) {
                param.add(new AbstractMap.SimpleEntry<String, String>(p.getName(), p.getValue()));
            }
        }
        HttpUtils.postAsync(url, param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, ApiResult.errorCode2Msg(null));
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        final String s = response.body().string();
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLog(s);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new HttpException("Unexpected code"), ApiResult.errorCode2Msg(null));
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    private <T> void executeWithQueryAndBody(String url, List<NameValuePair> queryParams, List<NameValuePair> bodyParams, final LogCallback callback) {
        List<Map.Entry<String, String>> param = null;
        if (queryParams != null && !queryParams.isEmpty()) {
            param = new ArrayList<Map.Entry<String, String>>();
            for (NameValuePair p : queryParams) {
                param.add(new AbstractMap.SimpleEntry<String, String>(p.getName(), p.getValue()));
            }
        }
        // Query pairs are merged into the URL by HttpUtils.appendParams. param is then reset so
        // that the same variable carries only the body pairs to postAsync.
        if (param != null) {
            url = HttpUtils.appendParams(url, param);
        }
        param = null;
        if (bodyParams != null && !bodyParams.isEmpty()) {
            param = new ArrayList<Map.Entry<String, String>>();
            for (NameValuePair p : bodyParams) {
                param.add(new AbstractMap.SimpleEntry<String, String>(p.getName(), p.getValue()));
            }
        }
        HttpUtils.postAsync(url, param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure is also reported here as a new HttpException, so the
                // callback receives that exception rather than the IOException from OkHttp.
                if (callback != null) {
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new HttpException("Unexpected code"), ApiResult.errorCode2Msg(null));
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        final String s = response.body().string();
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLog(s);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        MyApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new HttpException("Unexpected code"), ApiResult.errorCode2Msg(null));
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }
}
