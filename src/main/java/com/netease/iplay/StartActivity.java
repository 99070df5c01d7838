/*
 * Splash screen that also serves as a deep-link entry point. onCreate copies the query parameters
 * of the launching URI into fields. afterViews shows the cached splash image or the bundled
 * default, starts a refresh of that cached image, then calls startMain. startMain opens the main
 * tab screen, finishes, and after a short delay opens the screen chosen by type using the stored
 * parameters. The downloaded image is written to the same cache path, so it appears on the next
 * launch rather than this one; the generated subclass binds splashView, calls afterViews, runs the
 * downloads on background threads and delays startMain.
 */
package com.netease.iplay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.UrlRouter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动界面
 * 
 */
public class StartActivity extends BaseActivity {

    private final static String logTag = StartActivity.class.getSimpleName();

    /**
     * Bound from the layout by the generated subclass before afterViews runs; afterViews assumes
     * it is non-null.
     */
    protected ImageView splashView;
    /**
     * Set in afterViews and later used by downloadImage as its output file, so afterViews must run
     * before any download can write.
     */
    private File cacheFile;
    /**
     * These deep-link fields are filled in onCreate from the launching URI. All stay null when the
     * activity starts without data, which makes startMain take the home branch.
     */
    private String isMobileGame;
    private String gameId;
    private String threadId;
    private String termId;
    /**
     * Selects the target in startMain: "1" or empty means home only, "2" to "7" open a specific
     * screen, and any other value opens nothing beyond home.
     */
    private String type;
    private String docId;
    private String photosetId;
    /**
     * Web address used for type "7"; onCreate may re-attach a fragment to it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initial a intent
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            String path = intent.getDataString();
            // Query parameter names are matched case-sensitively, so "termid" and "photosetID"
            // must appear in the link exactly as written here.
            type = data.getQueryParameter("type");
            termId = data.getQueryParameter("termid");
            threadId = data.getQueryParameter("tid");
            gameId = data.getQueryParameter("game_id");
            isMobileGame = data.getQueryParameter("is_mobile_game");
            docId = data.getQueryParameter("docid");
            photosetId = data.getQueryParameter("photosetID");
            url = data.getQueryParameter("url");
            // A '#' inside the embedded url is parsed as the outer URI's fragment, so it is glued
            // back on. For a link ending in url=page#top, the parameter reads page and the
            // fragment top, giving page#top.
            if (url != null && !TextUtils.isEmpty(data.getFragment())) {
                url += "#" + data.getFragment();
            }
        }
    }

    /**
     * Runs once the layout is inflated and splashView is bound. Shows whatever image sits at the
     * fixed start-logo path, or the bundled drawable when no file exists, then starts the refresh
     * and the navigation sequence.
     */
    void afterViews() {
        // 如果已经存在启动图片文件，直接读取图片，如果不存在，则做默认的logo显示
        cacheFile = new File(CachePaths.startLogoPath);
        if (cacheFile.exists()) {
            // decodeFile returns null for a file that exists but cannot be decoded, which leaves
            // the view without an image.
            Bitmap bitmap = BitmapFactory
                    .decodeFile(CachePaths.startLogoPath);
            splashView.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.iplay_start16);
            splashView.setImageBitmap(bitmap);
        }
        // Called before startMain. In the generated subclass both calls return at once: the fetch
        // runs on a background thread and the navigation waits, so the splash stays visible
        // meanwhile.
        fetchLogo();
        startMain();
    }

    /**
     * Opens the main tab screen right away and finishes this activity. It also schedules the
     * deep-link target to open after delay_time, so that screen lands on top of the main one. The
     * Handler binds to the calling thread's looper, and the generated subclass calls this method
     * on the main thread.
     */
    void startMain() {
        AppPrefs.putBoolean(this, "isFirst", true);
        int delay_time = 500;
        // One device model, matched exactly on Build.MODEL, waits 2000 ms instead of 500 ms before
        // the deep-link target opens.
        if (TextUtils.equals(Build.MODEL, "HUAWEI G750-T01")){
            delay_time = 2000;
        }
        Intent intent = new Intent(this, IndexTabActivity_.class);
        // The posted runnable runs after finish() below has been called; it uses the finished
        // activity only as the Context for its intents.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Home needs nothing beyond the main screen, which is already opened below.
                if ("1".equals(type) || TextUtils.isEmpty(type)) {// 首页

                } else if ("2".equals(type)) {// 黑卡
                    // Types 2, 3 and 7 open nothing when their parameter is missing or empty.
                    // Types 4, 5 and 6 go on to their screen or router even when the id is null.
                    if (!TextUtils.isEmpty(termId)) {
                        Intent intent = new Intent(StartActivity.this,
                                CardDetailActivity2_.class);
                        intent.putExtra("TERM_ID", termId);
                        startActivity(intent);
                    }

                } else if ("3".equals(type)) {// 游戏详情
                    if (!TextUtils.isEmpty(gameId)) {
                        Intent intent = new Intent(StartActivity.this,
                                GameDetailActivity2_.class);
                        AttentionEntity entity = new AttentionEntity();
                        entity.setId(gameId);
                        // is_mobile_game must parse as an integer. A missing or non-numeric value
                        // throws here, and the return abandons the game screen; "1" marks a mobile
                        // game, while "0" or "2" do not.
                        try {
                            entity.setIs_mobile_game((Integer
                                    .valueOf(isMobileGame) == 1));
                        } catch (Exception e) {
                            return;
                        }
                        intent.putExtra("GAME", entity);
                        startActivity(intent);
                    }

                } else if ("4".equals(type)) {// 帖子详情
                    ForumThreadEntity entity = new ForumThreadEntity();
                    entity.setTid(threadId);
                    Intent intent = new Intent(StartActivity.this,
                            ForumThreadDetailActivity.class);
                    intent.putExtra("thread", entity);
                    intent.putExtra("src", true);
                    startActivity(intent);

                } else if ("5".equals(type)) {// 新闻正文
                    IndexNewsEntity newsEntity = new IndexNewsEntity();
                    newsEntity.setDocid(docId);
                    UrlRouter.openIndexNews(StartActivity.this, newsEntity, false);

                } else if ("6".equals(type)) {// 新闻图片
                    IndexNewsEntity entity = new IndexNewsEntity();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("news", entity);
                    // The photoset id is sent with a leading '|', so 123 becomes "|123" and a
                    // missing id becomes "|null".
                    Intent intent = new Intent(StartActivity.this,
                            NewsDetialBigPicActivity_.class)
                            .putExtra("setid", "|" + photosetId).putExtras(
                                    bundle);
                    startActivity(intent);

                } else if ("7".equals(type)) {// 网页
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(StartActivity.this,
                                WebViewActivity_.class);
                        intent.putExtra("WEBVIEW_URL", url);
                        startActivity(intent);
                    }
                }
            }
        }, delay_time);

        // Runs before the delayed runnable above, so the main tab screen is beneath any deep-link
        // screen.
        startActivity(intent);

        // Takes the splash off the back stack, so pressing back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Asks the server for the current splash image address and hands it to downloadImage when the
     * status is 200 and the body has a first line. This blocks on network I/O, so it must not run
     * on the main thread; the generated subclass runs it on a background executor.
     */
    void fetchLogo() {
        // 去服务器获取启动图片，如果有新的图片，下载下来，做一个异步操作
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("http://app.example/news/initLogo/android_normal");
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                String nsplashUrl = reader.readLine();
                if (nsplashUrl != null) {
                    // Drops the first and last character, so a line "abc" in quotes becomes abc. A
                    // line shorter than two characters makes substring throw; the catch below
                    // handles it and nothing is downloaded.
                    downloadImage(nsplashUrl.substring(1,
                            nsplashUrl.length() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            connection.disconnect();
        }
    }

    /**
     * Downloads the image at sUrl, decodes it and re-encodes it as PNG into cacheFile for the next
     * launch. A file is opened and written only when the status is 200 and the body decodes to a
     * bitmap, so a failed request or undecodable body leaves the old cached file in place.
     */
    void downloadImage(String sUrl) {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    fos = new FileOutputStream(cacheFile);
                    // PNG is lossless, so the quality argument 90 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
