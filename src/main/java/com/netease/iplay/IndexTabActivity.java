/*
 * Hosts the four-tab main screen. A ViewPager holds news, jingxuan, community and me fragments,
 * and a RadioGroup is kept in step with it; tab changes from either side or from an intent action
 * all go through selectTab. onCreate starts analytics, the daily push report, the image
 * compression settings request and the update-list request, then asks for missing runtime
 * permissions, and initViews runs once IndexTabActivity_ has set the layout. A message chain
 * started from onStart or after login fetches unread counts, then forum prompts, then shows or
 * hides the message dot and broadcasts the result. The update path parses a plain-text version
 * list, downloads the APK on Wi-Fi, and the install step proceeds only when the file's MD5 and
 * signatures match.
 */
package com.netease.iplay;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.analytics.Analytics;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.download.ApkDownloader;
import com.netease.iplay.entity.CompressEntity;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.entity.MsgItemEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.community.mainPage.CommunityFragment;
import com.netease.iplay.fragment.MeFragment_;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.jingxuan.JingxuanFragment;
import com.netease.iplay.news.main.NewsFragment;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.DiskCache;
import com.netease.npnssdk.interfaces.NpnsManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexTabActivity extends BaseActivity {
	protected RadioGroup tabRadioGroup;
	private FrameLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Radio ids in pager order, so tabRadioIds[position] maps a selected page back to its radio
	 * button; the order must match MainPagerAdapter.getItem.
	 */
	private static int[] tabRadioIds = { R.id.newsRadio, R.id.jingxuanRadio, R.id.forumRadio, R.id.meRadio };

	private MainPagerAdapter pagerAdapter;
	protected ActivityManager activityManager;
	private RadioButton newsRadioButton;
	/**
	 * Time of the previous news-tab click, used to detect a second click within one second.
	 */
	private long lastNewsClickTime;
	/**
	 * Set by loadMessageCount; the message dot is shown when this or hasNewBbsPost is true.
	 */
	private boolean hasUnreadMessages;
	private ImageView messageIcon;
	private boolean hasNewBbsPost;
	/**
	 * Time of the last back-press hint; starting at 0 means the first press always shows the hint.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Filled by parseUpdateInfo from the first line of the update list; updateMd5 is later
	 * compared with the downloaded file's MD5.
	 */
	private int newVersionCode;
	private int currentVersionCode;
	private String updateUrl;
	private String updateMd5;
	private ArrayList<NoteEntity> noteList = new ArrayList<>();

	private static final String[] requiredPermissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };

	/**
	 * Request code matched in onRequestPermissionsResult to recognise the answer to
	 * requestMissingPermissions.
	 */
	private final int permissionRequestCode = 0x65;

	/**
	 * Starts the IndexTabActivity_ subclass, not this class, with the given action; the action
	 * strings are the tab selectors handled in initViews and onNewIntent.
	 */
	public static void startWithAction(Context ctx, String action) {
		Intent intent = new Intent(ctx, IndexTabActivity_.class);
		intent.setAction(action);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getTracker().init();
		reportPushRegistration();
		loadCompressConfig();
		// Only onLog acts here: a non-empty text is parsed as the update list, while onSuccess
		// forwards to an empty handler and errors are ignored.
		ApiClient.getInstance().getApkList(new JsonResponseCallback() {
			@Override
			public void onError(Exception e, String msg) {
			}

			@Override
			public void onSuccess(Object obj) {
				onStringResult((String) obj);
			}

			@Override
			public void onLog(String objs) {
				if (!TextUtils.isEmpty(objs)) {
					parseUpdateInfo(objs);
				}
			}

			public void onStringResult(String result) {
			}

		}, channelName.equals("google"));
		// Asks only for the members of requiredPermissions not yet granted; the answer arrives in
		// onRequestPermissionsResult.
		requestMissingPermissions();
	}

	/**
	 * 动态权限申请
	 */
	private void requestMissingPermissions() {
		List<String> missingPermissions = new ArrayList<>();
		// check all required dynamic permissions
		for (String permission : requiredPermissions) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
		// No request is made when all three permissions are already granted.
		if (missingPermissions.size() > 0) {
			ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), permissionRequestCode);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Action strings map to tabs: "1" news (0), "2" jingxuan (1), "4" forum (2), "5" me (3);
		// any other value, including "3", changes nothing.
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.equals("1")) {
			selectTab(0);
			// check also fires tabCheckListener when the checked id changes, which logs an
			// analytics event and calls selectTab again with the same index.
			tabRadioGroup.check(R.id.newsRadio);
		} else if (action.equals("2")) {
			selectTab(1);
			tabRadioGroup.check(R.id.jingxuanRadio);
		} else if (action.equals("4")) {
			selectTab(2);
			tabRadioGroup.check(R.id.forumRadio);
		} else if (action.equals("5")) {
			selectTab(3);
			tabRadioGroup.check(R.id.meRadio);
		}
	}

	/**
	 * 权限申请结果回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode) {
			// Each required permission starts at -1, so one absent from the result, for example
			// when the request is cancelled with empty arrays, counts as denied.
			Map<String, Integer> perms = new HashMap<>();
			// initial status
			for (String permission : requiredPermissions) {
				perms.put(permission, -1);
			}
			// fill with results
			for (int i = 0; i < permissions.length; i++) {
				perms.put(permissions[i], grantResults[i]);
			}
			boolean success = true;
			for (String permission : requiredPermissions) {
				// PERMISSION_GRANTED is 0, so any other value, including the -1 default, clears
				// success.
				if (perms.get(permission) != 0) {
					// Permission Denied
					success = false;
				}
			}
			if (!success) {
				toast2("文件写入权限被拒绝，保存图片,修改头像等功能将失效");
			}

		}
	}

	/**
	 * Called from IndexTabActivity_.onViewChanged after the layout is inflated and tabRadioGroup
	 * is assigned, so tabRadioGroup is non-null here.
	 */
	public void initViews() {
		tabLayout = (FrameLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.indexTabViewPager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The listener is detached while checking, so a swipe does not re-enter selectTab
				// or log a tab-click event; it is reattached right after.
				tabRadioGroup.setOnCheckedChangeListener(null);
				tabRadioGroup.check(tabRadioIds[position]);
				tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		newsRadioButton = (RadioButton) findViewById(R.id.newsRadio);
		newsRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long currentTime = System.currentTimeMillis();
				LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(IndexTabActivity.this);
				// Two clicks less than 1000 ms apart, e.g. at 5000 and 5600 ms, send the
				// scroll-to-top broadcast; the time is updated on every click, so each further
				// quick tap fires again.
				if (currentTime - lastNewsClickTime < 1000) {
					Intent mIntent = new Intent("com.netease.iplay.EVENT_MAIN_FRAGMENT_TOP");
					mLocalBroadcastManager.sendBroadcast(mIntent);
					Analytics.getTracker().trackEvent("NewsDouble");
				}
				lastNewsClickTime = currentTime;
			}
		});
		messageIcon = (ImageView) findViewById(R.id.ivMes);
		tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
		// Checking through the attached listener selects page 0 and logs a News event.
		tabRadioGroup.check(R.id.newsRadio);

		// 非小米设备初始化 NPNS 推送
		if (!DeviceInfo.isXiaomi(this)) {
			NpnsManager.init();
		}
		// Queues the start-app credit task one second later.
		runStartTask();
		// Same action-to-tab mapping as onNewIntent, applied to the intent that created the
		// activity.
		String action = getIntent().getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.equals("1")) {
			selectTab(0);
			tabRadioGroup.check(R.id.newsRadio);
		} else if (action.equals("2")) {
			selectTab(1);
			tabRadioGroup.check(R.id.jingxuanRadio);
		} else if (action.equals("4")) {
			selectTab(2);
			tabRadioGroup.check(R.id.forumRadio);
		} else if (action.equals("5")) {
			selectTab(3);
			tabRadioGroup.check(R.id.meRadio);
		}
	}

	// 获取压缩配置
	protected void loadCompressConfig() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 屏幕宽度
		int width = wm.getDefaultDisplay().getWidth();
		// 屏幕高度
		int height = wm.getDefaultDisplay().getHeight();
		// Each field of the reply is stored only when present, or non-empty for the HTML tag rule,
		// so earlier saved values stay when the server omits one; errors are only logged.
		ApiClient.getInstance().getCdnRegion(width, height, 75, new JsonResponseCallback<CompressEntity>() {
			@Override
			public void onError(Exception e, String msg) {
				AppLog.info(getString(R.string.compressfailer));
			}

			@Override
			public void onSuccess(CompressEntity compressEntity) {
				if (compressEntity.getFindReg() != null) {
					AppSettings.setImgFindRegex(compressEntity.getFindReg());
				}
				if (compressEntity.getReplaceReg() != null) {
					AppSettings.setImgReplaceRegex(compressEntity.getReplaceReg());
				}
				if (compressEntity.getLtNetImgMap() != null) {
					AppSettings.saveRegRules(compressEntity.getLtNetImgMap());
				}
				if (!TextUtils.isEmpty(compressEntity.getUnWrapHtmlTag())) {
					AppSettings.setNewsTextRegex(compressEntity.getUnWrapHtmlTag());
				}
				// A non-empty productKey in tieMap replaces the static MyApplication.appKey for
				// the rest of the process.
				if (compressEntity.getTieMap() != null) {
					Map<String, String> tieMap = compressEntity.getTieMap();
					if (tieMap.containsKey("productKey")) {
						String noteAppKey = tieMap.get("productKey");
						if (!TextUtils.isEmpty(noteAppKey)) {
							MyApplication.appKey = noteAppKey;
						}
					}
				}
			}
		});
	}

	/**
	 * 启动积分任务：启动APP
	 */
	protected void runStartTask() {
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new TaskCompleteTask(IndexTabActivity.this, Tasks.start_app).start();
			}
		}, 1000);
	}

	/**
	 * Window in ms within which a second back press exits.
	 */
	private static final long WAIT_BACK_PRESS_ELAPSE_TIME = 2 * 1000;
	private long pendingTimestamp = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips the superclass, so its default handling does not run; handleBackPress
		// decides between showing the hint and exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void handleBackPress() {
		// A first press, or one more than 2000 ms after the last hint, shows the hint and restarts
		// the window; presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms show
		// the hint twice.
		if (System.currentTimeMillis() - lastBackPressTime > WAIT_BACK_PRESS_ELAPSE_TIME) {
			Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出爱玩", Toast.LENGTH_SHORT);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// activityManager is set by IndexTabActivity_ before super.onCreate; exiting kills
			// this package's background processes, finishes the activity and ends the VM.
			activityManager.killBackgroundProcesses(getPackageName());
			finish();
			System.exit(0);
		}

	}


	/**
	 * Maps a checked radio id to an analytics event and a pager index; ids outside the four tabs
	 * do nothing.
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int clickId) {
			switch (clickId) {
				case R.id.newsRadio:
					Analytics.getTracker().trackEvent("News");
					selectTab(0);
					break;
				case R.id.jingxuanRadio:
					Analytics.getTracker().trackEvent("Column");
					selectTab(1);
					break;
				case R.id.forumRadio:
					Analytics.getTracker().trackEvent("Bbs");
					selectTab(2);
					break;
				case R.id.meRadio:
					Analytics.getTracker().trackEvent("Mine");
					selectTab(3);
					break;
			}
		}
	};

	private void selectTab(int index) {
		// Passing false switches pages without the scroll animation.
		viewPager.setCurrentItem(index, false);
	}

	/**
	 * Positions 0 to 3 match tabRadioIds; a getCount of 4 keeps getItem from being asked for any
	 * other position, where it would return null.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
		 * each call creates a new instance.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return NewsFragment.newInstance();
				case 1:
					return JingxuanFragment.newInstance();
				case 2:
					return new CommunityFragment();
				case 3:
					return new MeFragment_();
			}
			return null;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	// 每天向服务器上报一次推送注册信息
	public static void reportPushRegistration() {
		// Devices where DeviceInfo.isXiaomi is true report the MiPush registration id, and others
		// the NPNS token; an empty value for the device's kind skips the report.
		String registrationId = MiPushClient.getRegId(MyApplication.getInstance());
		String sdkServiceToken = NpnsManager.getToken();
		boolean isXiaoMiPhone = DeviceInfo.isXiaomi(MyApplication.getInstance());
		if (isXiaoMiPhone && TextUtils.isEmpty(registrationId)) return;
		if (!isXiaoMiPhone && TextUtils.isEmpty(sdkServiceToken)) return;
		final String currentDate = AppSettings.getTodayDate();
		// The stored date is updated only on success, so a failed call is tried again on the next
		// call that day, while a successful one suppresses calls until the date changes.
		if (!TextUtils.equals(currentDate, AppSettings.getOpenAppTime())) {
			API.enqueueCall(com.netease.iplay.retrofit.ApiClient.getApiService().setPush("1", isXiaoMiPhone ? registrationId : sdkServiceToken, DeviceInfo.getDeviceUuid(), isXiaoMiPhone ? 1 : 0, "1.5.1", 0), new ApiCallback<Object>() {
				@Override
				public void onSuccess(Object o) {
					AppSettings.setOpenAppTime(currentDate);
				}

				@Override
				public void onError(IplayException e) {

				}
			});
		}
	}

	/**
	 * 当前页面正在使用的状态：同步收藏信息到服务器和推送配置在服务器的状态
	 */
	protected void syncFavorites() {
		// Runs from the login receiver in IndexTabActivity_; it then uploads the four push
		// switches as "1" or "0" strings in package, news, forum, jingxuan order.
		ApiClient.getInstance().completeCreditTask("7", null);
		runStartTask();
		int pushNews = AppSettings.isPushNewsMessageEnabled() ? 1 : 0;
		int pushPackage = AppSettings.isPushPackageMessageEnabled() ? 1 : 0;
		int pushForum = AppSettings.isPushForumMessageEnabled() ? 1 : 0;
		int pushJingxuan = AppSettings.isPushJingxuanMessageEnabled() ? 1 : 0;
		ApiClient.getInstance().updatePushConfig(pushPackage + "", pushNews + "", pushForum + "", pushJingxuan + "", null);
		// 1.保存收藏的新闻
		ApiClient.getInstance().getFavNews(1, 20, new JsonResponseCallback<List<FavNewsEntity>>() {
			@Override
			public void onError(Exception e, String msg) {
			}

			@Override
			public void onSuccess(List<FavNewsEntity> newsEntities) {
				// Only the first 20 server favourites are read; an empty server list causes the
				// local favourites to be uploaded as JSON, otherwise the local ones are replaced
				// by the server's.
				if (newsEntities == null || newsEntities.size() == 0) {
					Gson gson = new Gson();
					ArrayList<FavNewsEntity> serverNewsList = FavoriteStore.getNewsFavorites(IndexTabActivity.this);
					if (serverNewsList != null && serverNewsList.size() != 0) {
						String json = gson.toJson(serverNewsList);
						ApiClient.getInstance().batchSaveNews(json, null);
					}
				} else {
					// Clearing first prevents duplicates when the server list is copied in.
					FavoriteStore.clearNewsFavorites(IndexTabActivity.this);
					for (FavNewsEntity enumerate : newsEntities) {
						FavoriteStore.addNewsFavorite(IndexTabActivity.this, enumerate.docid, enumerate.title);
					}
				}

			}
		});
		// 2.保存收藏的新闻套图
		ApiClient.getInstance().getImgSets(1, 20, new JsonResponseCallback<List<FavImgSetEntity>>() {
			@Override
			public void onError(Exception e, String msg) {
			}

			@Override
			public void onSuccess(List<FavImgSetEntity> favImgSetEntities) {
				// Same merge rule as for news favourites, applied to image sets.
				if (favImgSetEntities == null || favImgSetEntities.size() == 0) {
					Gson gson = new Gson();
					ArrayList<FavImgSetEntity> imgSetItems = FavoriteStore.getImgSetFavorites(IndexTabActivity.this);
					if (imgSetItems != null && imgSetItems.size() != 0) {
						String json = gson.toJson(imgSetItems);
						ApiClient.getInstance().batchSaveImgSets(json, null);
					}
				} else {
					FavoriteStore.clearImgSetFavorites(IndexTabActivity.this);
					for (FavImgSetEntity enumerate : favImgSetEntities) {
						FavoriteStore.addImgSetFavorite(IndexTabActivity.this, enumerate);
					}
				}
			}

		});

		// The message-count refresh starts right away and does not wait for the favourites calls.
		loadMessageCount();

	}



	/**
	 * 获取消息数量 - 新消息
	 */
	protected void loadMessageCount() {
		// Starts the chain loadMessageCount, then loadBbsPromptCount, then updateMessageIcon; it
		// also runs from onStart.
		API.enqueueCall(com.netease.iplay.retrofit.ApiClient.getApiService().getMessageNum(AppSettings.getLastSysMessage()), new ApiCallback<Map<String, MsgItemEntity>>() {
			@Override
			public void onSuccess(Map<String, MsgItemEntity> map) {
				// Replies that arrive after the activity is destroyed are ignored, so no views are
				// touched.
				if (!isActivityDestroyed()) {
					// Keys "1", "2" and "3" must all be present; their unread counts are summed,
					// e.g. 0 + 2 + 0 gives 2 and sets hasUnreadMessages.
					int sys_msg = map.get("1").getNotReadNum();
					int pay_msg = map.get("2").getNotReadNum();
					int before_msg = map.get("3").getNotReadNum();
					int total = sys_msg + pay_msg + before_msg;
					if (total > 0) {
						hasUnreadMessages = true;
					} else {
						hasUnreadMessages = false;
					}
					// The forum query runs only after a successful count, so a failed count leaves
					// the dot unchanged.
					loadBbsPromptCount();
				}
			}

			@Override
			public void onError(IplayException error) {

			}
		});
	}

	private void loadBbsPromptCount() {
		ApiClient.getInstance().getMyComments(1, null);
		API.enqueueBbsCall(com.netease.iplay.retrofit.ApiClient.getApiService().getBbsPromptCount(), new ApiCallback<BbsResponseEntity>() {
			@Override
			public void onSuccess(BbsResponseEntity bbsResponseEntity) {
				if (!isActivityDestroyed()) {
					// Any post count above 0 sets hasNewBbsPost.
					if (bbsResponseEntity.getVariables().getPost().getCount() > 0) {
						hasNewBbsPost = true;
					} else {
						hasNewBbsPost = false;
					}
					updateMessageIcon();
				}
			}

			@Override
			public void onError(IplayException error) {
				// On error the forum flag is cleared, but hasUnreadMessages keeps its value from
				// loadMessageCount.
				hasNewBbsPost = false;
				updateMessageIcon();
			}
		});
	}

	/**
	 * IndexTabActivity_ overrides this to run on the main thread; unlike
	 * updateMessageIconVisibility, it also broadcasts the clear event when nothing is unread.
	 */
	protected void updateMessageIcon() {
		if (hasUnreadMessages || hasNewBbsPost) {
			messageIcon.setVisibility(View.VISIBLE);
			sendBroadcast(new Intent("EVENT_HAS_NEW_MESSAGE"));
		} else {
			messageIcon.setVisibility(View.GONE);
			sendBroadcast(new Intent("com.netease.iplay.EVENT_MES_CLEAR"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadMessageCount();
	}

	/**
	 * Runs on the forum-clear broadcast and reads the stored flag from AppPrefs instead of the two
	 * fields.
	 */
	protected void refreshForumMessageIcon() {
		if (AppPrefs.hasNewMessage(this)) {
			messageIcon.setVisibility(View.VISIBLE);
		} else {
			messageIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the new-version-clear broadcast and recomputes the dot from the two flags without
	 * sending a clear broadcast.
	 */
	protected void updateMessageIconVisibility() {
		if (hasUnreadMessages || hasNewBbsPost) {
			messageIcon.setVisibility(View.VISIBLE);
			sendBroadcast(new Intent("EVENT_HAS_NEW_MESSAGE"));
		} else {
			messageIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects a first line of exactly four space-separated tokens (URL, version, MD5 and a fourth
	 * token not read), then optional JSON lines holding "patch" and a "note" array; a first line
	 * of any other shape ends parsing.
	 */
	private void parseUpdateInfo(String info) {
		Scanner s = new Scanner(info);
		if (s.hasNextLine()) {
			String version = s.nextLine();
			if (TextUtils.isEmpty(version)) return;
			String[] ss = version.split(" ");
			if (ss.length != 4) return;
			updateUrl = ss[0];
			String newVer = ss[1];
			updateMd5 = ss[2];
			String newVerMd5 = ss[3];
			AppLog.info("newest version = " + newVer + " md5 = " + updateMd5);
			String oldVer = DeviceInfo.getAppVersionName(this);
			AppLog.info("current version = " + oldVer);
			// process current version code
			currentVersionCode = DeviceInfo.parseVersionCode(oldVer);
			// A current version code of 0 stops the method before the notes and the update steps.
			if (currentVersionCode == 0) return; // parse error
			// process new version code
			newVersionCode = DeviceInfo.parseVersionCode(newVer);
			// no newer version
			if (currentVersionCode >= newVersionCode) {
				AppLog.info("has no new version");
				DiskCache.getInstance(this).putString("newest_version_md5", "");
				return;
			}
			DiskCache.getInstance(this).putString("newest_version_md5", updateMd5);
		}
		// This is also reached when the text has no lines, in which case newVersionCode keeps its
		// earlier value.
		String updateNote = "";
		while (s.hasNextLine()) {
			String noteStr = s.nextLine();
			// Only lines wrapped in braces are parsed; notes from the entry whose patch parses to
			// newVersionCode are joined one per line, and a malformed line is skipped.
			if (noteStr.startsWith("{") && noteStr.endsWith("}")) {
				try {
					JSONObject obj = new JSONObject(noteStr);
					int patchNum = DeviceInfo.parseVersionCode(obj.optString("patch", "0"));
					if (patchNum == newVersionCode) {
						JSONArray array = obj.getJSONArray("note");
						for (int i = 0; i < array.length(); i++) {
							updateNote += array.getString(i) + "\n";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (AppPrefs.hasNewMessage(this)) {
			messageIcon.setVisibility(View.VISIBLE);
		}
		// 二次提醒
		if (isUpdateFileReady()) {
			// A saved later-time of 0, meaning never postponed, lets the dialog show; after Cancel
			// it waits 604800000 ms, which is 7 days.
			long newsVersionLaterUpdateTime = FavoriteStore.getLong2(this, "timerLaterUpdate", 0L);
			if (System.currentTimeMillis() - newsVersionLaterUpdateTime > 604800000L) {
				showUpdateDialog(false, updateNote);
			}
		}
		// 首次提醒
		else if (AppSettings.isWifiConnected(this)) {
			FavoriteStore.removeValue(this, "timerLaterUpdate");
			downloadUpdate();
		}
	}

	/**
	 * True only if update.apk exists and its MD5 equals updateMd5 from the last parsed list.
	 */
	private boolean isUpdateFileReady() {
		File updateFile = getUpdateFile();
		if (updateFile.exists()) {
			// check update file integrity
			String newFileMd5 = AppSettings.computeMd5(updateFile);
			if (newFileMd5.equals(updateMd5)) {
				AppLog.info("update file has already prepared");
				return true;
			}
		}
		return false;
	}

	private File getUpdateFile() {
		File file;
		// External app storage is used when it is mounted or not removable; the internal files dir
		// is the fallback, including when getExternalFilesDir returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			file = getExternalFilesDir(null);
		} else {
			file = getFilesDir();
		}
		if (file == null) {
			file = getFilesDir();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return new File(file, "update.apk");
	}

	private void downloadUpdate() {
		AppLog.info("apk file downloading");
		File updateFile = getUpdateFile();
		// A directory at the target path is removed so the downloader can write a file there.
		if (updateFile.exists() && updateFile.isDirectory()) {
			updateFile.delete();
		}
		ApkDownloader.getInstance().download(updateUrl, updateFile.getAbsolutePath(), null);
	}

	private void installUpdate() {
		File filePath = getUpdateFile();
		// Both the MD5 check and a signature match with the installed package must pass before the
		// installer is started.
		if (!isUpdateFileReady() || !isSignedAsInstalledApp(filePath)) {
			AppLog.info("update file does not match the installed app");
			return;
		}
		Uri uri = Uri.fromFile(filePath);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = getPackageManager();
		// The archive must name this package and carry at least one signature.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			// Signatures are compared as sets, so their order does not matter but each one must
			// match.
			return new HashSet<>(Arrays.asList(archiveInfo.signatures)).equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void showUpdateDialog(boolean isImportant, String updateNote) {
		// updateNote is shown as the dialog title; because the dialog cannot be cancelled, one of
		// the two buttons must be used.
		final ConfirmDialogImpl d = new ConfirmDialogImpl.ConfirmBuilder(this).setMessage("发现新版本!").setTitle(updateNote).setPositiveButton("现在更新", new ConfirmDialogImpl.ConfirmClickListener() {
			@Override
			public void onClick(ConfirmDialogImpl dialog) {
				dialog.dismiss();
				// Update now clears the postponement, tries to install, and broadcasts the
				// new-version-clear event to refresh the message dot.
				FavoriteStore.removeValue(IndexTabActivity.this, "timerLaterUpdate");
				installUpdate();
				IndexTabActivity.this.sendBroadcast(new Intent("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR"));
			}

		}).setNegativeButton("取消", new ConfirmDialogImpl.ConfirmClickListener() {
			@Override
			public void onClick(ConfirmDialogImpl dialog) {
				dialog.dismiss();
				// Cancel stores the current time, which starts the seven-day wait checked in
				// parseUpdateInfo.
				Calendar calendar = Calendar.getInstance();
				FavoriteStore.putLong2(IndexTabActivity.this, "timerLaterUpdate", calendar.getTimeInMillis());
			}
		}).getDialog();
		d.setCancelable(false);
		d.show(getSupportFragmentManager(), "UPDATE");
	}

}
