/*
 * Prepares share content for a web page, article, gift or lottery entry and sends it through
 * ShareSDK to one of eight platforms chosen by an integer shareType from 0 to 7. A set* method
 * first fills the title, image, text, SMS and Weibo strings and marks hasShareInfo. shareTo then
 * stores the type, onSuccess maps it to a Platform, buildShareParams fills that platform's fields,
 * and onFailure registers the callback listener and starts the share. SDK results arrive in
 * onComplete, onError and onCancel, are wrapped as Messages and dispatched through UIHandler to
 * handleMessage, which shows a toast and calls the optional ShareListener.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.mob.tools.utils.UIHandler;
import com.netease.iplay.R;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.leaf.lib.util.HtmlUtil;

import java.util.HashMap;

public class ShareHelper implements Handler.Callback, PlatformActionListener {

	Context context;
	/**
	 * Platform code read by both onSuccess and buildShareParams: 0 Yixin, 1 Yixin moments, 2
	 * WeChat, 3 WeChat moments, 4 QQ, 5 QZone, 6 Sina Weibo, 7 SMS.
	 */
	public int shareType;
	String title;
	String imageUrl;
	String text;
	String smsText;
	String weiboText;
	String url;
	/**
	 * Every set* method sets this to true and no method here resets it; after a successful share
	 * it decides whether the share task is started instead of the plain success toast.
	 */
	public Boolean hasShareInfo = false;
	/**
	 * Optional; handleMessage null-checks it before each callback.
	 */
	private ShareListener listener;

	public void setShareListener(ShareListener listener) {
		this.listener =listener;
	}
	public ShareHelper(Context context) {
		this.context = context;
		// The SDK has to be initialized before onSuccess asks it for any Platform, so this runs
		// when the helper is created.
		ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
	}
	public interface ShareListener{
		public void onSuccess();
		public void onFailure();
		public void onCancel2();
	}
	
	private PlatformActionListener actionListener;

	// 分享前设置到网页的基本数据
	public void setWebPageInfo(String title, String imgurl, String text,
			String url) {
		hasShareInfo = true;
		this.title = title;
		this.imageUrl = imgurl;
		this.text = text;
		// buildShareParams later appends a space and the url to this Weibo text.
		this.weiboText = new String(new StringBuffer("//分享：").append(this.title)
				.append("@示例社区"));
		// This method and setArticleInfo differ only in the SMS prefix. The Weibo text is built from
		// the title alone.
		this.smsText = new String(new StringBuffer("分享网页：").append(title).append(""));
		this.url = url;
	}

	// 分享新闻前设置的基本数据
	public void setArticleInfo(String title, String imgurl, String text,
			String url) {
		hasShareInfo = true;
		this.title = title;
		this.imageUrl = imgurl;
		this.text = text;
		this.weiboText = new String(new StringBuffer("//分享：").append(this.title)
				.append("@示例社区"));
		this.smsText = new String(new StringBuffer("分享新闻：").append(title).append(""));
		this.url = url;
	}

	Bitmap bitmap;

	// 分享前礼包分享里需要设置的数据
	public void setGiftWithImage(String gamename, String giftname,
			String imgurl, String url, Bitmap bm) {
		hasShareInfo = true;
		// With gamename G and giftname P the title is 《G》P and the QQ/WeChat text is 《G》P开始领号,
		// while the Weibo text leaves out the 《》 marks.
		this.title = new String(new StringBuffer("《" + gamename + "》")
				.append(giftname));

		this.imageUrl = imgurl;
		this.weiboText = new String(new StringBuffer("我正在领取")
				.append(gamename).append(giftname)
				.append("，正在玩的小伙伴别错过吆!！  @示例社区"));

		this.smsText = new String(new StringBuffer("我正在领取")
				.append("《" + gamename + "》").append(giftname).append("，你也快来!"));
		this.text = new String(new StringBuffer("《" + gamename + "》")
				.append(giftname).append("开始领号"));
		this.url = url;
		bitmap = bm;
	}
	
	public void setLotteryEntry(String gamename, String lotteryName,
			String imgurl, String url) {
		hasShareInfo = true;
		this.title = new String(new StringBuffer("《" + gamename + "》")
				.append(lotteryName));

		this.imageUrl = imgurl;
		// Here the Weibo text wraps the game name in 《》 and the SMS text below does not, the
		// reverse of setGiftWithImage.
		this.weiboText = new String(new StringBuffer("我刚刚参与了")
				.append("《" + gamename + "》").append(lotteryName)
				.append("摇号，正在玩的小伙伴们别错过哟！  @示例社区"));

		this.smsText = new String(new StringBuffer("我刚刚兑换了")
				.append(gamename).append(lotteryName)
				.append("摇号资格，你也快来！"));
		this.text = new String(new StringBuffer("《" + gamename + "》")
				.append(lotteryName).append("开始领号"));
		this.url = url;
	}

	// 分享前礼包分享里需要设置的数据
	public void setSimpleGiftWithImage(String title2, String imgurl, String url,
			Bitmap bm) {
		hasShareInfo = true;
		// The caller's title2 is used unchanged as the title and as the base of all the other
		// texts.
		this.title = new String(new StringBuffer(title2));

		this.imageUrl = imgurl;
		this.weiboText = new String(new StringBuffer("我正在领取")
				.append(title2).append("，正在玩的小伙伴别错过吆!！  @示例社区"));

		this.smsText = new String(new StringBuffer("我正在领取").append(title2)
				.append("，你也快来!"));
		this.text = new String(new StringBuffer(title2).append("开始领号"));
		this.url = url;
		bitmap = bm;
	}

	// 分享已领取的礼包前需要设置的数据
	public void setClaimedGift(String gamename, String giftname,
			String imgurl, String url) {

		hasShareInfo = true;
		this.title = new String(new StringBuffer("《" + gamename + "》")
				.append(giftname));

		this.imageUrl = imgurl;
		this.weiboText = new String(new StringBuffer("我刚刚领取了")
				.append("《" + gamename + "》").append(giftname)
				.append("，正在玩的小伙伴们别错过哟！  @示例社区"));
		this.smsText = new String(new StringBuffer("我刚刚领取了")
				.append(gamename).append(giftname).append("，快领光啦!"));
		this.text = new String(new StringBuffer("《" + gamename + "》")
				.append(giftname).append("开始领号"));
		this.url = url;
	}

	public void setSimpleClaimedGift(String gamename, String imgurl, String url) {
		hasShareInfo = true;
		this.title = new String(new StringBuffer(gamename));

		this.imageUrl = imgurl;
		this.weiboText = new String(new StringBuffer("我刚刚领取了").append(gamename)
				.append("，正在玩的小伙伴们别错过哟！  @示例社区"));
		this.smsText = new String(new StringBuffer("我刚刚领取了").append(gamename)
				.append("，快领光啦!"));
		this.text = new String(new StringBuffer(gamename).append("开始领号"));
		this.url = url;
	}

	// 按 shareType 组装各平台的分享参数
	public Platform.ShareParams buildShareParams(Platform plat) {

		Platform.ShareParams sp = new Platform.ShareParams();
		// Every platform gets the same share type; only the fields set below differ by platform.
		sp.setShareType(4);
		// All platforms get the suffixed title, so the title 《G》P is sent as 《G》P_示例网.
		sp.setTitle(title + "_示例网");

		// Weibo and SMS put the link inside the text itself (text, a space, then url), whereas the
		// other branches pass it as a separate url field.
		if (this.shareType == 6) {
			// 新浪微博
			sp.setText(weiboText + " " + url);// 微博上文字
			sp.setImageUrl(imageUrl);// 微博上图

			AppLog.info("share imgurl = " + imageUrl);
			sp.setTitleUrl(url);
		} else if (this.shareType == 7) {
			// 短信分享
			sp.setUrl(url);
			sp.setText(smsText + " " + url);// 文字信息
		} else if (this.shareType == 4
				|| this.shareType == 5) {
			// QQ、QQ空间
			String qqText = text;
			// Both QQ codes reach this branch; the platform name, not shareType, decides whether
			// the text becomes a single space for QZone.
			if (plat.getName().equals(QZone.NAME)) {
				qqText = " ";// QQ空间分享时文字置为空格
			}
			sp.setUrl(url);
			sp.setTitleUrl(url);
			sp.setText(qqText);
			sp.setImageUrl(imageUrl);
		} else if (this.shareType == 3) {
			// 微信朋友圈
			sp.setUrl(url);
			sp.setText(text);
			sp.setImageUrl(imageUrl);

		} else {
			// 其他平台（微信、易信好友等）
			sp.setUrl(url);
			sp.setText(text);
			sp.setImageUrl(imageUrl);
		}

		return sp;
	}

	// 按 shareType 取对应的分享平台
	protected Platform onSuccess() {
		Platform plat = null;
		// A shareType outside 0 to 7 matches no case and the method returns null.
		switch (shareType) {
		case 6: {
			// sinaWeibo
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		}
			break;
		case 2: {
			// weChatFriends
			plat = ShareSDK.getPlatform("Wechat");
		}
			break;
		case 3: {
			// weChatMoments
			plat = ShareSDK.getPlatform("WechatMoments");
		}
			break;
		case 0: {
			// yixin
			plat = ShareSDK.getPlatform("Yixin");
		}
			break;
		case 1: {
			// yixinMoments
			plat = ShareSDK.getPlatform("YixinMoments");
		}
			break;
		case 4: {
			// qq
			plat = ShareSDK.getPlatform("QQ");
		}
			break;
		case 5: {
			// qzone
			plat = ShareSDK.getPlatform(QZone.NAME);
		}
			break;
		case 7: {
			// sms
			plat = ShareSDK.getPlatform("ShortMessage");
		}
			break;
		}

		return plat;
	}

	public void onFailure() {
		// Depends on shareType already holding a code that onSuccess maps to a platform, since
		// plat is used without a null check.
		Platform plat = onSuccess();
		Platform.ShareParams sp = buildShareParams(plat);

		// With no actionListener, this object receives the SDK results and routes them to
		// handleMessage.
		if (actionListener == null) {
			plat.setPlatformActionListener(this);
		} else {
			plat.setPlatformActionListener(actionListener);
		}
		plat.share(sp);
	}

	public void shareTo(int shareType) {
		// The type must be stored before onFailure runs, because both the platform lookup and the
		// parameter building read it.
		this.shareType = shareType;
		onFailure();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// arg1 tells handleMessage which result arrived: 1 complete, 2 error, 3 cancel; arg2
		// carries the SDK action.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj holds the Throwable rather than the platform,
		// because case 2 picks its message from the exception type.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		switch (msg.arg1) {
		case 1: {
			Platform plat = (Platform) msg.obj;
			// While the share task is not yet done, the task is started and text stays empty, so
			// no success toast is shown for that share.
			if (hasShareInfo) {

				if (!TaskCompleteTask.isTaskDone(Tasks.share_for_card.getId())) {
					new TaskCompleteTask(context, Tasks.share_for_card).start();
					text = "";
				} else {
					text = context.getString(R.string.shareSuccess);
				}
			} else {
				text = context.getString(R.string.shareSuccess);
			}
			
			if(listener !=null){
				listener.onSuccess();
			}
		}
			break;
		case 2: {
			// Exceptions are matched by their simple class name, so the check needs no import of
			// the SDK exception classes.
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			} else if ("YixinClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = context.getString(R.string.yixin_client_inavailable);
			} else if ("ClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = context.getString(R.string.yixin_client_inavailable);
			} else {
				text = "分享失败";
			}
			
			
			if(listener !=null){
				listener.onFailure();
			}
		}
			break;
		case 3: {
			Platform plat = (Platform) msg.obj;
			// The toast names the platform, for example QQ取消分享.
			text = plat.getName();
			text = text + "取消分享";
			
			if(listener !=null){
				listener.onCancel2();
			}
		}
			break;
		}
		// Empty text, as left by the task branch in case 1, skips the toast.
		if (!HtmlUtil.isBlank(text)) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
		// Returning false reports the message as not consumed.
		return false;
	}

}
