/*
 * Screen that shows a grid of share targets and sends the chosen one to ShareHelper. onCreate
 * reads every supported payload from the intent: news, card, thread and web page. It then wires
 * the grid and close button and calls initShare. initShare starts the share SDK, creates the
 * helper and its listener, and hands each payload that is present to the helper in a fixed order:
 * news, card, web, then thread. Every share outcome sets a result code and finishes the activity.
 */
package com.netease.iplay.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.ShareSDK;

import com.netease.iplay.R;
import com.netease.iplay.adapter.ShareAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.entity.bbs.ThreadEntity;
import com.netease.iplay.widget.ShareHelper;

public class ShareDialogActivity extends BaseActivity {

    /**
     * This is assigned in initShare, which runs at the end of onCreate, so it is set before the
     * user can tap the grid.
     */
    public ShareHelper shareHelper;
    ShareAdapter adapter;
    GridView gridView;
    IndexNewsEntity newsEntity;
    TermDetailEntity cardEntity;
    ThreadEntity threadEntity;
    private String cardPicUrl;
    private Bitmap bitmap;
    String shortUrl;
    String webUrl;
    String webTitle;
    String webDesc;
    String webImg;
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Extras missing from the intent stay null, and each branch in initShare checks its
        // own.
        if (getIntent() != null) {
            Intent intent = getIntent();
            newsEntity = (IndexNewsEntity) intent.getSerializableExtra("news");
            cardEntity = (TermDetailEntity) intent.getSerializableExtra("CARD");
            threadEntity = (ThreadEntity) intent.getSerializableExtra("thread");
            shortUrl = intent.getStringExtra("SHORT_URL");
            webUrl = intent.getStringExtra("WEB_URL");
            webTitle = intent.getStringExtra("WEBVIEW_TITLE");
            webDesc = intent.getStringExtra("WEBVIEW_DESC");
            webImg = intent.getStringExtra("WEBVIEW_IMG");
        }
        gridView = (GridView) findViewById(R.id.gridViewShare);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed on unchanged, and ShareHelper decides which target
                // that position means.
                shareHelper.shareTo(position);
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initShare();
    }

    @SuppressWarnings("deprecation")
    void initShare() {
        // The SDK is initialised before ShareHelper is constructed.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        shareHelper = new ShareHelper(this);
        // Failure uses the custom result code -2. It is distinct from RESULT_OK (-1) and
        // RESULT_CANCELED (0), so a caller using shareWebForResult can tell all three outcomes
        // apart.
        shareHelper.setShareListener(new ShareHelper.ShareListener() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
                setResult(-2);
                finish();
            }

            @Override
            public void onCancel2() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The adapter is attached to the grid created in onCreate, after the helper already
        // exists.
        adapter = new ShareAdapter(this);
        gridView.setAdapter(adapter);
        if (newsEntity != null) {
            if (!TextUtils.isEmpty(newsEntity.gailou)) {
                // With gailou text, the shared title is the title and gailou joined together.
                // Otherwise a missing image falls back to the default logo.
                shareHelper.setArticleInfo(newsEntity.getTitle() + newsEntity.gailou,
                        newsEntity.getImgsrc(), newsEntity.getDigest(), newsEntity.getUrl_3w());
            } else if (TextUtils.isEmpty(newsEntity.getImgsrc())) {
                shareHelper.setArticleInfo(newsEntity.getTitle(), "http://images.example/game/app/logo/share.png",
                        newsEntity.getDigest(), newsEntity.getUrl_3w());
            } else
                shareHelper.setArticleInfo(newsEntity.getTitle(), newsEntity.getImgsrc(),
                        newsEntity.getDigest(), newsEntity.getUrl_3w());
        }
        if (cardEntity != null) {
            new Thread(emptyTask).start();
            cardPicUrl = cardEntity.getGame_pic_url();

            // A welfare card shares its card name and cover picture. Any other card shares the
            // game name, the card name and the game picture. Both use shortUrl, which stays null
            // when the intent had no SHORT_URL extra.
            if (cardEntity.is_welfare()) {
                shareHelper.setSimpleGiftWithImage(cardEntity.getCard_name(),
                        cardEntity.getCard_cover_pic_url(), shortUrl, bitmap);
            } else {
                shareHelper.setGiftWithImage(cardEntity.getGame_name(),
                        cardEntity.getCard_name(), cardEntity.getGame_pic_url(), shortUrl, bitmap);
            }

        }
        // A web page is shared only when its URL is non-empty. Each other missing field gets a
        // default: the shareweb string for the title, the logo URL for the image and a single
        // space for the description.
        if (!TextUtils.isEmpty(webUrl)) {
            shareHelper.setWebPageInfo(TextUtils.isEmpty(webTitle) ? getString(R.string.shareweb) : webTitle,
                    TextUtils.isEmpty(webImg) ? "http://images.example/game/app/logo/share.png" : webImg,
                    TextUtils.isEmpty(webDesc) ? " " : webDesc, webUrl);
        }
        if (threadEntity != null) {
            // An empty subject is replaced by the sharebbs string and written back into the
            // entity. The link is built by appending the thread's tid to the forum URL.
            if (TextUtils.isEmpty(threadEntity.getSubject()) || threadEntity.getSubject() == null) {
                threadEntity.setSubject(getString(R.string.sharebbs));
            }
            shareHelper.setArticleInfo(threadEntity.getSubject(), "http://images.example/game/app/logo/share.png", "",
                    "http://bbs.example/forum.php?mod=viewthread&tid=" + threadEntity.getTid());

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
