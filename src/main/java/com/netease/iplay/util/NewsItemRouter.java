/*
 * Routes a tapped news-list item to the screen that shows it. openNewsItem tests the item in a
 * fixed order: a non-empty special id is only logged, a photoset set id opens the big-picture
 * screen, and a missing or unrecognised URL opens the article by doc id. Any other URL is
 * classified by getUrlType and handed to dispatchByUrlType. The helpers fill one shared Intent,
 * which openNewsItem starts once at the end unless the chosen path returned early or reported the
 * link consumed.
 */
package com.netease.iplay.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.analytics.Analytics;
import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.news.NewsDetailActivity_;
import com.netease.iplay.news.entity.NewsItemEntity;

public class NewsItemRouter {

    /**
     * fromId only picks the analytics category through getNewsListChannel, and fromJingxuan is
     * only forwarded to the article screen. The Intent starts empty; each helper sets its target
     * class and extras before the final startActivity.
     */
    public static void openNewsItem(Context ctx, int fromId, NewsItemEntity entity, boolean fromJingxuan) {
    	Intent tempIntent = new Intent();
        //判断文章类型
		String specialId = entity.getSpecialId();
		String photosetId = entity.getPhotosetId();
		String setId = null;
		if (photosetId != null) {
			// The pipe is escaped because split takes a regex. Only a value with exactly two parts
			// yields a set id: "abc|123" gives "123", while "123" or "a|b|c" leaves setId null, so
			// the item falls through to the URL checks.
			String [] photosetIdSplit = photosetId.split("\\|");
			if (photosetIdSplit != null && photosetIdSplit.length == 2) {
				setId = photosetIdSplit[1];
			}			
		}
		String url = entity.getUrl();
		int type = getUrlType(url);
				
		// Special topics are tested first, so they win over a photoset or URL on the same item. No
		// screen exists for them, so the method returns before startActivity.
		if (specialId != null && !TextUtils.isEmpty(specialId)) {//专题			
			 Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.zhuanti), entity.getTitle());
			//专题暂无详情页
			logSpecialUnsupported();
			return;
		} else if (setId != null && !TextUtils.isEmpty(setId)) {//图集
			Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.PhotoSet), entity.getTitle());
			openPhotosetDetail(ctx, tempIntent, setId, entity);
														
		} else if (url == null || TextUtils.isEmpty(url) || type == -1) {//文章详情
			Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.News), entity.getTitle());
			openNewsDocDetail(ctx, entity, fromJingxuan, tempIntent);
		} else {	//bbs/web/card/游戏 详情		
			// A true result means the web page was already opened through AppSettings or the type
			// was unknown. In both cases the Intent has no target class and must not be started.
			if (dispatchByUrlType(ctx, fromId,tempIntent, url, type, entity.getTitle())) return;
		}

		ctx.startActivity(tempIntent);
    }

    private static void logSpecialUnsupported() {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165\u4e13\u9898\u8be6\u60c5\u9875,\u6682\u65e0");
    }

    private static void openPhotosetDetail(Context ctx, Intent intent, String setId, NewsItemEntity entity) {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165\u56fe\u96c6\u8be6\u60c5\u9875");
        // The set id gets a leading pipe again, so "123" is sent as "|123".
        intent.setClass(ctx, NewsDetialBigPicActivity_.class)
                .putExtra("setid", "|" + setId);
        IndexNewsEntity toBigPicEntity = NewsItemRouter.toIndexNewsEntity(entity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("news", toBigPicEntity);
        intent.putExtras(bundle);
    }

    private static void openCardDetail(Context ctx, Intent intent, String url) {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165\u53d1\u5361");
        intent.setClass(ctx, CardDetailActivity2_.class);
        // Takes everything after the last "ka/". For a URL ending "ka/555/7", cardStr is "555/7",
        // which gives CARD_ID "555" and TERM_ID "7". For "ka/555/", split drops the trailing empty
        // part, so TERM_ID is null.
        String cardStr = url.substring(url.lastIndexOf("ka/") + 3, url.length());
        // 形如 卡号/期号 时同时带上期号
        if(cardStr.contains("/")){
        	String[] cards = cardStr.split("/");
        	intent.putExtra("CARD_ID", cards[0]);
        	intent.putExtra("TERM_ID", cards.length > 1 ? cards[1] : null);
        }else{
        	intent.putExtra("CARD_ID", cardStr);
        }
    }

    private static void openGameDetail(Context ctx, Intent intent, String url) {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165\u7f51\u6e38\u6e38\u620f\u8be6\u60c5\u9875");
        intent.setClass(ctx, GameDetailActivity2_.class);
        // The game id is the last path segment, so a URL ending "ka/pc/42" yields "42".
        String gameId = url.substring(url.lastIndexOf("/") + 1, url.length());
        AttentionEntity gameEntity = new AttentionEntity();
        gameEntity.setId(gameId);
        // When neither marker is present, the mobile flag keeps the AttentionEntity default.
        if (url.contains("ka/pc/")) {
            gameEntity.setIs_mobile_game(false);
        } else if (url.contains("ka/mob/")) {
            gameEntity.setIs_mobile_game(true);
        }
        intent.putExtra("GAME", gameEntity);
    }

    /**
     * 请使用getUrlType获取类型。返回true表示已处理完毕，无需再启动intent。
     */
    private static boolean dispatchByUrlType(Context ctx, int fromId, Intent intent, String url, int type, String docTitle) {
        boolean consume = false;
        // Case labels match by value, so default only catches values outside 0 to 4 even though it
        // is listed first. consume stays false for the cases that fill the Intent, so the caller
        // starts it.
        switch (type) {
            default:
                AppLog.info("Go2JudgUtils", "No such url type.");
                consume = true;
                break;
            case 0://bbs
                Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.Bbs), docTitle);
                openForumThread(ctx, intent, url);
                break;
            case 1://card
                Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.Card), docTitle);
                openCardDetail(ctx, intent, url);
                break;
            case 2://web
                AppLog.error("\u5e94\u8be5\u8fdb\u5165H5\u9875\u9762");
                Analytics.getInstance().trackEvent(getNewsListChannel(fromId), ctx.getString(R.string.Web), docTitle);
                // Dropping the first 8 characters removes the "webview|" prefix that getUrlType
                // matched, so "webview|abc" opens "abc".
                AppSettings.openWebView(ctx, url.substring(8, url.length()), null);
                consume = true;
                break;
            // Desktop and mobile games share one handler, which tells them apart by the URL again.
            // Unlike the other cases, no analytics event is sent.
            case 3:// 3 网游详情
            case 4:// 4 网游详情
                openGameDetail(ctx, intent, url);
                break;
        }
        return consume;
    }

    private static void openForumThread(Context ctx, Intent intent, String url) {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165\u793e\u533a");
        ForumThreadEntity threadEntity = new ForumThreadEntity();

        Uri uri = Uri.parse(url);
        String tid = null;
        if (uri != null) {
            // tid stays null when the URL has no tid query parameter.
            tid = uri.getQueryParameter("tid");
        }

        threadEntity.setTid(tid);
        intent.setClass(ctx, ForumThreadDetailActivity.class);
        intent.putExtra("thread", threadEntity);
        intent.putExtra("src", true);

    }

    private static void openNewsDocDetail(Context ctx, NewsItemEntity entity, boolean fromJingxuan, Intent intent) {
        AppLog.error("\u5e94\u8be5\u8fdb\u5165docid\u5bf9\u5e94\u6587\u7ae0\u8be6\u60c5\u9875");
        intent.setClass(ctx, NewsDetailActivity_.class);
        intent.putExtra("DOC_ID", entity.getDocid());
        intent.putExtra("from_jingxuan_column", fromJingxuan);
    }

    /**
     * These values must equal the case labels in dispatchByUrlType, which uses the literal numbers
     * rather than these names.
     */
    private static final int BBS = 0;//文章内链社区
    private static final int CARD = 1;//文章内链发卡
    private static final int WEB = 2;//文章内链e站页面
    private static final int NONE = -1;//什么都不是
    private static final int PC = 3;//网游游戏PC
    private static final int MOB = 4;//网游游戏MOB

    /**
     * 返回文章内链类型
     */
    private static int getUrlType(String url) {
        // Order matters. "tid" anywhere in the URL wins over every prefix, so a card URL
        // containing it becomes BBS. The pc and mob prefixes must be tested before the general
        // card prefix they start with.
        int type = NONE;
        if (url != null) {
            if (url.contains("tid")) {
                type = BBS;
            } else if (url.startsWith("http://ka.play.163.com/ka/pc/")) {
                type = PC;
            } else if (url.startsWith("http://ka.play.163.com/ka/mob/")) {
                type = MOB;
            } else if (url.startsWith("http://ka.play.163.com/ka/") || url.startsWith("http://cards-dev.example:8400/ka/")) {
                type = CARD;
            } else if (url.startsWith("webview|")) {
                type = WEB;
            } else {
                type = NONE;
            }
        }

        return type;
    }
    
    /**
     * Ids outside 0 to 5 return null, and that null is then passed as the analytics category.
     */
    public static String getNewsListChannel(int id){
    	String channel = null;
    	switch (id) {
		case 0:
			channel = "NewsListMain";
			break;
		case 1:
			channel = "NewsListPC";
			break;
		case 2:
			channel = "NewsListMob";
			break;
		case 3:
			channel = "NewsListGG";
			break;
		case 4:
			channel = "NewsListTV";
			break;
		case 5:
			channel = "NewsListBLZ";
			break;
		default:
			break;
		}
    	return channel;
    }

    /**
     * 转换为图集详情页使用的IndexNewsEntity
     */
    private static IndexNewsEntity toIndexNewsEntity(NewsItemEntity ghanggNewsItem) {
        // Only the digest, doc id, title and reply count are copied, and the other fields are left
        // unset.
        IndexNewsEntity temp = new IndexNewsEntity();
        temp.setDigest(ghanggNewsItem.getDigest());
        temp.setDocid(ghanggNewsItem.getDocid());
        temp.setTitle(ghanggNewsItem.getTitle());
        temp.setReplyCount(ghanggNewsItem.getReplyCount());
        return temp;
    }
}
