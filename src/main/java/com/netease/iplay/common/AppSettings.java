/*
 * Gathers app-wide static helpers around one private SharedPreferences file named "common". It
 * offers typed getters and setters for display, push and parsing options, plus a JSON-encoded vote
 * map. It also holds user profile fields, which getUserInfo and saveUserInfo mirror into the
 * CacheUtil cache. It lazily builds shared singletons: the database helper, and a BitmapUtils
 * whose downloader consults canDownloadImages. Other helpers check network state, route
 * query-string links to detail screens, pull thread ids out of URLs and hash files. The
 * preference, cache, network and image helpers reach the application through
 * MyApplication.getInstance(), so that instance must exist before they run.
 */
package com.netease.iplay.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.WebViewActivity2_;
import com.netease.iplay.WebViewActivity_;
import com.netease.iplay.constants.EntityClassHolder;
import com.netease.iplay.db.AppDatabaseHelper;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.ItRegEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.util.CacheUtil;
import com.netease.iplay.leaf.lib.util.FormatUtil;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.UrlRouter;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.loginapi.LoginConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract and made only of static members, so callers use it through the class name.
 */
public abstract class AppSettings {

	/**
	 * Created on the first getBitmapUtils call and reused afterwards; nothing here clears it.
	 */
	private static BitmapUtils bitmapUtils;

	private static AppDatabaseHelper database;

	/**
	 * Builds the helper on first call from the application context, the file name "app_data.db"
	 * and the entity class list, then keeps handing back that same instance.
	 */
	public static AppDatabaseHelper getDatabase() {
		if (database == null) {
			database = new AppDatabaseHelper(MyApplication.getInstance()
					.getApplicationContext(), "app_data.db", null, 32,
					EntityClassHolder.EntityClasses.classes);
		}
		return database;
	}

	public static String formatDateTime(Date date) {
		// Minute precision on a 24-hour clock.
		return FormatUtil.formatDate(date, "yyyy-MM-dd HH:mm");
	}

	public static String getTodayDate() {
		// Eight-digit day stamp in the same yyyyMMdd shape as the default of getOpenAppTime.
		return FormatUtil.formatDate(new Date(), "yyyyMMdd");
	}

	public static SharedPreferences getPreferences() {
		// Every preference accessor in this class goes through this one private-mode file, so all
		// keys below share one namespace.
		return MyApplication.getInstance().getSharedPreferences("common",
				Context.MODE_PRIVATE);
	}

	public static boolean openWebView(Context ctx, String url, String title) {
		// A null or empty url returns false without starting anything; otherwise url and title
		// travel as the WEBVIEW_URL and WEBVIEW_TITLE extras.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(ctx, WebViewActivity_.class);
			Bundle bundle = new Bundle();
			bundle.putString("WEBVIEW_URL", url);
			bundle.putString("WEBVIEW_TITLE", title);
			intent.putExtras(bundle);
			ctx.startActivity(intent);
			return true;
		}
		return false;
	}

	public static boolean openWebViewAlt(Context ctx, String url, String title) {
		// Same contract and extras as openWebView, but it launches the second web view activity
		// class.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(ctx, WebViewActivity2_.class);
			Bundle bundle = new Bundle();
			bundle.putString("WEBVIEW_URL", url);
			bundle.putString("WEBVIEW_TITLE", title);
			intent.putExtras(bundle);
			ctx.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		MyApplication application = MyApplication.getInstance();
		ConnectivityManager manager = (ConnectivityManager) application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info gives false; otherwise the answer is that network's
		// isAvailable().
		return manager.getActiveNetworkInfo() != null ? manager
				.getActiveNetworkInfo().isAvailable() : false;
	}

	private static Map<String, List<Integer>> getNewsVoteMap() {
		SharedPreferences sp = getPreferences();
		Gson gson = new Gson();
		// A missing key yields null here, Gson turns null input into a null map, and the check
		// below replaces it with an empty map, so callers never receive null.
		String temp = sp.getString("NEWS_VOTE_ID", null);
		Type type = new TypeToken<Map<String, List<Integer>>>() {
		}.getType();
		Map<String, List<Integer>> map = gson.fromJson(temp, type);
		if (map == null) {
			map = new HashMap<String, List<Integer>>();
		}
		return map;
	}

	public static List<Integer> getNewsVoteIds(String doc) {
		// Parses the whole stored map on each call, so the returned list, or the fresh empty one,
		// is a detached copy until addNewsVote writes it back.
		List<Integer> result = getNewsVoteMap().get(doc);
		if (result == null) {
			result = new ArrayList<Integer>();
		}
		return result;
	}

	public static void addNewsVote(String doc, int opt) {
		// Example: stored {"d1":[2]} and addNewsVote("d1", 3) leaves {"d1":[2,3]}; repeating the
		// call changes nothing but still rewrites and commits the map.
		Editor editor = AppSettings.getPreferences().edit();
		Map<String, List<Integer>> map = getNewsVoteMap();
		List<Integer> result = getNewsVoteIds(doc);
		if (!result.contains(opt)) {
			result.add(opt);
			// result comes from a separate parse rather than from map, so it has to be put back
			// into map for the new option to be saved.
			map.remove(doc);
			map.put(doc, result);
		}
		editor.putString("NEWS_VOTE_ID", new Gson().toJson(map));
		editor.commit();
	}

	public static int getNewsFontSize() {
		SharedPreferences sp = getPreferences();
		// Plain int that is 0 when never set; what each value means is left to callers.
		return sp.getInt("NEWS_FONT_INFO", 0);
	}

	public static void setNewsFontSize(int size) {
		SharedPreferences sp = getPreferences();
		sp.edit().putInt("NEWS_FONT_INFO", size).commit();
	}

	public static boolean isDownloadImgOnlyWifi() {
		SharedPreferences sp = getPreferences();
		return sp.getBoolean("DOWNLOAD_IMG_ONLY_WIFI", false);
	}

	public static void setDownloadImgOnlyWifi(boolean onlyWifi) {
		// Switches ImageLoader's offline mode at once, then persists the flag so that
		// isDownloadImgOnlyWifi and canDownloadImages see it.
		ImageLoader.setOfflineMode(onlyWifi);
		SharedPreferences sp = getPreferences();
		sp.edit().putBoolean("DOWNLOAD_IMG_ONLY_WIFI", onlyWifi).commit();
	}

	public static boolean isWifiConnected(Context context) {
		boolean isWifi = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// A null manager or a null info array gives false; otherwise the loop stops at the first
		// entry whose type name is "WIFI" and which is connected.
		if (connectivityManager != null) {
			// 获取网络状态信息
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			if (networkInfos == null)
				return false;
			for (int i = 0; i < networkInfos.length; i++) {
				if (networkInfos[i].getTypeName().equals("WIFI")
						&& networkInfos[i].isConnected()) {
					isWifi = true;
					break;
				}
			}
		}
		return isWifi;
	}

	public static boolean canDownloadImages() {
		// False only when the Wi-Fi-only option is on and no Wi-Fi network is connected; every
		// other combination allows downloads.
		return isWifiConnected(MyApplication.getInstance()
				.getApplicationContext()) || !isDownloadImgOnlyWifi();
	}

	public static String getLastSysMessage() {
		SharedPreferences sp = getPreferences();
		// Null until setLastSysMessage has stored a value.
		return sp.getString("LAST_SYS_MESSAGE", null);
	}

	public static void setLastSysMessage(String sysMessage) {
		getPreferences().edit()
				.putString("LAST_SYS_MESSAGE", sysMessage)
				.commit();
	}

	public static boolean isPushNewsMessageEnabled() {
		SharedPreferences sp = getPreferences();
		// Push toggles default to true, so a fresh install has this push enabled until it is
		// switched off.
		return sp.getBoolean("PUSH_NEWS_MESSAGE", true);
	}

	public static void setPushNewsMessageEnabled(boolean enabled) {
		getPreferences().edit()
				.putBoolean("PUSH_NEWS_MESSAGE", enabled)
				.commit();
	}

	public static String getImgFindRegex() {
		SharedPreferences sp = getPreferences();
		return sp.getString(
				"IMG_FIND_REG",
				"http://((?!s\\.cimg)(?:[\\-a-zA-Z0-9\\./_:]+)?\\.(?:png|jpg|jpeg))");
	}

	public static void setImgFindRegex(String imgFindRegex) {
		getPreferences().edit()
				.putString("IMG_FIND_REG", imgFindRegex)
				.commit();
	}

	public static void setNewsTextRegex(String regex) {
		getPreferences().edit()
				.putString("NEWS_TEXT_REG", regex)
				.commit();
	}

	public static String getNewsTextRegex() {
		SharedPreferences sp = getPreferences();
		// The default matches one tag, from '<' to the next '>'.
		return sp.getString("NEWS_TEXT_REG", "<[^>]*>");
	}

	public static void saveRegRules(ItRegEntity entity) {
		SharedPreferences sp = getPreferences();
		Gson gson = new Gson();
		// A null entity is written as the text "null", which getRegRules treats as nothing stored.
		String json = gson.toJson(entity);
		sp.edit()
				.putString("BBS_REG_VIDEO", json)
				.commit();
	}

	public static ItRegEntity getRegRules() {
		// Builds the built-in rule set first and serialises it as the default for the preference
		// read, so an unsaved key yields these rules through a JSON round trip; a stored empty
		// string or "null" also falls back to them.
		ItRegEntity entity = new ItRegEntity();
		entity.smallImgFindReg = "<img\\s+src=\"?(http[s]?://[^\"]*/static/image/smiley/[^\"]*)\"?([^>]*)>";
		entity.smallImgReplaceWifiReg = "<span class=\"small_pic pic\"><img src=\"$1\" $2></span>";
		entity.smallImgReplaceNotWifiReg = "<span class=\"small_pic pic\"><img src=\"$1\" $2></span>";
		entity.imgFindReg = "<div\\s+class=\"img\"><img\\s+src=\"?(http[s]?://[^\"]*)\"?([^>]*)></div>";
		entity.bigimgReplaceWifiReg = "<div class=\"J_pic big_pic pic\"><img src=\"http://static.example/game/img13/common/assets/img/px.gif\" src1=\"$1\" $2></div>";
		entity.bigimgReplaceNotWifiReg = "<div class=\"J_imgload big_pic pic\"><img src=\"http://static.example/game/img13/common/assets/img/px.gif\" src2=\"$1\" $2><span class=\"J_err err\">\\u70b9\\u51fb\\u52a0\\u8f7d\\u56fe\\u7247</span></div>";
		// Matches either one <br> at the very start, after optional whitespace, or any run of <br>
		// tags at the very end.
		entity.brFindReg = "^\\s*(<br\\s*/?>\\s*)|(<br\\s*/?>\\s*)*$";
		// Paired with "$1$1": a run of three or more <br> tags is replaced by the last captured
		// tag written twice, so the run collapses to two.
		entity.b3ThreeFindReg ="(<br\\s*/?>\\s*){3,}";
		entity.brTHreeReplaceReg ="$1$1";
		entity.replyFindReg = "<div class=\"?reply_wrap\"?>([\\s\\S]*)?</div>\\s*<br\\s*/?>";
		entity.replyReplaceReg = "<div class=\"reply_wrap\">$1</div>";
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		String res = getPreferences().getString("BBS_REG_VIDEO",json);
		if(!TextUtils.isEmpty(res) && !TextUtils.equals(res, "null")){
			return gson.fromJson(res, ItRegEntity.class);
		}
		return entity;
	}
	public static void setOpenAppTime(String openAppTime) {
		getPreferences().edit()
				.putString("OPEN_APP_TIME", openAppTime)
				.commit();
	}
	public static String getOpenAppTime() {
		SharedPreferences sp = getPreferences();
		// When unset, the default is an eight-digit value in the same yyyyMMdd shape getTodayDate
		// produces.
		return sp.getString("OPEN_APP_TIME", "19700101");
	}

	public static void setImgReplaceRegex(String imgReplaceRegex) {
		getPreferences().edit()
				.putString("IMG_REPLACE_REG", imgReplaceRegex)
				.commit();
	}

	public static String getImgReplaceRegex() {
		SharedPreferences sp = getPreferences();
		// The default puts the group captured by the default image-find pattern onto a fixed image
		// host, with fixed size and format suffixes.
		return sp.getString("IMG_REPLACE_REG",
				"http://s.cimg.example/pi/$1.1080x2147483647.75.auto.webp");
	}

	public static boolean isPushPackageMessageEnabled() {
		SharedPreferences sp = getPreferences();
		return sp.getBoolean("PUSH_PACKAGE_MESSAGE", true);
	}

	public static void setPushPackageMessageEnabled(boolean enabled) {
		getPreferences().edit()
				.putBoolean("PUSH_PACKAGE_MESSAGE", enabled)
				.commit();
	}

	// 论坛消息是否开启推送
	public static boolean isPushForumMessageEnabled() {
		SharedPreferences sp = getPreferences();
		return sp.getBoolean("PUSH_FORUM_MESSAGE", true);
	}

	public static void setPushForumMessageEnabled(boolean enabled) {
		getPreferences().edit()
				.putBoolean("PUSH_FORUM_MESSAGE", enabled)
				.commit();
	}

	// 精选
	public static boolean isPushJingxuanMessageEnabled() {
		SharedPreferences sp = getPreferences();
		return sp.getBoolean("PUSH_JINGXUAN_MESSAGE", true);
	}

	public static void setPushJingxuanMessageEnabled(boolean enabled) {
		getPreferences().edit()
				.putBoolean("PUSH_JINGXUAN_MESSAGE", enabled)
				.commit();
	}

	/**
	 * Writes the same PUSH_PACKAGE_MESSAGE key as setPushPackageMessageEnabled, so whichever of
	 * the two setters runs last wins.
	 */
	public static void setPushPackageMessageFlag(boolean flag) {
		getPreferences().edit()
				.putBoolean("PUSH_PACKAGE_MESSAGE", flag)
				.commit();
	}

	public static BitmapUtils getBitmapUtils() {
		// On first call it sets a fade-in animation as the default display config and installs a
		// downloader that calls canDownloadImages on every request. When the check fails the
		// downloader returns -1 instead of fetching; otherwise it uses the stock download. The
		// check runs at download time, so later changes to Wi-Fi or to the option apply without
		// rebuilding.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(MyApplication
					.getInstance().getApplicationContext());

			BitmapDisplayConfig configer = new BitmapDisplayConfig();
			Animation animation = AnimationUtils.loadAnimation(MyApplication
					.getInstance().getApplicationContext(), R.anim.fade_in);
			configer.setAnimation(animation);
			bitmapUtils.configDefaultDisplayConfig(configer);
			// 仅在允许下载图片时才下载
			bitmapUtils
					.configDownloader(new DefaultDownloader() {
						@Override
						public long downloadToStream(String uri,
								OutputStream outputStream,
								final BitmapUtils.BitmapLoadTask<?> info) {
							if (canDownloadImages()) {
								return super.downloadToStream(uri,
										outputStream, info);
							} else {
								return -1;
							}
						}
					});
		}
		return bitmapUtils;
	}

	public static boolean isLoggedIn() {
		String loginSession = FavoriteStore.getLoginSession(MyApplication
				.getInstance().getApplicationContext());
		UserInfoEntity userInfo = getUserInfo();

		// All four conditions must hold: a login token, a stored login session, a profile from
		// getUserInfo, and a non-empty nickname; a profile without a nickname counts as logged
		// out.
		return !TextUtils.isEmpty(LoginConfig.getToken())
				&& !TextUtils.isEmpty(loginSession) && userInfo != null
				&& !TextUtils.isEmpty(userInfo.getNickname());
	}

	public static boolean isMyLove(AttentionEntity attentionEntity) {
		AttentionEntity myLove = getMyLove();
		// The same id with a different mobile-game flag is not a match, and a stored favourite
		// with a null id never matches.
		return myLove != null && attentionEntity != null
				&& myLove.getId() != null
				&& myLove.getId().equals(attentionEntity.getId())
				&& myLove.getIs_mobile_game() == attentionEntity
						.getIs_mobile_game();
	}

	public static AttentionEntity getMyLove() {
		// Kept only in CacheUtil under MY_LOVE, not in the preferences file.
		return (AttentionEntity) CacheUtil.get2("MY_LOVE");
	}

	public static void setMyLove(AttentionEntity attentionEntity) {
		// Null removes the entry instead of storing null.
		if (attentionEntity != null) {
			CacheUtil.put2("MY_LOVE", attentionEntity);
		} else {
			CacheUtil.remove2("MY_LOVE");
		}
	}

	public static UserInfoEntity getUserInfo() {
		// Tries the cache first; on a miss it rebuilds the profile from preferences only if
		// USER_ACCOUNT exists, then caches it so that later calls skip the preference reads.
		// Returns null when neither source holds a profile.
		UserInfoEntity entity = (UserInfoEntity) CacheUtil.get2("USER_INFO");
		if (entity == null) {
			SharedPreferences sp = getPreferences();
			if (sp.contains("USER_ACCOUNT")) {
				entity = new UserInfoEntity();
				entity.setId(sp.getString("USER_ID", null));
				entity.setAccount(sp.getString("USER_ACCOUNT", null));
				entity.setUsername(sp.getString("USERNAME", null));
				entity.setNickname(sp.getString("USER_NICKNAME", null));
				entity.setSmall_logo_url(sp.getString("USER_SMALL_LOGO_URL",
						null));
				entity.setMiddle_logo_url(sp.getString("USER_MIDDLE_LOGO_URL",
						null));
				entity.setLarge_logo_url(sp
						.getString("USER_LARGE_LOGO_URL", null));
				entity.setKidNickname(sp.getString("KID_NICKNAME", null));
				entity.setPidNickname(sp.getString("PID_NICKNAME", null));
				CacheUtil.put2("USER_INFO", entity);
			}
		}
		return entity;
	}

	public static void saveUserInfo(UserInfoEntity userInfo) {
		// A non-null profile needs a non-null account, because the account is lowercased before
		// being cached and persisted. Null clears the cache entry and every profile key, after
		// which getUserInfo returns null and isLoggedIn returns false.
		if (userInfo != null) {
			userInfo.setAccount(userInfo.getAccount().toLowerCase());
			CacheUtil.put2("USER_INFO", userInfo);
			Editor editor = getPreferences().edit();
			editor.putString("USER_ID", userInfo.getId())
					.putString("USER_ACCOUNT", userInfo.getAccount())
					.putString("USERNAME", userInfo.getUsername())
					.putString("USER_NICKNAME", userInfo.getNickname())
					.putString("USER_SMALL_LOGO_URL",
							userInfo.getSmall_logo_url())
					.putString("USER_MIDDLE_LOGO_URL",
							userInfo.getMiddle_logo_url())
					.putString("USER_LARGE_LOGO_URL",
							userInfo.getLarge_logo_url())
					.putString("PID_NICKNAME", userInfo.getPidNickname())
					.putString("KID_NICKNAME", userInfo.getKidNickname());
			editor.commit();
		} else {
			CacheUtil.remove2("USER_INFO");
			Editor editor = getPreferences().edit();
			editor.remove("USER_ID");
			editor.remove("USER_ACCOUNT");
			editor.remove("USERNAME");
			editor.remove("USER_NICKNAME");
			editor.remove("USER_SMALL_LOGO_URL");
			editor.remove("USER_MIDDLE_LOGO_URL");
			editor.remove("USER_LARGE_LOGO_URL");
			editor.remove("PID_NICKNAME");
			editor.remove("KID_NICKNAME");
			editor.commit();
		}
	}

	public static List<String[]> parseStringArrayList(String json) {
		Type type = new TypeToken<List<String[]>>() {
		}.getType();
		// Gson returns null for null input and throws on malformed JSON.
		return new Gson().fromJson(json, type);
	}

	public static String[] parseStringArray(String json) {
		Type type = new TypeToken<String[]>() {
		}.getType();
		return new Gson().fromJson(json, type);
	}

	public static boolean handleSpecialUrl(Context context, String urlFragment) {
		String type = null;
		String termId = null;
		String tid = null;
		String gameId = null;
		String isMobile = null;
		String docId = null;
		String photoId = null;
		// Dispatches on the type query parameter: 2 opens card detail by termid, 3 opens game
		// detail by game_id and is_mobile_game, 4 opens a forum thread by tid, 5 hands a docid to
		// UrlRouter, and 6 opens the picture-set viewer by photosetID. It returns true once a
		// screen starts. A missing query, a missing, "1" or unknown type, or a missing required id
		// returns false. Example: "x?type=2&termid=15" starts card detail with TERM_ID "15".
		Uri uri = Uri.parse(urlFragment);
		boolean isParseSuccess = true;
		if (uri != null && !TextUtils.isEmpty(uri.getQuery())) {
			if (isParseSuccess && uri != null) {
				type = uri.getQueryParameter("type");
				termId = uri.getQueryParameter("termid");
				tid = uri.getQueryParameter("tid");
				gameId = uri.getQueryParameter("game_id");
				isMobile = uri.getQueryParameter("is_mobile_game");
				docId = uri.getQueryParameter("docid");
				photoId = uri.getQueryParameter("photosetID");
			}
			if (!"1".equals(type) && !TextUtils.isEmpty(type)) {
				if ("2".equals(type)) {
					if (TextUtils.isEmpty(termId)) {
						return false;
					} else {
						Intent intent = new Intent(context,
								CardDetailActivity2_.class);
						intent.putExtra("TERM_ID", termId);
						context.startActivity(intent);
					}
					return true;
				} else if ("3".equals(type)) {
					if (TextUtils.isEmpty(gameId)) {
						return false;
					} else {
						Intent intent = new Intent(context,
								GameDetailActivity2_.class);
						AttentionEntity entity = new AttentionEntity();
						entity.setId(gameId);
						// Integer.valueOf throws on a null or non-numeric is_mobile_game, which
						// returns false before anything starts; any number other than 1 marks the
						// game as not mobile.
						try {
							entity.setIs_mobile_game(Integer
									.valueOf(isMobile) == 1 ? true : false);
						} catch (Exception e) {
							return false;
						}
						intent.putExtra("GAME", entity);
						context.startActivity(intent);
					}
					return true;
				} else if ("4".equals(type)) {
					// tid is passed on even when it is null or empty; the thread screen gets only
					// that id plus src=true.
					ForumThreadEntity entity = new ForumThreadEntity();
					entity.setTid(tid);
					Intent intent = new Intent(context,
							ForumThreadDetailActivity.class);
					intent.putExtra("thread", entity);
					intent.putExtra("src", true);
					context.startActivity(intent);
					return true;
				} else if ("5".equals(type)) {
					IndexNewsEntity news = new IndexNewsEntity();
					news.setDocid(docId);
					UrlRouter.openIndexNews(context, news, false);
					return true;
				} else if ("6".equals(type)) {
					// The news entity stays empty, and the set id gets a leading "|":
					// photosetID=abc becomes setid "|abc".
					IndexNewsEntity news = new IndexNewsEntity();
					Bundle args = new Bundle();
					Intent intent = new Intent(context,
							NewsDetialBigPicActivity_.class);

					args.putSerializable("news", news);
					intent.putExtra("setid", "|" + photoId).putExtras(args);
					context.startActivity(intent);
					return true;
				}
				return false;
			} else {
				return false;
			}
		}
		return false;
	}

	// 取出thread id
	public static String extractThreadId(String url) {
		// Tries "tid=<digits>" first and falls back to "thread-<digits>" only when the first
		// pattern is absent, cutting off the 4- or 7-character prefix. "a?tid=42" gives "42", and
		// "thread-8812-1-1.html" gives "8812". A bare "tid=" with no digits still matches, so it
		// yields null without trying the second pattern; no match at all also gives null.
		String tid = null;
		String regex1 = "(tid=[0-9]*)";
		String regex2 = "(thread-[0-9]*)";
		Pattern compile1 = Pattern.compile(regex1);
		Pattern compile2 = Pattern.compile(regex2);
		Matcher m1 = compile1.matcher(url);
		Matcher m2 = compile2.matcher(url);
		if (m1.find()) {
			String targetStr = m1.group();
			if (targetStr.length() >= 5) {
				tid = targetStr.substring(4, targetStr.length());
			}
		} else if (m2.find()) {
			String targetStr = m2.group();
			if (targetStr.length() >= 8) {
				tid = targetStr.substring(7, targetStr.length());
			}
		}
		return tid;
	}

	public static boolean isFirstLoad(Context context) {
		SharedPreferences preferences = getPreferences();
		// Reads the flag, defaulting to true, then writes false at once, so only the very first
		// call ever returns true.
		boolean isFirstLoad = preferences.getBoolean("firstLoad", true);
		preferences.edit().putBoolean("firstLoad", false).commit();
		return isFirstLoad;
	}

    public static boolean isFirstLoad2(Context context) {
        SharedPreferences preferences = getPreferences();
        // Same one-shot pattern on a separate key, so its first true is independent of
        // isFirstLoad.
        boolean isFirstLoad = preferences.getBoolean("firstLoad2", true);
        preferences.edit().putBoolean("firstLoad2", false).commit();
        return isFirstLoad;
    }
	public static String computeMd5(File file) {
		String value = "";
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
			// Memory-maps the whole file and hashes it in one update.
			MappedByteBuffer byteBuffer = input.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16);
			// BigInteger drops leading zeros, so the hex is left-padded to 32 characters: a digest
			// whose first byte is 0x0a gives 31 digits and gains one "0". The output is lowercase,
			// and on an I/O error or a missing algorithm the empty string comes back.
			int len = 32 - value.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					value = "0" + value;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * Preference key that isFirstLoadThread reads and writes.
	 */
	public static String firstLoadThreadKey = "FIRST_LOAD_THREAD_READ_RECORD";

	public static boolean isFirstLoadThread() {
		SharedPreferences sp = AppSettings.getPreferences();
		boolean first = sp.getBoolean(firstLoadThreadKey, true);
		// Unlike isFirstLoad, it writes false only while the stored flag is still true, so later
		// calls skip the commit but give the same one-shot result.
		if (first == true) {
		    sp.edit().putBoolean(firstLoadThreadKey, false).commit();
		}
		return first;
	}

}
