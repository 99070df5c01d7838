/*
 * Turns a URL into an app screen, with one public entry point per calling context. The four URL
 * methods share most of the same ordered tests. Forum hosts open a thread by its tid. News portal
 * hosts open the native article when the last path segment is a qualifying doc id, and a web view
 * otherwise. Card-host URLs with a pc or mob marker open game detail, and other card-host URLs
 * open card detail. The methods differ in which AppSettings helpers they consult, in their final
 * fallback and in what they return; openIndexNews routes a feed entity by URL and skip type.
 */
package com.netease.iplay.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.WebViewActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.fragment.WebViewFragment;
import com.netease.iplay.news.NewsDetailActivity;
import com.netease.iplay.news.NewsDetailActivity_;

public class UrlRouter {

	// 打开链接，能处理时返回true
	public static boolean openUrl(Context context, String url) {
		// result stays true for every matched branch, including the special-URL case. Only a URL
		// without an http or https scheme that nothing else claims ends false.
		boolean result = true;

		// AppSettings is asked first, so a URL it handles never reaches the host checks below.
		if (AppSettings.handleSpecialUrl(context, url)) {
			// 已由AppSettings处理
		} else {
			if (url.startsWith("http://bbs.d.163.com")
					|| url.startsWith("http://bbs.play.163.com")) {
				// tid is null when the query has no tid parameter, and the thread screen then gets
				// an entity without one.
				Uri uri = Uri.parse(url);
				String tid = null;
				if (uri != null) {
					tid = uri.getQueryParameter("tid");
				}
				ForumThreadEntity threadEntity = new ForumThreadEntity();
				threadEntity.setTid(tid);
				Intent bbsIntent = new Intent(context,
						ForumThreadDetailActivity.class);
				bbsIntent.putExtra("thread",
						threadEntity);
				bbsIntent.putExtra("src",
						true);
				context.startActivity(bbsIntent);
			}

			else if (url.startsWith("http://play.163.com/")
					|| url.startsWith("http://h.163.com/")
					|| url.startsWith("http://a.163.com/")
					|| url.startsWith("http://s.163.com/")
					||  url.startsWith("http://d.163.com/")
					||  url.startsWith("http://w.163.com/")
					||  url.startsWith("http://3g.163.com/")) {
				
				//如果是资讯页，进入本地资讯详情；如果不是，使用webview
				int breakPoint = url.lastIndexOf("/");
				// endPoint is greater than breakPoint only when ".html" sits in the last path
				// segment; a missing ".html" gives -1 and fails. For example, a last segment of
				// "ABCDEFGH0031WXYZ.html" yields the docId "ABCDEFGH0031WXYZ", which has 16
				// characters and "0031" at indices 8 to 11, so the native article opens.
				int endPoint = url.lastIndexOf(".html");
				if(endPoint > breakPoint){
					String docId =  url.substring(breakPoint + 1, endPoint);
					// The length test runs first, so substring(8, 12) is never called on a shorter
					// id.
					if(docId.length() == 16 && TextUtils.equals(docId.substring(8, 12), "0031")){
						Intent intent=new Intent();
						intent.setClass(context, NewsDetailActivity_.class);
						intent.putExtra("DOC_ID", docId);
						context.startActivity(intent);
						// Returning here skips the web view fallback below.
						return result;
					}
					
				}
				
				// Portal pages without a qualifying doc id open in the in-app web view.
				Intent intent = new Intent(context, WebViewActivity_.class);
				intent.putExtra("WEBVIEW_URL", url);
				context.startActivity(intent);
			}

			else if (url.startsWith("http://ka.play.163.com")
					&& url.contains("ka/pc")) {
				// The pc and mob branches must stay above the general card branch, because those
				// URLs also contain "ka/". The game id is the last path segment.
				int lastIndex = url.lastIndexOf("/");
				String id = url.substring(lastIndex + 1, url.length());

				Intent intent = new Intent(context, GameDetailActivity2_.class);
				AttentionEntity gameEntity = new AttentionEntity();
				gameEntity.setId(id);
				gameEntity.setIs_mobile_game(false);

				intent.putExtra("GAME", gameEntity);
				context.startActivity(intent);
			}

			else if (url.startsWith("http://ka.play.163.com")
					&& url.contains("ka/mob")) {
				// This matches the pc branch except that the game is flagged as mobile.
				int lastIndex = url.lastIndexOf("/");
				String id = url.substring(lastIndex + 1, url.length());

				Intent intent = new Intent(context, GameDetailActivity2_.class);
				AttentionEntity gameEntity = new AttentionEntity();
				gameEntity.setId(id);
				gameEntity.setIs_mobile_game(true);

				intent.putExtra("GAME", gameEntity);
				context.startActivity(intent);
			}

			else if (url.startsWith("http://ka.play.163.com")
					&& url.contains("ka/")) {
				String cardId = "";
				// firstIndex points at the last "ka/" and lastIndex at the last slash. If a slash
				// follows "ka/", the id is the text between them, so "ka/555/7" gives "555" and
				// drops the part after it. Otherwise lastIndex is the slash of "ka/" itself, a
				// difference of 2, so "ka/555" gives "555" through the end.
				int firstIndex = url.lastIndexOf("ka/");
				int lastIndex = url.lastIndexOf("/");
				int length = url.length();

				if (lastIndex - firstIndex > 3) {
					cardId = url.substring(firstIndex + 3, lastIndex);
				} else {
					cardId = url.substring(firstIndex + 3, length);
				}
				Intent intent = new Intent(context, CardDetailActivity2_.class);
				intent.putExtra("CARD_ID", cardId);
				context.startActivity(intent);

			}

			else if (url.startsWith("http://")
					|| url.startsWith("https://")) {
				// Any other http or https URL is logged and opened in the web view.
				Log.e("url", url);
				Intent intent = new Intent(context, WebViewActivity_.class);
				intent.putExtra("WEBVIEW_URL", url);
				context.startActivity(intent);
			} else {
				// Non-http schemes return false, so the caller can handle them.
				result = false;
			}
		}
		return result;
	}

	// 用于处理游戏/发卡/门户/单帖页的界面跳转
	public static void openLegacyUrl(Context context, String url) {

		// Uses the same host tests as openUrl but skips the special-URL check and returns nothing.
		// Every URL ends up on some screen.
		if (url.startsWith("http://bbs.d.163.com")
				|| url.startsWith("http://bbs.play.163.com")) {
			Uri uri = Uri.parse(url);
			String tid = null;
			if (uri != null) {
				tid = uri.getQueryParameter("tid");
			}
			ForumThreadEntity threadEntity = new ForumThreadEntity();
			threadEntity.setTid(tid);
			Intent bbsIntent = new Intent(context,
					ForumThreadDetailActivity.class);
			bbsIntent.putExtra("thread",
					threadEntity);
			bbsIntent.putExtra("src", true);
			context.startActivity(bbsIntent);
		}

		else if (url.startsWith("http://play.163.com/")
				|| url.startsWith("http://h.163.com/")
				|| url.startsWith("http://a.163.com/")
				|| url.startsWith("http://s.163.com/")
				||  url.startsWith("http://d.163.com/")
				||  url.startsWith("http://w.163.com/")
				||  url.startsWith("http://3g.163.com/")) {
			//如果是资讯页，进入本地资讯详情；如果不是，使用webview
			int breakPoint = url.lastIndexOf("/");
			int endPoint = url.lastIndexOf(".html");
			if(endPoint > breakPoint){
				String docId =  url.substring(breakPoint + 1, endPoint);
				
				if(docId.length() == 16 && TextUtils.equals(docId.substring(8, 12), "0031")){
					Intent intent=new Intent();
					intent.setClass(context, NewsDetailActivity_.class);
					intent.putExtra("DOC_ID", docId);
					context.startActivity(intent);
					return;
				}
				
			}
			
			Intent intent = new Intent(context, WebViewActivity_.class);
			intent.putExtra("WEBVIEW_URL", url);
			context.startActivity(intent);
		}

		else if (url.startsWith("http://ka.play.163.com")
				&& url.contains("ka/pc")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(false);

			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
		}

		else if (url.startsWith("http://ka.play.163.com")
				&& url.contains("ka/mob")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(true);

			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
		}

		else if (url.startsWith("http://ka.play.163.com")
				&& url.contains("ka/")) {
			String cardId = "";
			int firstIndex = url.lastIndexOf("ka/");
			int lastIndex = url.lastIndexOf("/");
			int length = url.length();
			if (lastIndex - firstIndex > 3) {
				cardId = url.substring(firstIndex + 3, lastIndex);
			} else {
				cardId = url.substring(firstIndex + 3, length);
			}

			Intent intent = new Intent(context, CardDetailActivity2_.class);
			intent.putExtra("CARD_ID", cardId);
			context.startActivity(intent);
		}

		else {
			// Unlike openUrl, anything unmatched goes to the web view, including non-http schemes.
			Intent intent = new Intent(context, WebViewActivity_.class);
			intent.putExtra("WEBVIEW_URL", url);
			context.startActivity(intent);
		}

	}
	
    /**
     * Returns true for every input. There is no forum-host branch; threads are found in the last
     * branch through AppSettings.extractThreadId, for any URL the portal and card tests did not
     * match.
     */
    public static boolean openUrlWithForumFallback(Context context, String url){
		if(url.startsWith("http://play.163.com/")
				|| url.startsWith("http://h.163.com/")
				|| url.startsWith("http://a.163.com/") 
				|| url.startsWith("http://s.163.com/")
				||  url.startsWith("http://d.163.com/")
				||  url.startsWith("http://w.163.com/")
				|| url.startsWith("http://3g.163.com/")){
			//如果是资讯页，进入本地资讯详情；如果不是，使用webview
			int breakPoint = url.lastIndexOf("/");
			int endPoint = url.lastIndexOf(".html");
			if(endPoint > breakPoint){
				String docId =  url.substring(breakPoint + 1, endPoint);
				if(docId.length() == 16 && TextUtils.equals(docId.substring(8, 12), "0031")){
					Intent intent=new Intent();
					intent.setClass(context, NewsDetailActivity_.class);
					intent.putExtra("DOC_ID", docId);
					context.startActivity(intent);
					return true;
				}
			}
			
			Intent intent = new Intent(context, WebViewActivity_.class);
			intent.putExtra("WEBVIEW_URL", url);
			context.startActivity(intent);
			
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/pc")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(false);
			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/mob")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(true);

			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/")) {
			String cardId = "";
			int firstIndex = url.lastIndexOf("ka/");
			int lastIndex = url.lastIndexOf("/");
			int length = url.length();

			if (lastIndex - firstIndex > 3) {
				cardId = url.substring(firstIndex + 3, lastIndex);
			} else {
				cardId = url.substring(firstIndex + 3, length);
			}

			Intent intent = new Intent(context, CardDetailActivity2_.class);
			intent.putExtra("CARD_ID", cardId);
			context.startActivity(intent);
		} else {
			// An extracted thread id wins over special-URL handling. handleSpecialUrl is asked
			// only when no id was found, and the web view opens only if it declines.
			String tid = AppSettings.extractThreadId(url);
			if(!TextUtils.isEmpty(tid)){
				ForumThreadEntity threadEntity = new ForumThreadEntity();
				threadEntity.setTid(tid);
				Intent bbsIntent = new Intent(context,
						ForumThreadDetailActivity.class);
				bbsIntent.putExtra("thread",
						threadEntity);
				bbsIntent.putExtra("src", true);
				context.startActivity(bbsIntent);
			} else if (!AppSettings.handleSpecialUrl(context, url)){
				Intent intent = new Intent(context, WebViewActivity_.class);
				intent.putExtra("WEBVIEW_URL", url);
				context.startActivity(intent);
			}
		}
		return true;
    }
    
    // 返回false表示链接已交给fragment自己加载
    public static boolean openUrlInFragment(Context context,String url, WebViewFragment fragment) {
    	// result stays false unless another screen or AppSettings took the URL. Both paths that
    	// call fragment.loadUrl leave it false, so the caller can tell the fragment is loading the
    	// page itself.
    	boolean result = false;
    	if(url.startsWith("http://play.163.com/") ||
    			url.startsWith("http://h.163.com/") ||
    			url.startsWith("http://a.163.com/") ||
    			url.startsWith("http://s.163.com/") ||
    			 url.startsWith("http://d.163.com/") ||
    			 url.startsWith("http://w.163.com/") ||
    			 url.startsWith("http://3g.163.com/")) {
			//如果是资讯页，进入本地资讯详情；如果不是，使用webview
			int breakPoint = url.lastIndexOf("/");
			int endPoint = url.lastIndexOf(".html");
			if(endPoint > breakPoint){
				String docId =  url.substring(breakPoint + 1, endPoint);
				if(docId.length() == 16 && TextUtils.equals(docId.substring(8, 12), "0031")){
					Intent intent=new Intent();
					intent.setClass(context, NewsDetailActivity_.class);
					intent.putExtra("DOC_ID", docId);
					context.startActivity(intent);
					// The article branch returns directly, because result would otherwise still be
					// false.
					return true;
				}
			}
			
			fragment.loadUrl(url);
			
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/pc")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(false);
			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
			result = true;
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/mob")) {
			int lastIndex = url.lastIndexOf("/");
			String id = url.substring(lastIndex + 1, url.length());

			Intent intent = new Intent(context, GameDetailActivity2_.class);
			AttentionEntity gameEntity = new AttentionEntity();
			gameEntity.setId(id);
			gameEntity.setIs_mobile_game(true);

			intent.putExtra("GAME", gameEntity);
			context.startActivity(intent);
			result = true;
		} else if (url.startsWith("http://ka.play.163.com") && url.contains("ka/")) {
			String cardId = "";
			int firstIndex = url.lastIndexOf("ka/");
			int lastIndex = url.lastIndexOf("/");
			int length = url.length();

			if (lastIndex - firstIndex > 3) {
				cardId = url.substring(firstIndex + 3, lastIndex);
			} else {
				cardId = url.substring(firstIndex + 3, length);
			}

			Intent intent = new Intent(context, CardDetailActivity2_.class);
			intent.putExtra("CARD_ID", cardId);
			context.startActivity(intent);
			result = true;
		} else {
			// Same fallback order as openUrlWithForumFallback, except that a URL nobody claims is
			// loaded in the given fragment instead of a new web view activity.
			String tid = AppSettings.extractThreadId(url);
			if(!TextUtils.isEmpty(tid)){
				ForumThreadEntity threadEntity = new ForumThreadEntity();
				threadEntity.setTid(tid);
				Intent bbsIntent = new Intent(context,
						ForumThreadDetailActivity.class);
				bbsIntent.putExtra("thread",
						threadEntity);
				bbsIntent.putExtra("src", true);
				context.startActivity(bbsIntent);
				result = true;
			}else if (AppSettings.handleSpecialUrl(context, url)){
				result = true;
			}else {
				fragment.loadUrl(url);
			}
		}
		return result;
	}
    
    /**
     * 打开首页资讯条目：发卡、社区帖子、webview、图集或文章详情。
     */
    public static void openIndexNews(Context ctx, IndexNewsEntity entity, boolean isJingxuan){
    	// The tid is parsed up front but only used by the forum branch. An empty URL skips every
    	// URL branch and is routed by skip type alone.
    	String url = entity.getUrl();
    	Uri uri = null;
    	if (!TextUtils.isEmpty(url)) {
    		uri = Uri.parse(url);
		}
    	String tid = null;
    	if (uri != null) {
			tid = uri.getQueryParameter("tid");
		}
        // Card URLs use the same id extraction as the other methods here, so a term part after the
        // id is dropped.
        if (!TextUtils.isEmpty(url) && url.startsWith("http://ka.play.163.com") && url.contains("ka/")) {
            String cardId = "";
            int firstIndex = url.lastIndexOf("ka/");
            int lastIndex = url.lastIndexOf("/");
            if (lastIndex - firstIndex > 3) {
                cardId = url.substring(firstIndex + 3, lastIndex);
            } else {
                cardId = url.substring(firstIndex + 3, url.length());
            }
            Intent intent = new Intent(ctx, CardDetailActivity2_.class);
            intent.putExtra("CARD_ID", cardId);
            ctx.startActivity(intent);
        } else if (!TextUtils.isEmpty(url) && (url.contains("bbs.d.163.com") || url.contains("bbs.play.163.com"))) {
            // Forum hosts are matched anywhere in the URL, not only as a prefix. A forum URL
            // without a tid opens nothing.
            if (!TextUtils.isEmpty(tid)) {
                ForumThreadEntity threadEntity = new ForumThreadEntity();
                threadEntity.setTid(tid);
                Intent bbsIntent = new Intent(ctx,
                        ForumThreadDetailActivity.class);
                bbsIntent.putExtra("thread",
                        threadEntity);
                bbsIntent.putExtra("src",
                        true);
                ctx.startActivity(bbsIntent);
            }
        } else if (!TextUtils.isEmpty(url) && url.startsWith("webview|")) { //webview|uri
            // Dropping 8 characters strips the "webview|" prefix.
            AppSettings.openWebView(ctx, url.substring(8, url.length()), null);
        } else if ("photoset".equals(entity.getSkipType())) {
			// The photoset skip type is checked only when the URL matched none of the branches
			// above. The entity itself is sent to the big-picture screen, and its photoset id is
			// passed unchanged as setid.
			Bundle extras = new Bundle();
			extras.putSerializable("news", entity);
			Intent intent = new Intent(ctx, NewsDetialBigPicActivity_.class).putExtras(extras).putExtra("setid", entity.getPhotosetID());
			ctx.startActivity(intent);
        } else {
            // Everything else goes to the article screen through NewsDetailActivity.launch,
            // including an empty URL without the photoset skip type.
            NewsDetailActivity.launch(ctx, entity, isJingxuan);
        }
    }
}
