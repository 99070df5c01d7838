/*
 * Turns a URL-encoded push payload into a screen launch. dispatchPushMessage decodes the payload,
 * unwraps its JSON, maps it to a PushMessageEntity and routes on its type to one of the open
 * methods below. Type 2 runs for anyone; the other types need a logged-in user, and types 1, 3 and
 * 4 also check their own push setting in AppSettings. Each open method builds at most one Intent
 * from the entity's subtype, id, url, tid or extra data. It starts that Intent with
 * FLAG_ACTIVITY_NEW_TASK so the launch also works from a non-Activity Context.
 */
package com.netease.iplay.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.IndexTabActivity_;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.ExtraEntity;
import com.netease.iplay.entity.PushMessageEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.news.NewsDetailActivity_;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDispatcher{

	public static void dispatchPushMessage(Context context,String msg){
		try {
			// If decoding fails, the error is only logged and the raw string is parsed as it is.
			msg = URLDecoder.decode(msg,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Unwraps JSON objects that arrive as quoted strings. For example
			// "extra":"{\"tid\":\"5\"}" loses the quote before '{' and after '}', then every
			// backslash, and becomes "extra":{"tid":"5"}. Backslashes inside any other string
			// value are stripped as well.
			msg = msg.replace("\"{", "{").replace("}\"", "}").replaceAll("\\\\", "");
			JSONObject jsonObject = new JSONObject(msg);
			PushMessageEntity messageEntity = JsonUtil.toBean(jsonObject, PushMessageEntity.class);
			ExtraEntity extraEntity = messageEntity.getExtra();
			if (messageEntity != null) {
				int type = messageEntity.getType();
				// 通用类型的推送不需要登录
				if (type == 2 || AppSettings.isLoggedIn()) {
					// Types outside 1 to 5 match no case, so nothing is opened.
					switch (type) {
					case 1:   //卡页
						openCardPage(context, messageEntity);
						break;
					case 2: //通用
						openTypedPage(context, messageEntity);
						break;
					case 3:  //回复
						openForumPost(context, messageEntity, extraEntity);
						break;
					case 4: //新闻推荐
						openNewsExtra(context, messageEntity, extraEntity);
						break;
					// Type 5 opens the exchange record without checking any push setting.
					case 5:
						openBoonRecord(context, messageEntity);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 卡页
	public static void openCardPage(Context context, PushMessageEntity messageEntity) {
		// Acts only when package push messages are enabled. Subtype 1 opens the card list and
		// subtype 5 opens the same list with is_boon set. Any other subtype opens the card detail
		// for the message id, or nothing when the id is empty.
		if (AppSettings.isPushPackageMessageEnabled()) {
			Intent intent = null;
			int subtype = messageEntity.getSubtype();
			if (subtype == 1) {
				intent = new Intent();
				intent.setClass(context, CardActivity_.class);
			} else if (subtype == 5) {
				intent = new Intent();
				intent.setClass(context, CardActivity_.class);
				intent.putExtra("is_boon", true);
			} else {
				if (!TextUtils.isEmpty(messageEntity.getId())) {
					intent = new Intent();
					intent.setClass(context, CardDetailActivity2_.class);
					intent.putExtra("TERM_ID", messageEntity.getId());
				}
			}
			// intent stays null when no branch produced one, and then nothing is started.
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	// 通用
	public static void openTypedPage(Context context, PushMessageEntity messageEntity) {
		Intent intent = null;
		// No setting is checked here. Subtype 1 opens a card detail for the id and 2 a news
		// article for the id. Subtype 3 hands the url to whatever app can view it, and 4 opens a
		// forum thread by tid. Other subtypes, or an empty field, leave intent null.
		int subtype = messageEntity.getSubtype();
		if (subtype == 1) {
			String termId = messageEntity.getId();
			if (!TextUtils.isEmpty(termId)) {
				intent = new Intent();
				intent.setClass(context, CardDetailActivity2_.class);
				intent.putExtra("TERM_ID", termId);
			}
		} else if (subtype == 2) {
			if (!TextUtils.isEmpty(messageEntity.getId())) {
				intent = new Intent();
				intent.setClass(context, NewsDetailActivity_.class);
				intent.putExtra("DOC_ID", messageEntity.getId());
			}
		} else if (subtype == 3) {
			String url = messageEntity.getUrl();
			if (!TextUtils.isEmpty(url)) {
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
			}
		} else if (subtype == 4) {
			String tid = messageEntity.getTid();
			// A blank tid returns at once; nothing is started, the same as a null intent.
			if (HtmlUtil.isBlank(tid)) {
				return;
			}
			// The thread entity carries only the tid; the detail screen receives it under
			// "thread", with "src" set to true.
			ForumThreadEntity entity = new ForumThreadEntity();
			entity.setTid(tid);
			intent = new Intent();
			intent.setClass(context, ForumThreadDetailActivity.class);
			intent.putExtra("thread", entity);
			intent.putExtra("src", true);
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	// 回复
	public static void openForumPost(Context context, PushMessageEntity messageEntity,
			ExtraEntity extraEntity) {
		// Needs forum push enabled and a non-empty tid in the extra. The extra's pid is also
		// passed as thread_pid.
		if (AppSettings.isPushForumMessageEnabled()) {
			Intent intent = null;
			if (extraEntity != null && !TextUtils.isEmpty(extraEntity.getTid())) {
				ForumThreadEntity entity = new ForumThreadEntity();
				entity.setTid(extraEntity.getTid());
				intent = new Intent();
				intent.setClass(context, ForumThreadDetailActivity.class);
				intent.putExtra("thread", entity);
				intent.putExtra("src", true);
				intent.putExtra("thread_pid",
						extraEntity.getPid());
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	// 精选推荐
	public static void openNewsExtra(Context context, PushMessageEntity messageEntity,
			ExtraEntity extraEntity) {
		// Gated by the featured-content push setting. Subtype 1 opens the article named by the
		// extra's docId, and subtype 2 opens the index tab screen with action "2". Any other
		// subtype does nothing.
		if (AppSettings.isPushJingxuanMessageEnabled()) {
			Intent intent = null;
			int subType = messageEntity.getSubtype();
			if (subType == 1) {
				if (extraEntity != null && !TextUtils.isEmpty(extraEntity.getDocId())) {
					intent = new Intent();
					intent.setClass(context, NewsDetailActivity_.class);
					intent.putExtra("DOC_ID", extraEntity.getDocId());
				}
			} else if (subType == 2) {
				intent = new Intent();
				intent.setClass(context, IndexTabActivity_.class);
				intent.setAction("2");
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Opens the exchange record screen with no check; the message's contents are not read.
	 */
	public static void openBoonRecord(Context context, PushMessageEntity messageEntity) {
		Intent intent = new Intent();
		intent.setClass(context, MyBoonExchangeRecordActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
