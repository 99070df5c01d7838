/*
 * Drives the settings screen. afterViews fills the title, logout row, new-version marker, Wi-Fi
 * image switch and cache size, and the other protected methods carry out the screen's actions. The
 * update path starts in checkUpdate, whose callback hands the list text to parseUpdateInfo. That
 * method compares the newest listed version with the installed one, then either offers an already
 * downloaded, verified APK through showUpdateDialog or starts a download on Wi-Fi.
 * latestVersionCode, updateUrl and updateMd5 are set by parseUpdateInfo and read by the later
 * update steps, and installUpdate verifies the file again before opening the installer.
 */
package com.netease.iplay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.download.ApkDownloader;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.CacheUtils;
import com.netease.iplay.util.SessionPrefs;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.loginapi.LoginConfig;
import com.netease.loginapi.LoginManager;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	protected TextView titleText;
	protected CheckBox wifiSwitch;
	protected TextView cacheSizeText;
	protected ProgressBar progressBar;

	protected TextView clearCacheButton;
	protected RelativeLayout logoutRow;
	protected ImageView newsVersionLine;
	protected TextView newsVersionMsg;

	/**
	 * Codes produced by versionToCode; latestVersionCode is also matched against the version of
	 * each patch-note entry.
	 */
	private int latestVersionCode, currentVersionCode;
	/**
	 * First and third space-separated fields of the update list's first line; isUpdatePrepared and
	 * downloadUpdate read them after parseUpdateInfo sets them.
	 */
	private String updateUrl, updateMd5;
	String defaultText="";

	protected void afterViews() {
		titleText.setText("设置");
		UserInfoEntity user = AppSettings.getUserInfo();
		// The logout row is shown only when the login flag is set and stored user info also
		// exists.
		if (AppSettings.isLoggedIn() && user != null) {
			logoutRow.setVisibility(View.VISIBLE);
		} else {
			logoutRow.setVisibility(View.GONE);
		}

		if (AppPrefs.hasNewVersionFlag(this)) {
			newsVersionLine.setVisibility(View.VISIBLE);
			newsVersionMsg.setVisibility(View.VISIBLE);
		} else {
			newsVersionLine.setVisibility(View.INVISIBLE);
			newsVersionMsg.setVisibility(View.INVISIBLE);
		}

		wifiSwitch.setChecked(AppSettings.isDownloadImgOnlyWifi());

		// The subclass runs this on a background executor, so the size text appears once the
		// measurement finishes.
		showCacheSize();

	}

	protected void checkUpdate() {
		// Any channel name other than this exact, case-sensitive value sends false.
		boolean isGoogle = channelName.equals("google");
		ApiClient.getInstance().getApkList(
				new JsonResponseCallback<String>() {
					@Override
					public void onSuccess(String response) {
						handleText(response);
					}

					@Override
					public void onLog(String response) {
						// Update parsing is driven from this callback, and empty text is ignored.
						if (!TextUtils.isEmpty(response)) {
							parseUpdateInfo(response);
						}
					}

					public void handleText(String response){

					}

					@Override
					public void onFailure(Exception error, String msg) {
					}
				}, isGoogle);
	}

	protected void close() {
		finish();
	}

	protected void openForumDetail() {
		Intent intent = new Intent(SettingActivity.this,
				ForumDetailActivity.class);
		intent.putExtra("forum_fid", "400");
		startActivity(intent);
	}

	protected void openPushSettings() {
		startActivity(new Intent(this, SettingPushActivity_.class));
	}

	protected void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	protected void clearCache() {
		progressBar.setVisibility(View.VISIBLE);
		cacheSizeText.setVisibility(View.GONE);
		// Shows the busy state first; doClearCache then runs in the background, and this state
		// stays until setCacheSizeText is posted back.
		clearCacheButton.setText("清理中");
		doClearCache();
	}

	protected void doClearCache() {
		// Clears the app caches, the image loader's disk cache, then the bitmap cache in memory
		// and on disk; no status from these calls is checked.
		CacheUtils.clearAll(SettingActivity.this, new String[0]);
		ImageLoader.getInstance().clearDiskCache();
		BitmapUtils bitmapUtils = AppSettings.getBitmapUtils();
		bitmapUtils.clearMemoryCache();
		bitmapUtils.clearDiskCache();

		// The subclass posts showCleanFinished and setCacheSizeText to the main thread in this
		// order, and setCacheSizeText resets the button label, so the row ends with that label and
		// a formatted zero size.
		showCleanFinished();
		setCacheSizeText(Formatter.formatFileSize(this, 0));
	}

	protected void showCleanFinished() {
		clearCacheButton.setText("清理完成");
	}

	protected void showCacheSize() {
		long size = CacheUtils.getSize(this, new String[0]);
		setCacheSizeText(Formatter.formatFileSize(this, size));
	}

	/**
	 * Returns the whole cache row to its idle state: label restored, spinner hidden, size text
	 * shown.
	 */
	protected void setCacheSizeText(String value) {
		clearCacheButton.setText("清理缓存");
		progressBar.setVisibility(View.GONE);
		cacheSizeText.setVisibility(View.VISIBLE);
		cacheSizeText.setText(value);
		cacheSizeText.setVisibility(View.VISIBLE);
	}

	protected void logout() {
		// Login state is cleared and the logout request sent before the logged-out flag is stored
		// and both events are broadcast.
		LoginManager.getInstance().logout();
		Requests.logout.executeGet();
		LoginConfig.clearAccount();
		SessionPrefs.setLoggedOut(true);
		sendBroadcast(new Intent("com.netease.iplay.EVENT_FORUM_MES_CLEAR"));
		sendBroadcast(new Intent("com.netease.iplay.EVENT_LOGOUT"));
		finish();
	}

	protected void onWifiSwitchChanged(CompoundButton buttonView,
			boolean isChecked) {
		AppSettings.setDownloadImgOnlyWifi(isChecked);
	}

	// ==========app更新逻辑==========

	private void parseUpdateInfo(String content) {
		// Expected first line: "<url> <version> <md5> <minVersion>", for example "<url> 2.4.0
		// <md5> 2.0.0".
		Scanner scanner = new Scanner(content);
		if (scanner.hasNextLine()) {
			String firstLine = scanner.nextLine();
			if (TextUtils.isEmpty(firstLine)) {
				return;
			}
			String[] split = firstLine.split(" ");
			// Any other token count stops the check, including one caused by a double space, which
			// yields an empty token.
			if (split.length != 4) {
				return;
			}
			updateUrl = split[0];
			String latestVersionName = split[1];
			updateMd5 = split[2];
			String latestMinVersionName = split[3];
			AppLog.info("newest version = " + latestVersionName + " md5 = "
					+ updateMd5);
			String currentVersionName;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				currentVersionName = packageInfo.versionName;
				AppLog.info("current version = " + currentVersionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}
			currentVersionCode = versionToCode(currentVersionName);
			latestVersionCode = versionToCode(latestVersionName);
			// Equal codes count as up to date: installed 2.3.15 (20315) against listed 2.3.15
			// stops here, while listed 2.4.0 (20400) goes on.
			if (currentVersionCode >= latestVersionCode) {
				AppLog.info("has no new version");
				return;
			}
		}
		StringBuilder builder = new StringBuilder();
		// Remaining lines are patch notes, and only lines that start with "{" and end with "}" are
		// parsed.
		while (scanner.hasNextLine()) {
			String patchLog = scanner.nextLine();
			if (patchLog.startsWith("{") && patchLog.endsWith("}")) {
				try {
					JSONObject patchObj = new JSONObject(patchLog);
					String patchVersion = patchObj.optString("patch", "0");
					// Keeps notes only for the listed version; an entry without "patch" falls back
					// to "0", which maps to code 0.
					if (versionToCode(patchVersion) == latestVersionCode) {
						JSONArray contentArray = patchObj.getJSONArray("note");
						for (int i = 0; i < contentArray.length(); i++) {
							builder.append(contentArray.getString(i)).append(
									"\n");
						}
					}
				} catch (JSONException e) {
					// A malformed entry or one without a "note" array is skipped, and later lines
					// are still read.
					e.printStackTrace();
				}
			}
		}
		String patchLog = builder.toString();

		// An existing file with a matching MD5 and signature is offered at once; otherwise a
		// download starts only on Wi-Fi, and on other networks nothing happens.
		if (isUpdatePrepared()) {
			// 本地已有
			showUpdateDialog(false, patchLog);
		} else if (AppSettings.isWifiConnected(this)) {
			FavoriteStore.removeValue(this, "timerLaterUpdate");
			downloadUpdate();
		}
	}

	private boolean isUpdatePrepared() {
		boolean result;
		File updateFile = getUpdateFile();
		// A missing file counts as not prepared, and nothing is hashed.
		if (updateFile.exists()) {
			String localMd5 = AppSettings.computeMd5(updateFile);
			// Exact string match, so the listed checksum must use the same letter case that
			// computeMd5 produces.
			result = localMd5.equals(updateMd5)
					&& hasSameSignature(updateFile);
			if (result) {
				AppLog.info("update file has already prepared");
			}
		} else {
			result = false;
		}
		return result;
	}

	private File getUpdateFile() {
		File updateDir;
		String state = Environment.getExternalStorageState();

		// External app storage is used when it is mounted or not removable; getExternalFilesDir
		// may still return null, which falls back to internal storage below.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| !Environment.isExternalStorageRemovable()) {
			updateDir = getExternalFilesDir(null);
		} else {
			updateDir = getFilesDir();
		}
		if (updateDir == null) {
			updateDir = getFilesDir();
		}
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		// Preparing, downloading and installing all address this one fixed path.
		return new File(updateDir, "update.apk");
	}

	private void downloadUpdate() {
		AppLog.info("apk file downloading");

		File updateFile = getUpdateFile();
		// A directory at the target path is deleted so the download can write a file there.
		if (updateFile.exists() && updateFile.isDirectory()) {
			updateFile.delete();
		}
		ApkDownloader.getInstance().download(updateUrl,
				updateFile.getAbsolutePath(), null);
	}

	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures or belongs to
			// another package.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the archive's signatures must match
			// the installed app's in count and order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installUpdate() {
		File updateFile = getUpdateFile();
		// Existence and signature are checked again at install time, independent of any earlier
		// isUpdatePrepared result.
		if (!updateFile.exists() || !hasSameSignature(updateFile)) {
			AppLog.info("update file signature does not match");
			return;
		}
		Uri updateUri = Uri.fromFile(updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(updateUri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private int versionToCode(String version) {
		int code = 0;
		if (!TextUtils.isEmpty(version)) {
			// Needs exactly three dot-separated numbers: "2.3.15" gives 2*10000 + 3*100 + 15 =
			// 20315, while "2.3" or a non-numeric part gives 0.
			String[] split = version.split("\\.");
			if (split.length == 3) {

				try {
					// Codes keep version order only while the minor and patch parts stay below
					// 100.
					int major = Integer.valueOf(split[0]) * 10000;
					int minor = Integer.valueOf(split[1]) * 100;
					code = Integer.valueOf(split[2]) + (major + minor);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	public void showUpdateDialog(boolean forceUpdate, String updateMessage) {
		// The positive button clears the postpone time, installs and broadcasts that the
		// new-version marker can be cleared; the negative button stores the current time under the
		// same key.
		ConfirmDialogImpl dialog = new ConfirmDialogImpl.ConfirmBuilder(this)
				.setTitle("发现新版本!").setMessage(updateMessage)
				.setPositiveButton("现在更新", new ConfirmDialogImpl.ConfirmClickListener() {

					@Override
					public void onClick(ConfirmDialogImpl dialog) {
						dialog.dismiss();
						FavoriteStore.removeValue(SettingActivity.this,
								"timerLaterUpdate");
						installUpdate();
						sendBroadcast(new Intent("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR"));
					}
				}).setNegativeButton("取消", new ConfirmDialogImpl.ConfirmClickListener() {

					@Override
					public void onClick(ConfirmDialogImpl dialog) {
						dialog.dismiss();
						Calendar c = Calendar.getInstance();
						FavoriteStore.putLong2(SettingActivity.this,
								"timerLaterUpdate",
								c.getTimeInMillis());
					}
				}).getDialog();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "UPDATE");
	}

	// ==========app更新逻辑==========

}
