/*
 * Lists remote endpoints as enum constants, each pairing a URL template with the converter that
 * turns the raw response body into an ApiResult. The execute methods fill placeholders such as
 * {docId} through HtmlUtils.replaceParams where needed. They then hand the URL, the constant's
 * converter and the arguments to RequestHelper.get or post. Constants built with only a URL use
 * JsonResultConverter, which reads a code and an info member, while the other converters keep the
 * whole parsed object or array as info. BbsResultConverter reuses the JSON path for parse and adds
 * its own parseFallback for forum replies.
 */
package com.netease.iplay.constants;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.MessageEntity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.HtmlUtils;
import com.netease.iplay.util.RequestHelper;
import com.netease.iplay.util.RequestHelper.ResultConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum Requests {
    // 启动
    splash("http://portal.example/initLogo/android_normal"),

    // 登陆
    login("http://cards.example/ka/api/app/user/mobile_urs_login"),
    // 注销
    logout("http://cards.example/ka/api/app/user/logout"),
    // 获取用户信息
    user_info("http://cards.example/ka/api/app/user/info"),

    // 卡牌
    card_list("http://cards.example/ka/api/app/card/list"),
    // 卡牌详情接口
    card_detail("http://cards.example/ka/api/app/card/detail"),
    // 查询兑换信息接口
    query_exchange_info("http://cards.example/iwc/api/w_key_query"),
    // 兑换接口
    boon_exchange("http://cards.example/iwc/api/exchange"),

    // 游戏
    // 游戏列表接口
    game_list("http://cards.example/ka/api/app/game/list"),
    // 默认关注游戏列表接口
    game_default_list("http://cards.example/ka/api/app/game/default_fav_list"),

    // 推荐卡牌接口
    recommend_card_list("http://cards.example/ka/api/app/card/recommend_card_list"),
    // 综合搜索接口
    search_card_game("http://cards.example/ka/api/app/search"),
    // 游戏单卡搜索接口
    search_card("http://cards.example/ka/api/app/card/search"),
    // 游戏搜索接口
    search_game("http://cards.example/ka/api/app/game/search"),
    // 评价接口
    rate_card("http://cards.example/ka/api/app/card/rate_card"),
    yaohao_winner_log("http://cards.example/ka/api/app/card/yaohao_winner_log"),

    // 用户
    // 获取用户任务状态接口
    credit_task("http://cards.example/ka/api/app/user/credit_task"),
    // 获取用户未读消息统计接口
    unread_msg_count("http://cards.example/ka/api/app/user/unread_msg_count"),
    // 清空用户未读消息统计接口
    clear_unread_msg_count("http://cards.example/ka/api/app/user/clear_unread_msg_count"),
    // 获取用户消息列表接口
    msg("http://cards.example/ka/api/app/user/msg"),
    // 获取用户论坛信息接口
    forum_info("http://cards.example/ka/api/app/user/forum_info"),
    // 获取用户卡牌列表接口
    user_card_list("http://cards.example/ka/api/app/user/card/list"),
    // 领号接口
    linghao("http://cards.example/ka/api/app/card/linghao"),
    // 领号接口（安全服）
    linghaoSecurity("http://cards.example/ka/api/app/card/linghao"),
    // 获取用户关注游戏列表接口
    user_fav_game("http://cards.example/ka/api/app/user/fav_game"),
    // 修改用户关注游戏
    user_follow_game("http://cards.example/ka/api/app/user/follow_game"),
    // 获取用户积分记录
    user_credit_log("http://cards.example/ka/api/app/user/credit_log"),

    // 获取关注游戏的卡列表
    follow_game_card_list("http://cards.example/ka/api/app/card/follow_game_card_list"),
    // 淘号接口
    taohao("http://cards.example/ka/api/app/card/taohao"),
    // 摇号接口
    yaohao("http://cards.example/ka/api/app/card/yaohao"),
    // 摇号接口（安全服）
    yaohaoSecurity("http://cards.example/ka/api/app/card/yaohao"),

    // 游戏详情接口
    game_detail("http://cards.example/ka/api/app/game/detail"),
    game_taohao("http://cards.example/ka/api/app/card/taohao"),

    card_ntes_list("http://cards.example/ka/api/app/card/ntes_list"),

    // 获取token接口
    policy_token("http://cards.example/ka/api/app/file_picker/token"),

    // 新闻
    // 专栏列表
    category("http://portal.example/news/topicOrderSource/list"),
    // 文章收藏
    collect_news("http://portal.example/user/collectionArticle/save"),
    // 文章取消
    collect_news_cancel("http://portal.example/user/collectionArticle/delete/{docid}"),
    // 文章查询
    collect_news_list("http://portal.example/user/collectionArticle/list/page/{startIndex}/{pageSize}"),
    // 文章批量收藏
    collect_news_batch("http://portal.example/user/collectionArticle/batchSave"),
    // 图集收藏
    collect_imgset("http://portal.example/user/collectionPictureSet/save"),
    // 图集取消
    collect_imgset_cancel("http://portal.example/user/collectionPictureSet/delete/{picSetId}"),
    // 图集查询
    collect_imgset_list("http://portal.example/user/collectionPictureSet/list/page/{startIndex}/{pageSize}"),
    collect_imgset_setsave("http://portal.example/user/collectionPictureSet/save"),
    // topicid与sourcetype, docid 对应关系
    docIdToTopicId("http://portal.example/news/topicOrderSource/docIdToTopicId/{docId}"),
    // 专栏/话题收藏
    get_collect_cate("http://portal.example/user/collectionTopicOrderSource/list/page/{startIndex}/{pageSize}"),
    // 添加收藏
    collect_cate("http://portal.example/user/collectionTopicOrderSource/save"),
    // 取消收藏
    cancel_coll_cate("http://portal.example/user/collectionTopicOrderSource/delete/{sourceType}/{topicId}"),
    // 是否已经收藏该专栏/话题
    get_coll_state("http://portal.example/user/collectionTopicOrderSource/item/{topicId}"),
    // 专栏话题排序
    sort_coll_cate("http://portal.example/user/collectionTopicOrderSource/sort"),
    // 专栏话题批量添加收藏
    collect_cate_batch("http://portal.example/user/collectionTopicOrderSource/batchSave"),

    // 新闻列表
    get_cate_article_list("http://news.example/nc/article/list/{tid}/{start}-{length}.html", JsonObjectConverter.getInstance()),
    // 文章详情
    get_article_body("http://news.example/nc/article/${docid}/full.html"),

    user_complete_credit_task("http://cards.example/ka/api/app/user/complete_credit_task"),
    article_list("http://news.example/nc/article/list/"),
    getUpDateTopic("http://portal.example/news/articleUpdate/{tidDidArr}"),

    // bbs相关接口

    forums("http://forum.example/plugin.php?id=forums_api:api", BbsResultConverter.getInstance()),
    /**
     * The only https endpoint here; like the other forum constants it uses BbsResultConverter,
     * whose parse behaves as the default JSON converter.
     */
    forums_login("https://forum.example/plugin.php?id=urs_token&return_auth_info=1", BbsResultConverter.getInstance()),
    forums_favorite("http://forum.example/plugin.php?id=favorite_api:api", BbsResultConverter.getInstance()),

    forums_forumindex("http://forum.example/api/mobile/index.php?module=forumindex&version=163&charset=utf-8", BbsResultConverter.getInstance()),
    forums_onlineusernum("http://forum.example/api/mobile/index.php?version=163&module=onlineusernum", BbsResultConverter.getInstance()),
    forums_myfavforum("http://forum.example/api/mobile/index.php?version=4&module=myfavforum&charset=utf-8", BbsResultConverter.getInstance()),

    // 论坛板块
    forums_forumdisplay("http://forum.example/api/mobile/index.php?version=163&module=forumdisplay&tpp=15&charset=utf-8", BbsResultConverter.getInstance()),
    /**
     * Placeholders such as {id} are filled by replaceParams only in the ReplaceParams, array-pair
     * and map execute methods; executeGet(Object...) and executePost(Object...) send the template
     * unchanged.
     */
    forums_favforum("http://forum.example/api/mobile/index.php?version=4&module=favforum&charset=utf-8&id={id}", BbsResultConverter.getInstance()),
    forums_favforum_delete("http://forum.example/api/mobile/index.php?version=163&module=favforum&deletesubmit=yes&op=delete&favid={favid}", BbsResultConverter.getInstance()),

    forums_newthread("http://forum.example/api/mobile/index.php?version=163&module=newthread&topicsubmit=yes&charset=utf-8", BbsResultConverter.getInstance()),

    // 收藏帖子
    forums_favthread("http://forum.example/api/mobile/index.php?version=163&module=favthread&charset=utf-8&formhash=5ad28122&id={id}", BbsResultConverter.getInstance()),
    /**
     * The formhash value is fixed in the template, while {favid} is substituted per call.
     */
    forums_favthread_delete("http://forum.example/api/mobile/index.php?version=163&module=favthread&op=delete&deletesubmit=yes&formhash=5ad28122&favid={favid}", BbsResultConverter.getInstance()),

    /**
     * Both rid and message are placeholders, so the report text is substituted into the URL itself
     * by replaceParams.
     */
    forums_report("http://forum.example/api/mobile/index.php?version=163&module=report&reportsubmit=yes&rtype=post&charset=utf-8&rid={rid}&message={message}&formhash=5ad28122", BbsResultConverter.getInstance()),

    // 上传图片
    forums_upload("http://forum.example/api/mobile/index.php?version=163&module=forumupload&version=163&charset=utf-8&type=image", BbsResultConverter.getInstance()),

    forums_checkpost("http://forum.example/api/mobile/index.php?version=163&module=newthread&submodule=checkpost", BbsResultConverter.getInstance()),

    // 发帖（回复）
    forums_sendreply("http://forum.example/api/mobile/index.php?version=163&module=sendreply&replysubmit=yes&version=163&charset=utf-8", BbsResultConverter.getInstance()),

    // 查看帖子

    forums_viewthread("http://forum.example/api/mobile/index.php?module=viewthread&version=163&ppp=15&charset=utf-8", BbsResultConverter.getInstance()),
    // 批量收藏
    forums_batch_fav("http://forum.example/api/mobile/index.php?version=163&charset=utf-8&module=batch_fav", BbsResultConverter.getInstance()),
    forums_message("http://forum.example/api/mobile/index.php?version=163&module=mypm&page=1&charset=utf-8", BbsResultConverter.getInstance()),

    // 论坛跳转落地页
    forums_viewthread_1("http://portal.example/news/discuz/format/net_img/{platform}/{tid}/{wifi}/{page}", BbsResultConverter.getInstance()),

    // 获取专栏排序分类列表
    news_topic_category_list("http://portal.example/news/topicCategory/list", JsonArrayConverter.getInstance()),
    // 获取组图列表
    news_photoset_get_photo_list_by_setid("http://portal.example/news/photoset/getPhotoListBySetid/{setid}", JsonArrayConverter.getInstance()),
    // 获取文章详情
    news_detail("http://news.example/nc/article/{docId}/full.html", JsonObjectConverter.getInstance()),
    // 获取游戏新闻列表
    news_geme_news_list("http://portal.example/news/{gameName}/{page}/{size}", JsonArrayConverter.getInstance()),
    // 获取新闻列表
    news_list("http://news.example/nc/article/list/{topicId}/{start}-{size}.html", JsonObjectConverter.getInstance()),

    // 热门评论
    comment_hot_game_bbs("http://portal.example/news/v2/hottie/{docId}/0/10/11/1/1?format=true", JsonObjectConverter.getInstance()),
    /**
     * Same template as comment_hot_game_bbs; the two differ only in constant name.
     */
    comment_hot_game_bbs_bigpic("http://portal.example/news/v2/hottie/{docId}/0/10/11/1/1?format=true", JsonObjectConverter.getInstance()),
    /**
     * Same hot-comment path with different fixed numeric segments; only {docId} varies per call.
     */
    comment_hot_game_bbs5("http://portal.example/news/v2/hottie/{docId}/0/5/6/1/1?format=true", JsonObjectConverter.getInstance()),
    // 评论列表
    comment_list("http://portal.example/news/v2/newtie/{docId}/{start}/20/6/2/2?format=true", JsonObjectConverter.getInstance()),
    comment_list_bigpic("http://portal.example//news/v2/newtie/{docId}/{start}/20/6/2/2?format=true", JsonObjectConverter.getInstance()),
    comment_ding("http://replies.example/reply/{commentId}", JsonObjectConverter.getInstance()),

    comment_userexp("http://replies.example/api/json/newsapp/userexp/{account}", JsonObjectConverter.getInstance()),
    comment_insert_new("http://replies.example/api/jsonp/post/new/insert",JsonObjectConverter.getInstance()),
    comment_insert("http://replies.example/api/v1/products/{productKey}/threads/{docId}/app/comments", JsonObjectConverter.getInstance()),
    comment_zan("http://replies.example/reply/upvote/game_bbs/{postid}", JsonObjectConverter.getInstance()),
    //评论加载
    comment_load("http://replies.example/api/json/post/load/game_bbs/{docId}_{p}", JsonObjectConverter.getInstance()),
    //评论的举报
    comment_report("http://replies.example/reply/api/report.jsp", JsonObjectConverter.getInstance()),

    others("");

    /**
     * Chosen per constant in the constructor and passed to every RequestHelper call, it decides
     * how the response body becomes an ApiResult.
     */
    private RequestHelper.ResultConverter resultConver;
    private String url;

    /**
     * Every constant declared with only a URL gets the shared JsonResultConverter.
     */
    Requests(String url) {
        this.url = url;
        // The converters live in nested classes with their own static initializers, so getInstance
        // already returns a built instance while the enum constants are being created.
        this.resultConver = JsonResultConverter.getInstance();
    }

    /**
     * Used by constants whose bodies are a bare JSON object or array, or come from the forum, each
     * passing a shared singleton converter.
     */
    Requests(String url, RequestHelper.ResultConverter resultConverter) {
        this.url = url;
        this.resultConver = resultConverter;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Flattens each map into a key, value, key, value list in the map's iteration order; for
     * example path {docId: "42"} becomes ["docId", "42"], which replaceParams applies to the
     * template. A null or empty map skips its step, leaving the template as is or passing null as
     * the query arguments. Unlike most execute methods, it passes true as RequestHelper's third
     * argument.
     */
    public ApiResult executeGet( Map<String, String> pathParams, Map<String, String>queryParams) {
        List<Object> list = null;
        if (pathParams != null && pathParams.size() != 0) {
            list = new ArrayList<Object>();

            for (Map.Entry<String, String> entry : pathParams.entrySet()) {
                list.add(entry.getKey());
                list.add(entry.getValue());
            }
        }
        String realUrl = url;
        if (list != null && !list.isEmpty()) {
            realUrl = HtmlUtils.replaceParams(url, list.toArray());
        }
        List<Object> list1 = null;
        if (queryParams != null && queryParams.size() != 0) {
            list1 = new ArrayList<Object>();

            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                list1.add(entry.getKey());
                list1.add(entry.getValue());
            }
        }

        return RequestHelper.get(realUrl, resultConver, true, list1 != null ? list1.toArray() : null);
    }

    /**
     * Sends the raw template with args as the request arguments; no placeholder substitution
     * happens here.
     */
    public ApiResult executeGet(Object... args) {
        return RequestHelper.get(url, resultConver, false, args);
    }

    /**
     * Like executeGet(Object...) but through RequestHelper.post.
     */
    public ApiResult executePost(Object... args) {
        return RequestHelper.post(url, resultConver, false, args);
    }
    /**
     * Fills the template from pathParams, then posts queryParams as the arguments; both arrays are
     * passed on as given.
     */
    public ApiResult executePost(Object[] pathParams,Object[] queryParams) {
          return RequestHelper.post(HtmlUtils.replaceParams(url,pathParams), resultConver, false, queryParams);
    }

    /**
     * Same as executePost(Object...) except that true is passed as RequestHelper's third argument.
     */
    public ApiResult executePostAndSaveCookie(Object... args) {
        return RequestHelper.post(url, resultConver, true, args);
    }

    /**
     * All args go to replaceParams to build the URL, and RequestHelper.get receives no extra
     * arguments.
     */
    public ApiResult executeGetReplaceParams(Object... args) {
        return RequestHelper.get(HtmlUtils.replaceParams(url, args), resultConver, false);
    }

    /**
     * Post counterpart of executeGetReplaceParams.
     */
    public ApiResult executePostReplaceParams(Object... args) {
        return RequestHelper.post(HtmlUtils.replaceParams(url, args), resultConver, false);
    }

    /**
     * Default converter for envelope-style responses: a JSON object whose code and info members
     * become the result's fields.
     */
    private static class JsonResultConverter implements ResultConverter {
        private static JsonResultConverter instance = new JsonResultConverter();

        public static JsonResultConverter getInstance() {
            return instance;
        }

        @Override
        public ApiResult parse(String jsonString) {
            JSONObject json;
            // A body that is not a JSON object is logged and returned as ApiResult.error(e)
            // instead of throwing.
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
                return ApiResult.error(e);
            }

            // -1 is passed as the default argument for reading the code member.
            int code = JsonUtil.getInt(json, "code", -1);
            // -201 triggers RequestHelper.onLoginExpired before the result is built, and the
            // result still carries -201 so the caller sees the failure too.
            switch (code) {
                case -201:
                    RequestHelper.onLoginExpired();
                    break;
            }

            // info may hold any JSON value and is stored as JsonUtil.getObject returns it, without
            // conversion.
            Object info = JsonUtil.getObject(json, "info");

            ApiResult result = new ApiResult();
            result.info = info;
            result.code = code;
            return result;
        }

        @Override
        public ApiResult parseFallback(String errorString) {
            return null;
        }
    }

    /**
     * For endpoints whose body is a top-level JSON array: the whole array becomes info, and code
     * is 0 on every successful parse.
     */
    private static class JsonArrayConverter implements ResultConverter {
        private static JsonArrayConverter instance = new JsonArrayConverter();

        public static JsonArrayConverter getInstance() {
            return instance;
        }

        @Override
        public ApiResult parse(String jsonString) {
            JSONArray json;
            try {
                json = new JSONArray(jsonString);
            } catch (Exception e) {
                com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
                return ApiResult.error(e);
            }

            ApiResult result = new ApiResult();
            result.info = json;
            result.code = 0;
            return result;
        }

        @Override
        public ApiResult parseFallback(String errorString) {
            return null;
        }
    }

    /**
     * For endpoints whose body is a JSON object without the code/info envelope: the whole object
     * becomes info.
     */
    private static class JsonObjectConverter implements ResultConverter {
        private static JsonObjectConverter instance = new JsonObjectConverter();

        public static JsonObjectConverter getInstance() {
            return instance;
        }

        @Override
        public ApiResult parse(String jsonString) {
            JSONObject json;
            try {
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
                return ApiResult.error(e);
            }

            // Reading with default 1 and then mapping 1 to 0 gives 0 both for a body whose code is
            // 1 and whenever getInt returns its default; any other code, say 5, passes through
            // unchanged.
            int code = JsonUtil.getInt(json, "code", 1);
            if (code == 1) {
                code = 0;
            }

            ApiResult result = new ApiResult();
            result.info = json;
            result.code = code;
            return result;
        }

        @Override
        public ApiResult parseFallback(String errorString) {
            return null;
        }
    }

    /**
     * Forum converter: parse reuses the default JSON converter, so -201 handling applies, while
     * parseFallback reads the error body as a forum response entity.
     */
    private static class BbsResultConverter implements ResultConverter {
        private static BbsResultConverter instance = new BbsResultConverter();
        /**
         * One Gson instance shared by every fallback parse.
         */
        private static Gson gson = new Gson();

        public static BbsResultConverter getInstance() {
            return instance;
        }

        /**
         * Returns true when either the messagestr or the messageval text contains "login" or
         * "先登录", and false for a null message. For example, an empty messagestr with messageval
         * "please login" first sets false, then the messageval check sets true again.
         */
        private boolean isLoginRequired(MessageEntity message) {
            boolean result = true;
            if (message != null) {
                String messageStr = message.getMessagestr();
                String messageVal = message.getMessageval();
                if (TextUtils.isEmpty(messageStr) ||
                        !messageStr.contains("login") && !messageStr.contains("先登录")) {
                    result = false;
                }
                if (!TextUtils.isEmpty(messageVal) &&
                        (messageVal.contains("login") || messageVal.contains("先登录"))) {
                    result = true;
                }
            } else {
                result = false;
            }
            return result;

        }

        @Override
        public ApiResult parse(String jsonString) {
            return JsonResultConverter.getInstance().parse(jsonString);
        }

        @Override
        public ApiResult parseFallback(String errorString) {
            ApiResult result = new ApiResult();
            BbsResponseEntity resultData = null;
            try {
                // The text passes through HtmlUtil.decodeEntities before Gson maps it onto
                // BbsResponseEntity.
                String htmlDecodeString = HtmlUtil.decodeEntities(errorString);
                resultData = gson.fromJson(htmlDecodeString, BbsResponseEntity.class);
                // A 200 code is copied through. Otherwise the result is code 1 when there is no
                // message, no messageval, or a messageval containing "suc", and -1 for any other
                // message.
                if (resultData.code == 200) { // 请求成功
                    result.code = resultData.code;
                } else {
                    // bbs function succeed
                    if (resultData.getMessage() == null ||
                            resultData.getMessage().getMessageval() == null ||
                            resultData.getMessage().getMessageval().contains("suc")) {
                        result.code = 1;
                    } else {
                        //login require or func failed
                        if (isLoginRequired(resultData.getMessage())) {
                            result.code = -1;
                        } else {
                            result.code = -1;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while decoding, parsing or reading the entity, including a null
                // entity from Gson on blank input, gives code -1 with an entity built from the
                // exception message, so info always holds an entity.
                result.code = -1;
                Log.e("ForumResultConver error", String.valueOf(e.getMessage()), e);
                resultData = new BbsResponseEntity(e.getMessage());
            }
            result.info = resultData;
            return result;
        }

    }
}
