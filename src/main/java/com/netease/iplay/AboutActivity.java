/*
 * Shows the about screen with the version name, the title, a disclaimer link and an update entry
 * whose label follows the download state. Tapping the entry while no download runs fetches update
 * info through ApiClient. handleUpdateInfo parses it, compares versions, and for a newer version
 * opens a dialog whose positive button either installs an already verified update.apk or starts
 * ApkDownloader writing to that file. downloadUrl, md5Checksum and latestVersionCode are set
 * during parsing and read later by the download, the verification and the note matching.
 * downloadListener keeps the label in step with the shared downloader, so onDestroy detaches it.
 */
package com.netease.iplay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.download.ApkDownloader;
import com.netease.iplay.leaf.lib.util.AppInfoUtils;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.AppPrefs;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

  @Bind(R.id.checkUpdateTextView)
  protected TextView checkUpdateTextView;

  private int latestVersionCode;
  private int currentVersionCode;
  private String downloadUrl;
  private String md5Checksum;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ButterKnife.bind(this);
    String version = AppInfoUtils.getVersionName(this);
    versionNameText.setText(version);
    /* 初始化title */
    titleText.setText(getTitle());

    // A download started earlier keeps running in the shared downloader, so a new screen
    // reattaches its listener instead of offering another check.
    if (ApkDownloader.getInstance().isDownloading()) {
      checkUpdateTextView.setText("下载中");
      ApkDownloader.getInstance().setListener(downloadListener);
    } else if (AppPrefs.hasNewVersion(this)) {
      checkUpdateTextView.setText("爱玩有新版本了！点我查看！");
      checkUpdateTextView.setTextColor(this.getResources().getColor(R.color.main_color_red));
    } else {
      checkUpdateTextView.setText("检查更新");
      checkUpdateTextView.setTextColor(this.getResources().getColor(R.color.main_color_black));
    }
  }

  @Bind(R.id.versionNameText)
  protected TextView versionNameText;


  @Bind(R.id.titleText)
  protected TextView titleText;


  @OnClick(R.id.checkUpdateTextView)
  protected void checkUpdateClick() {
    // Ignoring taps during a download keeps a second download from writing into the same
    // update.apk.
    if (!ApkDownloader.getInstance().isDownloading())
      checkUpdate();
  }


  private void checkUpdate() {
    // Only onLog acts on data, and only on a non-empty string, which it parses as update info;
    // onSuccess passes to an empty method and errors are dropped, so the label stays as it was.
    ApiClient.getInstance().getApkList(new JsonResponseCallback() {
      @Override
      public void onSuccess(Object result) {
        String body = (String) result;
        onBodyReceived(body);
      }

      public void onBodyReceived(String body) {

      }

      @Override
      public void onLog(String result) {
        if (TextUtils.isEmpty(result) == false) {
          handleUpdateInfo(true, result);
        }

      }

      @Override
      public void onError(Exception e, String msg) {
      }
    }, channelName.equals("google")); // 是否渠道包

  }


  @OnClick(R.id.closeBtn)
  protected void closeBtnClick() {
    finish();
  }


  @OnClick(R.id.mzText)
  protected void onMzTextClick() {
    AppSettings.openWebViewAlt(this, "http://portal.example/special/app_mianze/", "免责声明");
  }


  @Override
  protected void onDestroy() {
    // ApkDownloader is a singleton, so clearing the listener stops it calling into this destroyed
    // activity's views.
    ApkDownloader.getInstance().setListener(null);
    super.onDestroy();
  }


  /**
   * Expects a first line "url version md5 type" separated by single spaces, such as "u 2.3.1 abc
   * apk", which sets latestVersionCode to 20301. Later lines that are whole JSON objects can
   * supply release notes.
   */
  private void handleUpdateInfo(Boolean flag, String res) {

    Scanner scanner = new Scanner(res);
    // 获取版本信息
    if (scanner.hasNextLine()) {
      String line = scanner.nextLine();

      // First line
      if (TextUtils.isEmpty(line)) {
        return;
      }
      String[] info = line.split(" ");
      // A first line without exactly four fields ends parsing silently; a doubled space adds an
      // empty field and also fails this check.
      if (info.length != 4) {
        return;
      }
      downloadUrl = info[0];
      String newestVersion = info[1];
      md5Checksum = info[2];
      String type = info[3];
      AppLog.info("newest version = " + newestVersion + " md5 = " + md5Checksum);

      // 获取当前版本
      String currentVersion;
      try {
        currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        AppLog.info("current version = " + currentVersion);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return;
      }

      // 比较版本号
      currentVersionCode = versionToCode(currentVersion);
      latestVersionCode = versionToCode(newestVersion);
      // An equal or older remote version stops here. A version string that cannot be parsed
      // becomes 0, so an unparsable remote version never prompts an update.
      if (currentVersionCode >= latestVersionCode) {
        checkUpdateTextView.setText("已拥有最新版本，敬请期待");
        checkUpdateTextView.setTextColor(this.getResources().getColor(R.color.tv91));
        AppLog.info("has no new version");
        return;
      }
    }


    // 提取有用信息
    String note = "";
    while (scanner.hasNextLine()) {
      String line = scanner.nextLine();
      // Only lines that start with "{" and end with "}" are parsed, so other text in the body is
      // ignored.
      if (!(line.startsWith("{") && line.endsWith("}"))) {
        continue;
      }
      try {
        JSONObject json = new JSONObject(line);
        // Notes are collected from every entry whose "patch" maps to the same code as the latest
        // version, and several matching entries are joined. A missing patch defaults to "0", which
        // gives code 0.
        int patch = versionToCode(json.optString("patch", "0"));
        if (patch == latestVersionCode) {
          JSONArray note_array = json.getJSONArray("note");
          for (int i = 0; i < note_array.length(); i++) {
            note += note_array.getString(i) + "\n";
          }
        }
      } catch (JSONException e) {
        // A malformed JSON line is skipped and the loop moves on to the next line.
        e.printStackTrace();
      }
    }

    // note is empty when no entry matched; the dialog opens either way.
    showUpdateDialog(false, note);
  }


  private ApkDownloader.DownloadListener2 downloadListener = new ApkDownloader.DownloadListener2() {

    @Override
    public void onStart() {
      checkUpdateTextView.setText(getString(R.string.connecting));
    }

    @Override
    public void onFinish() {
      checkUpdateTextView.setText(getString(R.string.newclickme));
      checkUpdateTextView.setTextColor(getResources().getColor(R.color.main_color_red));
    }

    @Override
    public void onError(Exception e, String downloadId) {
      checkUpdateTextView.setText(R.string.downloadFailed);
    }

    @Override
    public void onProgress(int total, int currSize) {
      // Widening to long before multiplying keeps currSize*100 from overflowing int on large
      // files, e.g. 5,000,000 of 20,000,000 gives 25; a zero total shows 0% instead of dividing by
      // zero.
      int rate = total > 0 ? (int) ((long) currSize * 100 / total) : 0;
      checkUpdateTextView.setText(getString(R.string.downloadpro) + rate + "%");
    }
  };

  /**
   * 检查更新文件是否已经准备好
   */
  private boolean isUpdateFileReady() {
    File file = getUpdateFile();
    // An existing file is reused only if its MD5 equals the checksum from the last parse and its
    // package and signatures match the installed app; otherwise the dialog downloads it again.
    if (file.exists() && AppSettings.computeMd5(file).equals(md5Checksum) && hasMatchingSignature(file)) {
      AppLog.info("update file has already prepared");
      return true;
    }
    return false;
  }

  /**
   * 检查更新文件的包名和签名是否与当前应用一致
   */
  private boolean hasMatchingSignature(File file) {
    PackageManager pm = getPackageManager();
    // getPackageArchiveInfo returns null for a file that is not a parseable APK, and the check
    // below treats that as a mismatch.
    PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    if (archive == null || archive.signatures == null || archive.signatures.length == 0
        || !getPackageName().equals(archive.packageName)) {
      return false;
    }
    try {
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      // Arrays.equals compares the two signature arrays element by element, so they must have the
      // same length and order.
      return Arrays.equals(archive.signatures, installed.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 获得更新文件
   */
  private File getUpdateFile() {
    File directory;
    // External app storage is used when it is mounted or is not removable; otherwise, or when
    // getExternalFilesDir returns null, the internal files directory is used.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) {
      directory = getExternalFilesDir(null);
    } else {
      directory = getFilesDir();
    }
    if (directory == null) {
      directory = getFilesDir();
    }
    if (!directory.exists()) {
      directory.mkdirs();
    }

    // Because the name is fixed, each download replaces the previous file, and verification and
    // install read this same path.
    File file = new File(directory, "update.apk");
    return file;
  }

  private void startDownload() {
    File file = getUpdateFile();
    // A directory at the update path would block writing the file, so it is removed first;
    // File.delete succeeds only on an empty directory.
    if (file.exists() && file.isDirectory())
      file.delete();
    ApkDownloader.getInstance().download(downloadUrl, file.getAbsolutePath(), downloadListener);
  }

  private void installApk() {
    Uri uri = Uri.fromFile(getUpdateFile());
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Maps "major.minor.patch" to major*10000 + minor*100 + patch, so "2.3.1" gives 20301; any other
   * number of parts or a non-numeric part gives 0. Parts of 100 or more spill into the next place.
   */
  private int versionToCode(String version) {
    int code = 0;
    if (!TextUtils.isEmpty(version)) {
      String[] parts = version.split("\\.");
      if (parts.length == 3) {
        try {
          int major = Integer.valueOf(parts[0]) * 10000;
          int minor = Integer.valueOf(parts[1]) * 100;
          code = Integer.valueOf(parts[2]) * 1 + (major + minor);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    return code;
  }

  /**
   * 软件更新提示窗口
   * @param note 软件更新提示
   */
  public void showUpdateDialog(boolean flag, String note) {
    ConfirmDialogImpl.ConfirmBuilder builder = new ConfirmDialogImpl.ConfirmBuilder(this)
        .setMessage("发现新版本!")
        .setTitle(note)
        .setPositiveButton("现在更新", new ConfirmDialogImpl.ConfirmClickListener() {

          @Override
          public void onClick(ConfirmDialogImpl confirmDialog) {
            confirmDialog.dismiss();
            if (isUpdateFileReady()) {

              // Accepting clears the time stored by an earlier "cancel" under "timerLaterUpdate".
              FavoriteStore.removeValue(AboutActivity.this, "timerLaterUpdate");
              installApk();
              sendBroadcast(new Intent("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR"));
            } else {
              checkUpdateTextView.setText("正在下载爱玩");
              FavoriteStore.removeValue(AboutActivity.this, "timerLaterUpdate");
              startDownload();
            }
          }
        }).setNegativeButton("取消", new ConfirmDialogImpl.ConfirmClickListener() {
          @Override
          public void onClick(ConfirmDialogImpl confirmDialog) {
            confirmDialog.dismiss();
            Calendar calendar = Calendar.getInstance();
            // Cancelling stores the current time in milliseconds under "timerLaterUpdate".
            FavoriteStore.putLong2(AboutActivity.this, "timerLaterUpdate",
                calendar.getTimeInMillis());

          }
        });
    ConfirmDialogImpl dialog = builder.getDialog();
    // The dialog cannot be cancelled, so the user must pick one of the two buttons.
    dialog.setCancelable(false);


    dialog.show(getSupportFragmentManager(),"UPDATE");
  }

}
