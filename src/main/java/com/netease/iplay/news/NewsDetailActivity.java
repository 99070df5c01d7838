/*
 * Shows one news article as locally built HTML in a WebView and turns taps inside that page into
 * app navigation. afterViews sets up the WebView, its JavaScript bridge and the scroll-driven head
 * and floating bars, then loadArticle requests the detail for docId. On success the callback
 * stores article, topicEntity and isCollected and flattens the top comments. buildContent then
 * merges title, body with image, video and vote markup, the topic block, keywords and related
 * items into a data map handed to the jangod objects, and showContent loads the string they
 * return. When the page finishes, ArticleWebViewClient shows the topic bars and binds vote widgets
 * through javascript: URLs, and its shouldOverrideUrlLoading maps the custom link schemes written
 * by the build methods back to entries of article by index. The page reports font size and votes
 * through saveFontInfo and saveVoteId, and file chooser requests from the page wait in two
 * callback fields until onActivityResult answers them.
 */
package com.netease.iplay.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.analytics.Analytics;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.PinnePostListActivity_;
import com.netease.iplay.R;
import com.netease.iplay.SearchNewsActivity_;
import com.netease.iplay.VideoPlayActivity;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache.NewsReadCache;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.ImgEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.entity.NewsDetailEntity;
import com.netease.iplay.entity.RelativeSysEntity;
import com.netease.iplay.entity.VideoEntity;
import com.netease.iplay.entity.WordEntity;
import com.netease.iplay.jingxuan.JingxuanCollectStore;
import com.netease.iplay.leaf.lib.util.CacheUtil;
import com.netease.iplay.news.entity.VoteItem;
import com.netease.iplay.news.entity.VotesEntity;
import com.netease.iplay.news.post.PostCommentEntity;
import com.netease.iplay.news.post.PostEntity;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.ResourceUnzipper;
import com.netease.iplay.util.UrlRouter;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ObserableWebView;
import com.netease.iplay.widget.SendCommedLayoutNewsDetail;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.youku.SimplePlayerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the gesture listener so that a leftward fling over the article can be detected, and
 * the touch listener so that raw WebView touches can be fed into that detector without taking them
 * from the WebView.
 */
public class NewsDetailActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Packs the list entity under "news" and the banner flag under "isbanner" and starts
     * NewsDetailActivity_, so whatever reads these extras must use exactly these keys. The flag is
     * autoboxed to a Boolean to fit putSerializable.
     */
    public static void launch(Context context, IndexNewsEntity newsEntity, boolean isBanner) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("news", newsEntity);
        mBundle.putSerializable("isbanner", isBanner);
        context.startActivity(new Intent(context, NewsDetailActivity_.class).putExtras(mBundle));
    }

    public static void launchByDocId(Context context, String docId) {
        Intent intent = new Intent(context, NewsDetailActivity_.class);
        intent.putExtra("DOC_ID", docId);
        context.startActivity(intent);
    }

    /**
     * Log tag used by saveVoteId.
     */
    private static final String TAG = NewsDetailActivity.class.getSimpleName();

    protected ObserableWebView webView;
    protected SendCommedLayoutNewsDetail commentLayout;
    protected InputMethodManager inputMethodManager;
    /**
     * Either the entity passed to launch or a stub made in afterViews; once the article arrives
     * its title, digest, 3w url and reply count are copied in when the digest is still empty.
     */
    protected IndexNewsEntity newsEntity;

    private View headLayout;
    private ImageView headGotoView;
    private ImageView headIconView;
    private TextView headTitleView;
    private TextView headNumView;
    private View floatView;
    private TextView floatTitleView;
    private TextView floatNumView;
    private ImageView floatIconView;

    /**
     * Key for the detail request, for the per-article vote id store, and the "docid" template
     * value; it must be set before afterViews runs when no entity was passed.
     */
    protected String docId;

    /**
     * Stays null until a detail request succeeds; onPageFinished, the link handlers and onFling
     * all read it, so they only work once the page built from it has loaded.
     */
    ArticleEntity article;

    private final String encoding = "UTF-8";
    /**
     * Rebuilt on each buildContent call when a topic exists, choosing between a collected and a
     * not-collected button markup.
     */
    private String categoryButtonHtml = null;

    protected ImageView headerImage;
    protected ImageView topIcon;

    protected FrameLayout floatLayout;
    private GestureDetectorCompat gestureDetector;

    /**
     * When true, updateTopicView hides the topic bars even if the article has a topic.
     */
    protected boolean hideTopic = false;
    /**
     * Selects the banner title layout in buildTitleHtml, which also shows the list entity's image.
     */
    protected boolean isBanner = false;
    /**
     * Created on the first video link that yields an id, reused for later ones, and looked up
     * again by the "PLAYERFRAGMENT" tag after recreation.
     */
    private SimplePlayerFragment playerFragment;
    private String cachedHtml = null;
    /**
     * Topic attached to the article, taken from topicOrderSource; null means no topic block in the
     * page and hidden topic bars.
     */
    private JingXuanEntity topicEntity;
    /**
     * Server side collect flag for the topic; buildContent consults it only when the user is
     * logged in.
     */
    boolean isCollected = false;
    protected LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager already holds the player under the tag used when
        // it was first added, so the field is reattached here instead of creating a second player;
        // the tag here and in shouldOverrideUrlLoading must match.
        if (savedInstanceState != null) {
            playerFragment = (SimplePlayerFragment) getSupportFragmentManager()
                    .findFragmentByTag("PLAYERFRAGMENT");
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance at the back key. Only when it is absent, not attached,
        // or returns false does the normal back behaviour run; the empty branch means the player
        // consumed it.
        if (playerFragment != null && playerFragment.isAdded() && playerFragment.onBackPressed()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the player only while it is attached and full screen, and are swallowed only
        // if the player reports it handled them.
        if (playerFragment != null && playerFragment.isAdded() && playerFragment.isFullScreen()
                && playerFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Must run after webView, commentLayout, loadingView and floatLayout exist, and needs either
     * newsEntity or docId. A passed entity wins: its docid overwrites docId. Without one, a stub
     * entity holding just the docId is made so commentLayout and the later handlers always have an
     * entity.
     */
    protected void afterViews() {
        if (newsEntity != null) {
            docId = newsEntity.getDocid();
        } else {
            newsEntity = new IndexNewsEntity();
            newsEntity.setDocid(docId);
        }
        // JavaScript must be on both for the template's own scripts and for the javascript: calls
        // made in onPageFinished and switchAssociate.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches this activity as window.newsDetail; on API 17 and later only the
        // @JavascriptInterface methods saveFontInfo and saveVoteId are callable from it.
        this.webView.addJavascriptInterface(this, "newsDetail");
        this.webView.setWebChromeClient(new MyWebChromeClient());
        this.webView.setWebViewClient(new ArticleWebViewClient());
        // The user agent becomes the WebView default followed by " iplay-" and the app version
        // name, e.g. "<default agent> iplay-<version>".
        this.webView.getSettings().setUserAgentString(
                this.webView.getSettings().getUserAgentString() + " iplay-"
                        + DeviceInfo.getAppVersionName(this));
        // Every WebView touch passes through onTouch into gestureDetector; the detector is
        // assigned later in this same method, before any touch can be delivered.
        this.webView.setOnTouchListener(this);
        this.webView.setOnScrollChangedCallback(new ObserableWebView.OnScrollChangedCallback() {

            // The head bar follows the scroll until it is out of sight; after that the
            // floating bar slides in when scrolling up and out when scrolling down.
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // At the very top the head bar is reset to offset zero and shown, and the floating
                // bar is hidden, which also undoes any partial offsets left from earlier
                // scrolling.
                if (t == 0) {
                    headLayout.setVisibility(View.VISIBLE);
                    AnimationUtils2.setOffset(headLayout, 0);
                    floatLayout.setVisibility(View.INVISIBLE);
                } else {
                    // The floating bar's height is the threshold for both bars: once the head
                    // bar's offset reaches it, the head is treated as scrolled away.
                    int height = floatLayout.getHeight();
                    if (t > 0
                            && AnimationUtils2.getOffset(headLayout) >= height) {
                        // oldt greater than t means the page moved up. The floating bar's offset
                        // shrinks by the scrolled distance and is clamped at zero; e.g. offset 40
                        // and a 15 px move gives 25, while a 50 px move gives 0.
                        if (oldt > t) {
                            floatLayout.setVisibility(View.VISIBLE);
                            int value = (int) AnimationUtils2.getOffset(floatLayout);
                            if (value - (oldt - t) <= 0) {
                                AnimationUtils2.setOffset(floatLayout, 0);
                            } else {
                                AnimationUtils2.setOffset(floatLayout,
                                        value - (oldt - t));
                            }

                        } else {
                            // Scrolling down grows the floating bar's offset by the distance,
                            // capped at the bar height; with height 60 and offset 50, a 20 px move
                            // would give 70 and so is set to 60. At offset 60 or more nothing
                            // changes.
                            int value = (int) AnimationUtils2.getOffset(floatLayout);
                            if (value < height) {
                                if (t - oldt + value < height) {
                                    AnimationUtils2
                                            .setOffset(floatLayout, value + (t - oldt));
                                } else {
                                    AnimationUtils2.setOffset(floatLayout, height);
                                }
                            }

                        }
                    } else if (t > 0) {
                        // Before the head bar is away its offset tracks t, capped at height plus
                        // 20. With height 60, t = 30 gives 30 and t = 100 gives 80; once the
                        // offset reaches 60 the floating bar branch above takes over.
                        if (t > height + 20) {
                            AnimationUtils2.setOffset(headLayout, height + 20);
                        } else {
                            AnimationUtils2.setOffset(headLayout, t);
                        }
                    }

                }

            }
        });

        // The activity itself is the listener, so flings arrive in onFling below.
        this.gestureDetector = new GestureDetectorCompat(this, this);
        this.commentLayout.setNewsEntity(newsEntity);
        findHeadViews();
        findFloatViews();
        // A retry repeats the whole request through loadArticle, so a failed fetch can be redone
        // without leaving the screen.
        this.loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadArticle();
            }
        });
        // First request for the article; nothing is shown until its callback builds the page or
        // shows the error state.
        loadArticle();
    }

    /**
     * Caches the head bar views; headInfoLayout is the clickable part that updateTopicView shows
     * or hides.
     */
    private void findHeadViews() {
        headLayout = findViewById(R.id.rl_head);
        headInfoLayout = findViewById(R.id.rl_head_info);
        headTitleView = (TextView) findViewById(R.id.tv_title_head);
        headNumView = (TextView) findViewById(R.id.tv_num_head);
        headIconView = (ImageView) findViewById(R.id.iv_icon_head);
        headGotoView = (ImageView) findViewById(R.id.iv_goto_head);
    }

    /**
     * Caches the floating bar views that updateTopicView fills with the topic name, follower count
     * and icon.
     */
    private void findFloatViews() {
        floatView = findViewById(R.id.rl_float);
        floatTitleView = (TextView) findViewById(R.id.tv_title_float);
        floatNumView = (TextView) findViewById(R.id.tv_num_float);
        floatIconView = (ImageView) findViewById(R.id.iv_icon_float);

    }

    /**
     * Single entry for loading, used by both afterViews and the retry listener.
     */
    private void loadArticle() {
        fetchDetail();
    }

    /**
     * Requests the detail for docId. The callback handles a null article, a failing template and a
     * request error alike, by showing loadingView's error state.
     */
    private void fetchDetail() {
        ApiClient.getInstance().getNewsDetail(docId,
                new JsonResponseCallback<NewsDetailEntity>() {
                    @Override
                    public void onSuccess(NewsDetailEntity newsDetailEntity) {
                        article = newsDetailEntity.article;
                        if (article != null) {
                            // Hands the article to the comment layout before the page is built.
                            updateArticleInfo(article);
                            // An empty digest marks an entity that did not come from a list, such
                            // as the stub built from a doc id, so it is filled from the article
                            // and the comment layout is refreshed with the now complete entity.
                            if (TextUtils.isEmpty(newsEntity.getDigest())) {
                                newsEntity.setDigest(article.getDigest());
                                newsEntity.setTitle(article.getTitle());
                                newsEntity.setUrl_3w(article.getArticleUrl());
                                newsEntity.setReplyCount(article.getReplyCount());
                                commentLayout.setNewsEntity(newsEntity);
                            }

                            // Must be set before buildContent, which reads topicEntity and
                            // isCollected to emit the topic block and its button state.
                            if (newsDetailEntity.topicOrderSource != null) {
                                NewsDetailActivity.this.topicEntity = newsDetailEntity.topicOrderSource.info;
                                isCollected = newsDetailEntity.topicOrderSource.collect;
                            }

                            // Flattens the comment entries into one list for the template. An
                            // entry holding several comma separated ids keeps only the last of
                            // them found in the comments map, e.g. "a,b,c" with only a and b
                            // present yields b; an entry whose ids are all absent adds nothing. A
                            // single id is added as looked up, so a missing one adds null.
                            ArrayList<PostEntity> commentList = new ArrayList<>();
                            if (newsDetailEntity.tie != null
                                    && newsDetailEntity.tie.getCommentIds() != null) {
                                PostCommentEntity pce = newsDetailEntity.tie;
                                for (String id : pce.getCommentIds()) {
                                    ArrayList<PostEntity> comments = new ArrayList<>();
                                    if (id.contains(",")) {
                                        String subIds[] = id.split(",");
                                        for (String subId : subIds) {
                                            if (pce.getComments().get(subId) != null) {
                                                comments.add(pce.getComments().get(subId));
                                            }
                                        }
                                        if (!comments.isEmpty()) {
                                            commentList.add(comments.get(comments.size() - 1));
                                        }
                                    } else {
                                        commentList.add(pce.getComments().get(id));
                                    }
                                }
                            }
                            // A null result means buildContent caught an exception, so the error
                            // state replaces the page.
                            String html = buildContent(article, commentList);
                            if (html == null) {
                                loadingView.showError();
                            } else {
                                showContent(article, html);
                            }
                        } else {
                            loadingView.showError();
                        }
                    }

                    @Override
                    public void onError(Exception e, String s) {
                        loadingView.showError();
                    }
                });

    }

    /**
     * Runs from onPageFinished, so the bars appear only after the HTML has loaded. With a topic
     * and hideTopic false, both bars show the topic name and icon and open the topic's article
     * list on click; otherwise the floating bar and head info area are hidden.
     */
    private void updateTopicView() {
        if (topicEntity != null && !hideTopic) {
            headGotoView.setVisibility(View.VISIBLE);
            floatView.setVisibility(View.VISIBLE);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleListActivity.start(NewsDetailActivity.this, topicEntity);
                }
            });
            headInfoLayout.setVisibility(View.VISIBLE);
            headInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleListActivity.start(NewsDetailActivity.this, topicEntity);
                }
            });

            floatTitleView.setText(topicEntity.getTopicName());
            headTitleView.setText(topicEntity.getTopicName());
            // The follower count is shown only when the local store does not list the topic as
            // collected; for a collected topic both count views are removed instead.
            if (!JingxuanCollectStore.isCollected(topicEntity)) {
                headNumView.setText(getResources().getString(R.string.followNum, topicEntity.getFollowUserCount()));
                floatNumView.setText(getResources().getString(R.string.followNum, topicEntity.getFollowUserCount()));
            }else{
                headNumView.setVisibility(View.GONE);
                floatNumView.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().display(topicEntity.getIconUrl(),
                    floatIconView);
            ImageLoader.getInstance().display(topicEntity.getIconUrl(),
                    headIconView);

        } else {
            floatView.setVisibility(View.GONE);
            headInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen through finish.
     */
    protected void closePage() {
        finish();
    }

    /**
     * Passes the field article, not the parameter; in this file the only call comes right after
     * the field is assigned from the same value, so both refer to one object.
     */
    protected void updateArticleInfo(ArticleEntity articleEntity) {
        this.commentLayout.setArticleEntity(article);
    }

    /**
     * Returns the finished page HTML, or null if any step throws. It fills a map for the template
     * with keys content, titlewrap, summary, fontInfo, hasComment, hasLike, comments and docid,
     * plus category, hasKeyword, keyword and relative when the article has those parts.
     */
    private String buildContent(ArticleEntity articleEntity,
                                ArrayList<PostEntity> comments) {
        try {
            Map<String, Object> datas = new HashMap<String, Object>();

            String content;
            // Images load on tap when they are limited to Wi-Fi and Wi-Fi is off
            if(AppSettings.isDownloadImgOnlyWifi()&&!AppSettings.isWifiConnected(this)){
                content = buildBodyHtmlLazy(articleEntity);
            }else{
                content = buildBodyHtml(articleEntity);
            }

            // Title markup depends on isBanner; the digest goes into the map unchanged as the
            // summary.
            String titlewrap = buildTitleHtml(articleEntity);
            String summary = articleEntity.getDigest();
            if (topicEntity != null) {
                StringBuilder builder = new StringBuilder();

                // Logged in users get the button state from the server flag isCollected; otherwise
                // the local collect store decides, defaulting to the not-collected markup.
                if (AppSettings.isLoggedIn()) {
                    if (isCollected) {
                        categoryButtonHtml = "<s class=\"suc\">\u5df2\u5173\u6ce8</s>";
                    } else {
                        categoryButtonHtml = "<s class=\"add\">\u5173\u6ce8<i class=\"i1\"></i><i class=\"i2\"></i></s>";
                    }
                } else {
                    categoryButtonHtml = "<s class=\"add\">\u5173\u6ce8<i class=\"i1\"></i><i class=\"i2\"></i></s>";
                    if (JingxuanCollectStore.isCollected(topicEntity)) {
                        categoryButtonHtml = "<s class=\"suc\">\u5df2\u5173\u6ce8</s>";
                    }
                }
                builder.append("<dl class=\"art-category\">");
                builder.append("<dt>").append("<a href=\"lanmu://\">")
                        .append("<img src=\"").append(topicEntity.getTopicIconRectangleUrl()).append("\"/>").append("</a>")
                        .append("</dt>");
                builder.append("<dd>")
                        .append("<a href=\"lanmu://\">")
                        .append("<p class=\"t\">").append(this.topicEntity.getTopicName()).append("</p>")
                        .append("<p class=\"c\">").append(topicEntity.getDescription()).append("</p>")
                        .append("</a>")
                        .append("</dd>");
                builder.append("<dd class=\"ic\">")
                        .append("<a href=\"collect://\" id=\"col\">")
                        .append(categoryButtonHtml)
                        .append("</a>")
                        .append("</dd>");
                builder.append("</dl>");

                datas.put("category", builder.toString());
            }
            // Each vote's ref string marks where the vote widget goes in the body. String.replace
            // swaps every literal occurrence, not a regular expression, despite the variable name.
            List<VotesEntity> votes = articleEntity.getVotes();
            if (votes != null && votes.size() != 0)
                for (VotesEntity vot : votes) {
                    StringBuilder builder = new StringBuilder();
                    String regex = vot.getRef();
                    // data-max is the number of vote items and data-id the vote id; data-vcount
                    // starts at zero.
                    builder.append(
                            "<div class=\"J_votewrap news-votewrap\" data-vcount=\"0\" data-id=\"")
                            .append(vot.getVoteid()).append("\" data-max=\"")
                            .append(vot.getVoteitem().size()).append("\">");
                    builder.append("<div class=\"news-vote-t\">");
                    builder.append("<div class=\"news-vote-ti\">")
                            .append(vot.getDigest()).append("</div>");
                    // option_type 1 picks the multiple choice label here and checkbox inputs
                    // below; any other value gives the single choice label and radio inputs.
                    builder.append("<div class=\"ovh\">")
                            .append("<span class=\"des\">")
                            .append(vot.getOption_type() == 1 ? "\u591a\u9879\u9009\u62e9"
                                    : "\u5355\u9879\u9009\u62e9").append("</span>");
                    builder.append("<span class=\"pe\">\u5171")
                            .append("<i class=\"J_pe\">")
                            .append(vot.getSumnum()).append("</i>\u4eba\u53c2\u4e0e</span>");
                    // Only the part of the date after its first '-' is shown, e.g. "ab-cd-ef"
                    // becomes "cd-ef"; with no '-', indexOf gives -1 and the whole date is kept.
                    builder.append("<span class=\"tm\">")
                            .append("<span class=\"tm\">")
                            .append(vot.getDate().substring(
                                    vot.getDate().indexOf("-") + 1))
                            .append(" \u6295\u7968\u8fdb\u884c\u4e2d</span></div><s class=\"bgl\"></s></div>");
                    builder.append("<ul class=\"J_voteul news-vote\">");

                    // Each option carries its name, current count and id in data attributes for
                    // the page script.
                    for (VoteItem votItem : vot.getVoteitem()) {
                        builder.append("<li class=\"J_voteinp\" data-type=\"")
                                .append(vot.getOption_type() == 1 ? "checkbox"
                                        : "radio").append("\"data-t=\"")
                                .append(votItem.getName()).append("\" data-n=\"")
                                .append(votItem.getNum()).append("\" data-v=\"")
                                .append(votItem.getId()).append("\">");
                        builder.append("<div class=\"div\">")
                                .append("<span class=\"J_inp inp\"></span>")
                                .append("<span class=\"c\">")
                                .append(votItem.getName()).append("</span>")
                                .append("</div></li>");
                    }
                    // The submit button starts with the disablebtn class.
                    builder.append("<div class=\"J_votebtn votebtn disablebtn\">\u63d0\u4ea4</div></div>");
                    content = content.replace(regex, builder.toString());
                }
            datas.put("content", content);
            datas.put("titlewrap", titlewrap);
            datas.put("summary", summary);
            // Font size comes from settings; the page stores a changed size back through
            // saveFontInfo.
            datas.put("fontInfo", AppSettings.getNewsFontSize());

            // hasComment is true only for a non-null, non-empty comment list.
            if (comments != null && comments.size() != 0) {
                datas.put("hasComment", true);
            } else
                datas.put("hasComment", false);

            // hasLike is true when either keywords or related items exist. Inside it hasKeyword
            // follows the keywords alone, while related markup is added under "relative" only when
            // related items exist, with no separate flag for it.
            if ((articleEntity.getKeyword_search() != null && articleEntity.getKeyword_search().size() != 0)
                    || (articleEntity.getRelative_sys() != null && articleEntity
                    .getRelative_sys().size() != 0)) {
                datas.put("hasLike", true);
                if (articleEntity.getKeyword_search() != null
                        && articleEntity.getKeyword_search().size() > 0) {
                    String keyword = buildKeywordsHtml(articleEntity
                            .getKeyword_search());
                    datas.put("hasKeyword", true);
                    datas.put("keyword", keyword);

                } else {
                    datas.put("hasKeyword", false);
                }

                if (articleEntity.getRelative_sys() != null
                        && articleEntity.getRelative_sys().size() > 0) {
                    // Same Wi-Fi rule as the body: without Wi-Fi under the Wi-Fi-only setting,
                    // related items use the bundled default image instead of their remote ones.
                    if(AppSettings.isDownloadImgOnlyWifi()&&!AppSettings.isWifiConnected(this)){
                        String relative = buildRelativeHtmlOffline(articleEntity
                                .getRelative_sys());
                        datas.put("relative", relative);
                    }else{
                        String relative = buildRelativeHtml(articleEntity
                                .getRelative_sys());
                        datas.put("relative", relative);
                    }
                }
            } else {
                datas.put("hasLike", false);
            }
            // The comments go in as objects, not HTML, alongside the doc id.
            datas.put("comments", comments);
            datas.put("docid", docId);

            net.asfun.jangod.a.a jangodApp = new net.asfun.jangod.a.a();
            net.asfun.jangod.d.a jangod = new net.asfun.jangod.d.a(jangodApp);
            // Templates and their resources live in an "rs" folder under the app cache directory,
            // so they can be cleared with the cache and restored here.
            String cachePath = getCacheDir().getAbsolutePath()
                    + File.separator + "rs";
            File templateFile = new File(cachePath + File.separator
                    + "content_template.html");
            // The cache holds the template size recorded at the last extraction. Extraction
            // repeats when nothing is recorded, the file is missing, or its size differs, e.g.
            // 12000 recorded against 11800 on disk; the new size is then recorded so the next
            // build skips it.
            Long length = (Long) CacheUtil.get2("TEMPLETE_FILE_SIZE");
            // Re-extract the bundled template resources when the cached copy is missing or changed
            if (length == null || !templateFile.exists()
                    || length.longValue() != templateFile.length()) {
                ResourceUnzipper unzipper = new ResourceUnzipper(
                        getApplicationContext());
                unzipper.extract("rs", cachePath, false);
                CacheUtil.put2("TEMPLETE_FILE_SIZE", Long.valueOf(templateFile.length()));
            }
            jangodApp.a().b(cachePath);
            jangodApp.a().a(Locale.CHINESE);
            jangodApp.a().a("utf-8");
            // The string produced from the template name and the map is what showContent later
            // loads into the WebView.
            String str = jangod.a("content_template.html", datas);
            return str;
        } catch (Exception e) {
            // Logs the exception; execution then reaches the null return that fetchDetail treats
            // as a failure.
            com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Posts loadUrl to the WebView's message queue so javascript: calls made from the WebView
     * client run on the UI thread in order.
     */
    private void loadUrlOnUiThread(final String url) {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * After 500 ms, updates the page's topic button from the local collect store: collected gives
     * switchAssociate(0), otherwise switchAssociate(1). The Handler binds to the calling thread's
     * looper, so it must be called from a thread that has one. Nothing happens without a topic.
     */
    protected void scheduleCategoryCheck() {
        if (topicEntity != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (JingxuanCollectStore.isCollected(topicEntity)) {
                        switchAssociate(0);
                    } else {
                        switchAssociate(1);
                    }
                }
            }, 500);
    }

    /**
     * An empty or null source becomes "". The banner layout adds the list entity's image and a
     * badge; the normal layout shows only title, source and publish time.
     */
    private String buildTitleHtml(ArticleEntity articleEntity) {
        StringBuilder builder = new StringBuilder();
        String src;
        if (TextUtils.isEmpty(articleEntity.getSource())) {
            src = "";
        } else {
            src = articleEntity.getSource();
        }
        if (isBanner) {
            String url = newsEntity.getImgsrc();
            builder.append("<div class=\"titovhimg\">")
                    .append("<img src=")
                    .append(url)
                    .append("><h1>")
                    .append(articleEntity.getTitle())
                    .append("</h1><span class=\"u-bigt\">")
                    .append("\u5934\u6761")
                    .append("</span><div class=\"srctm\">")
                    .append("<span class=\"source\">")
                    .append(src)
                    .append("</span>")
                    .append("<span class=\"tm\">")
                    .append(articleEntity.getPtime()).append("</span></div>")
                    .append("<s class=\"shadow\"></s>").append("</div>");
        } else {
            builder.append("<div class=\"m-titlewrapbk\">")
                    .append("<h1 class=\"long\">")
                    .append(articleEntity.getTitle()).append("</h1>")
                    .append("<div class=\"srctm\"><span class=\"source\">")
                    .append(src).append("</span>").append("<span class=\"tm\">")
                    .append(articleEntity.getPtime()).append("</span></div>")
                    .append("</div>");
        }
        return builder.toString();

    }

    private String buildKeywordsHtml(List<WordEntity> keywords) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < keywords.size(); i++) {
            builder.append("<a href=\"keywords://#")
                    .append(i)
                    .append("\" class=\"label-a\" >")
                    .append(keywords.get(i).getWord())
                    .append("</a >");
        }
        AppLog.info("keywords", builder.toString());
        return builder.toString();
    }

    private String buildRelativeHtml(List<RelativeSysEntity> relatives) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < relatives.size(); i++) {

            if (!relatives.get(i).getImgsrc().isEmpty()) {
                builder.append("<li>")
                        .append("<a class=\"relalove-link\" href=\"relative://#")
                        .append(i).append("\">")
                        .append("<div class=\"rel-l\">")
                        .append("<")
                        .append("img src= \"")
                        .append(relatives.get(i).getImgsrc())
                        .append("\">").append("</div>")
                        .append("<div class=\"rel-r\">")
                        .append("<p class=\"t\">")
                        .append(relatives.get(i).getTitle()).append("</p>")
                        .append("<p class=\"des\">")
                        .append("<span class=\"time\">")
                        .append(relatives.get(i).getPtime()).append("</span>")
                        .append("<span class=\"source\">")
                        .append(relatives.get(i).getSource()).append("</span>")
                        .append("</p>").append("</div>").append("</a>")
                        .append("</li>");
            } else {
                builder.append("<li>")
                        .append("<a class=\"relalove-link\" href=\"relative://#")
                        .append(i).append("\">")
                        .append("<div class=\"rel-r\">")
                        .append("<p class=\"t\">")
                        .append(relatives.get(i).getTitle()).append("</p>")
                        .append("<p class=\"des\">")
                        .append("<span class=\"time\">")
                        .append(relatives.get(i).getPtime()).append("</span>")
                        .append("<span class=\"source\">")
                        .append(relatives.get(i).getSource()).append("</span>")
                        .append("</p>").append("</div>").append("</a>")
                        .append("</li>");

            }

        }
        AppLog.info("relative", builder.toString());

        return builder.toString();
    }

    /**
     * Same markup and indices as buildRelativeHtml, but any item with an image address shows a
     * bundled asset instead, so no remote image loads without Wi-Fi.
     */
    private String buildRelativeHtmlOffline(List<RelativeSysEntity> relatives) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < relatives.size(); i++) {

            if (!relatives.get(i).getImgsrc().isEmpty()) {
                builder.append("<li>")
                        .append("<a class=\"relalove-link\" href=\"relative://#")
                        .append(i).append("\">")
                        .append("<div class=\"rel-l\">")
                        .append("<")
                        .append("img src= \"")
                        .append("file:///android_asset/img/default.png")
                        .append("\">").append("</div>")
                        .append("<div class=\"rel-r\">")
                        .append("<p class=\"t\">")
                        .append(relatives.get(i).getTitle()).append("</p>")
                        .append("<p class=\"des\">")
                        .append("<span class=\"time\">")
                        .append(relatives.get(i).getPtime()).append("</span>")
                        .append("<span class=\"source\">")
                        .append(relatives.get(i).getSource()).append("</span>")
                        .append("</p>").append("</div>").append("</a>")
                        .append("</li>");
            } else {
                builder.append("<li>")
                        .append("<a class=\"relalove-link\" href=\"relative://#")
                        .append(i).append("\">")
                        .append("<div class=\"rel-r\">")
                        .append("<p class=\"t\">")
                        .append(relatives.get(i).getTitle()).append("</p>")
                        .append("<p class=\"des\">")
                        .append("<span class=\"time\">")
                        .append(relatives.get(i).getPtime()).append("</span>")
                        .append("<span class=\"source\">")
                        .append(relatives.get(i).getSource()).append("</span>")
                        .append("</p>").append("</div>").append("</a>")
                        .append("</li>");

            }

        }

        return builder.toString();
    }

    /**
     * Replaces each image and video placeholder in the body with clickable markup. The real image
     * address sits in src1 while src holds one fixed shared image address, and href1 holds the
     * link used on tap. replaceFirst reads ref as a regular expression and treats '$' and '\' in
     * the replacement as group syntax, so only the first match of each ref is replaced.
     */
    private String buildBodyHtml(ArticleEntity articleEntity) {
        String body = articleEntity.getBody();
        List<ImgEntity> imgList = articleEntity.getImg();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenWidth comes from stored preferences; the DisplayMetrics filled just above is not
        // read afterwards.
        int screenWidth = AppPrefs.getScreenWidth(this);
        if (imgList != null) {
            int i = 0;
            for (ImgEntity imgEntity : imgList) {
                // r is the image height scaled to screen width from a "width*height" pixel string,
                // e.g. "640*480" on a 1080 wide screen gives 480 * 1080 / 640 = 810. Any parse
                // failure or a zero width leaves r at 0, which drops the height style below.
                int r = 0;
                try {
                    String pixel = imgEntity.getPixel();
                    String ps[] = pixel.split("\\*");
                    int width = Integer.parseInt(ps[0]);
                    int height = Integer.parseInt(ps[1]);
                    r = height * screenWidth / width;
                } catch (Exception e) {

                }
                if (imgEntity.getPhotosetID() != null) {
                    if (r == 0) {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_pic pic\">"
                                                + "<a href='javascript:;' href1='imgset://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + imgEntity.getPhotosetID()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src1='"
                                                + imgEntity.getSrc() + "' /></a>"
                                                + "<div class=\"u-album\">\u56fe\u96c6</div>"
                                                + "</div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");

                    } else {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_pic pic\">"
                                                + "<a href='javascript:;' href1='imgset://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + imgEntity.getPhotosetID()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src1='"
                                                + imgEntity.getSrc()
                                                + "' style=\"height:'" + r
                                                + "px\"' " + "/></a>"
                                                + "<div class=\"u-album\">\u56fe\u96c6</div>"
                                                + "</div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");
                    }
                } else {
                    if (r == 0) {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_pic pic\">"
                                                + "<a href='javascript:;' "
                                                + "href1='img://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src1='"
                                                + imgEntity.getSrc()
                                                + "' /></a>"

                                                + "</div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");

                    } else {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),

                                        "<div class=\"picwrap\"><div class=\"J_pic pic\">"
                                                + "<a href='javascript:;' "
                                                + "href1='img://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src1='"
                                                + imgEntity.getSrc()
                                                + "' style=\"height:'" + r
                                                + "px\"' " + "/></a>"
                                                + "</div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");

                    }
                }
                i++;
            }

        }

        List<VideoEntity> videoList = articleEntity.getVideo();
        if (videoList != null) {
            for (VideoEntity videoEntity : videoList) {
                body = body
                        .replaceFirst(
                                videoEntity.getRef(),
                                "<div class=\"picwrap\"><div class=\"J_video J_pic pic\">"
                                        + "<a href='javascript:;' "
                                        + "href1='video://"
                                        + videoEntity.getUrl_mp4()

                                        + "#"
                                        + videoEntity.getAlt()

                                        + "'>"
                                        + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src1='"
                                        + videoEntity.getCover()
                                        + "' width='100%'/><div class=\"u-videoPlay\"></div>"
                                        + "</a>"

                                        + "</div>"
                                        + "<div class=\"pictext\">"
                                        + videoEntity.getAlt() + "</div>"
                                        + "</div>");
            }

        }

        // Removes carriage returns, line feeds and ideographic spaces (U+3000) from the final
        // body.
        return body.replaceAll("\r", "").replaceAll("\n", "")
                .replaceAll("\r\n", "").replaceAll("\n\r", "")
                .replaceAll("\u3000", "");
    }

    /**
     * Lazy counterpart of buildBodyHtml used when images are Wi-Fi-only and Wi-Fi is off. Markup
     * uses the J_imgload class, puts the real address in src2 instead of src1 and adds a J_err
     * span; sizing, link schemes and index numbering follow buildBodyHtml.
     */
    private String buildBodyHtmlLazy(ArticleEntity articleEntity) {
        String body = articleEntity.getBody();
        List<ImgEntity> imgList = articleEntity.getImg();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = AppPrefs.getScreenWidth(this);
        if (imgList != null) {
            int i = 0;
            for (ImgEntity imgEntity : imgList) {
                int r = 0;
                try {
                    String pixel = imgEntity.getPixel();
                    String ps[] = pixel.split("\\*");
                    int width = Integer.parseInt(ps[0]);
                    int height = Integer.parseInt(ps[1]);
                    // Same scaling as in buildBodyHtml, e.g. "640*480" on a 1080 wide screen gives
                    // 810; failures leave 0 and no height style.
                    r = height * screenWidth / width;
                } catch (Exception e) {

                }
                if (imgEntity.getPhotosetID() != null) {
                    if (r == 0) {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_imgload pic\">"
                                                + "<a href=\"javascript:;\" href1='imgset://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + imgEntity.getPhotosetID()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src2='"
                                                + imgEntity.getSrc()
                                                + "' /></a><div class=\"u-album\">"
                                                + "\u56fe\u96c6</div></div>"
                                                + "<span class='J_err err'>\u70b9\u51fb\u52a0\u8f7d\u56fe\u7247</span></div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");
                    } else {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_imgload pic\">"
                                                + "<a href=\"javascript:;\" href1='imgset://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + imgEntity.getPhotosetID()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src2='"
                                                + imgEntity.getSrc()
                                                + "' style=\"height:'" + r
                                                + "px\"' "
                                                + "/></a>"
                                                + "<div class=\"u-album\">\u56fe\u96c6</div>"
                                                + "</div>"
                                                + "<span class='J_err err'>\u70b9\u51fb\u52a0\u8f7d\u56fe\u7247</span></div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt()
                                                + "</div>"
                                                + "</div>");

                    }
                } else {
                    if (r == 0) {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_imgload pic\">"
                                                + "<a href='javascript:;' "
                                                + "href1='img://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src2='"
                                                + imgEntity.getSrc() + "'"
                                                + " /></a>"
                                                + "<span class='J_err err'>\u70b9\u51fb\u52a0\u8f7d\u56fe\u7247"
                                                + "</span>"
                                                + "</div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");

                    } else {
                        body = body
                                .replaceFirst(
                                        imgEntity.getRef(),
                                        "<div class=\"picwrap\"><div class=\"J_imgload pic\">"
                                                + "<a href='javascript:;' "
                                                + "href1='img://"
                                                + imgEntity.getSrc()
                                                + "#"
                                                + i
                                                + "' >"
                                                + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src2='"
                                                + imgEntity.getSrc()
                                                + " ' style=\"height:'" + r
                                                + "px\"' " + "/></a>"
                                                + "<span class='J_err err'>\u70b9\u51fb\u52a0\u8f7d\u56fe\u7247</span></div>"
                                                + "<div class=\"pictext\">"
                                                + imgEntity.getAlt() + "</div>"
                                                + "</div>");

                    }
                }
                // Keeps the same image numbering as buildBodyHtml so the link handlers find the
                // right entry.
                i++;
            }

        }

        List<VideoEntity> videoList = articleEntity.getVideo();
        if (videoList != null) {
            for (VideoEntity videoEntity : videoList) {
                body = body
                        .replaceFirst(
                                videoEntity.getRef(),
                                "<div class=\"picwrap\"><div class=\"J_video J_imgload pic\">"
                                        + "<a href='javascript:;' "
                                        + "href1='video://"
                                        + videoEntity.getUrl_mp4()
                                        + "#"
                                        + videoEntity.getAlt()
                                        + "'>"
                                        + "<img src='http://img1.cache.example/game/img13/common/assets/img/px.gif' src2='"
                                        + videoEntity.getCover()
                                        + "' width='100%'/><div class=\"u-videoPlay\"></div>"
                                        + "</div>" +
                                        "<span class='J_err err'>\u70b9\u51fb\u52a0\u8f7d\u56fe\u7247</span></div>" +
                                        "<div class=\"pictext\">"
                                        + videoEntity.getAlt() + "</div>"
                                        + "</div></a>");
            }

        }

        // Same clean-up of line breaks and ideographic spaces as buildBodyHtml.
        return body.replaceAll("\r", "").replaceAll("\n", "")
                .replaceAll("\r\n", "").replaceAll("\n\r", "")
                .replaceAll("\u3000", "");

    }


    ArrayList<String> keywordList = new ArrayList<>();
    ArrayList<String> relativeList = new ArrayList<>();


    /**
     * The url parameter carries the full HTML from buildContent, not an address. It is loaded with
     * an empty base URL as UTF-8 text/html, and the loading view is hidden right after the load is
     * started.
     */
    protected void showContent(ArticleEntity articleEntity, String url) {
        if (articleEntity != null) {
            articleEntity.getReplyCount();
        }
        webView.loadDataWithBaseURL("", url, "text/html", "utf-8", "");
        loadingView.hideLoading();
    }

    /**
     * Answers the WebView's pending file request. The request code tells which callback is
     * waiting; each is answered once and then cleared, so a later chooser starts fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.fileUploadCallback)
                return;
            // A cancelled pick or missing data yields null, which tells the page no file was
            // chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == fileUploadCallbackLollipop) {
                return;
            }
            // Only a successful result with a data string becomes a one-element array; everything
            // else passes null.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            fileUploadCallbackLollipop.onReceiveValue(results);
            fileUploadCallbackLollipop = null;
        }

    }

    /**
     * Runs vote binding once the page is loaded and routes taps on the custom link schemes that
     * the build methods write.
     */
    private class ArticleWebViewClient extends WebViewClient {

        private long lastLoadTime = -1;

        /**
         * Page load errors are ignored here; the loading view stays as showContent left it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }

        /**
         * Reads article, which is set before any page is loaded here. The topic bars are updated
         * first, then each vote is bound through associate.votebind.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateTopicView();
            List<Integer> votes = AppSettings.getNewsVoteIds(docId);
            Gson gson = new Gson();
            if (article.getVotes() != null)
            for (VotesEntity ve : article.getVotes()) {
                List<VoteItem> voteItems = ve.getVoteitem();
                // A vote with date_type 1 and items is bound at once, and continue skips the
                // second check so it is not bound twice.
                if (ve.getDate_type() == 1 && voteItems != null
                        && voteItems.size() != 0) {
                    String json = gson.toJson(voteItems);
                    if (json != null) {
                        // The JSON of the vote items is placed inside single quotes in a
                        // javascript: URL and run through the UI thread queue.
                        loadUrlOnUiThread("javascript:associate.votebind('"
                                + json + "','" + ve.getVoteid() + "')");
                        continue;
                    }
                }
                // Other votes are bound only if this article's stored vote ids contain them, e.g.
                // a vote with date_type 0 that the user voted on earlier (saved via saveVoteId) is
                // bound, while an unvoted one is left alone.
                if (votes != null && votes.size() != 0
                        && votes.contains(ve.getVoteid())
                        && voteItems != null && voteItems.size() != 0) {
                    String json = gson.toJson(voteItems);
                    if (json != null)
                        loadUrlOnUiThread("javascript:associate.votebind('"
                                + json + "','" + ve.getVoteid() + "')");
                }
            }

        }

        /**
         * Returns true for every scheme handled below so the WebView does not navigate; any other
         * URL goes to UrlRouter, whose result decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("show://")) {
                return true;
            } else if (url.startsWith("keywords://")) {
                ArrayList<String> keywords = new ArrayList<String>();
                for (WordEntity word : article.getKeyword_search()) {
                    keywords.add(word.getWord());
                }
                int index = Integer.parseInt(url.split("#")[1]);
                Intent intent = new Intent(NewsDetailActivity.this,
                        SearchNewsActivity_.class);
                intent.putExtra("key_word", keywords.get(index));
                startActivity(intent);
                return true;
            } else if (url.startsWith("relative://")) {
                ArrayList<String> relatives = new ArrayList<String>();
                for (RelativeSysEntity relative : article.getRelative_sys()) {
                    relatives.add(relative.getId());
                }
                int index = Integer.parseInt(url.split("#")[1]);
                // Opens the related article by doc id. A first read marks it read, and when the
                // read count then reaches 3 or more, the read_three_news task completion is
                // started; already read items trigger nothing more.
                launchByDocId(NewsDetailActivity.this, relatives.get(index));
                if (NewsReadCache.isRead(relatives.get(index))) {
                } else {
                    NewsReadCache.markRead(relatives.get(index));
                    if (NewsReadCache.load() >= 3) {
                        new TaskCompleteTask(NewsDetailActivity.this, Tasks.read_three_news).start();
                    }
                }
                return true;
            } else if (url.startsWith("img://")) {
                ArrayList<String> imgs = new ArrayList<String>();
                ArrayList<String> alts = new ArrayList<String>();
                // All image addresses and alts are passed so the viewer can page through them,
                // starting at the tapped index.
                for (ImgEntity img : article.getImg()) {
                    imgs.add(img.getSrc());
                    alts.add(img.getAlt());
                }
                int index = Integer.parseInt(url.split("#")[1]);
                startActivity(new Intent(NewsDetailActivity.this,
                        NewsDetialBigPicActivity_.class).putExtra("imgUrls", imgs)
                        .putExtra("imgAlts", alts).putExtra("index", index));
                return true;
            } else if (url.startsWith("video://")) {
                String[] vinfo = url.substring("video://http//".length())
                        .split("#");
                if (vinfo[0].contains("youku.com")) {
                    // The video id is the text between the last "id_" and the last ".html", e.g.
                    // "...id_XYZ.html" gives "XYZ"; an empty id leaves the tap unhandled apart
                    // from returning true.
                    String vid = url.substring(url.lastIndexOf("id_") + 3,
                            url.lastIndexOf(".html"));
                    if (!TextUtils.isEmpty(vid)) {
                        // One player fragment is reused: an attached one just plays the new id,
                        // otherwise it is placed into playerContainer under the tag that onCreate
                        // looks up after recreation.
                        if (playerFragment == null) {
                            playerFragment = SimplePlayerFragment.getInstance(vid);
                        } else
                            playerFragment.setVid(vid);
                        if (playerFragment.isAdded()) {
                            playerFragment.playVideo();
                        } else
                            getSupportFragmentManager().beginTransaction().replace(R.id.playerContainer, playerFragment, "PLAYERFRAGMENT").commit();
                    }
                } else {
                    String vurl = "http://" + vinfo[0];
                    startActivity(new Intent(getBaseContext(),
                            VideoPlayActivity.class).putExtra("VIDEO_URL", vurl));
                }
                return true;
            } else if (url.startsWith("imgset://")) {
                // imgset://<image src>#<photoset id>#<image index>
                int position = Integer.parseInt(url.split("#")[2]);
                String setID = url.substring("imgset://".length(),
                        url.lastIndexOf("#"));
                Bundle bundle = new Bundle();
                // The position indexes article.getImg(), matching the numbering in the body
                // builders.
                String imgALT = article.getImg().get(position).getAlt();
                bundle.putSerializable("img_alt", imgALT);
                bundle.putSerializable("news", newsEntity);
                startActivity(new Intent(NewsDetailActivity.this,
                        NewsDetialBigPicActivity_.class).putExtras(bundle)
                        .putExtra("setid", setID));
                return true;
            } else if (url.startsWith("comment://all")) {
                // Opens PinnePostListActivity_ with both the entity and the full article.
                Intent intent = new Intent(NewsDetailActivity.this,
                        PinnePostListActivity_.class);
                intent.putExtra("news", newsEntity);
                intent.putExtra("article", article);
                startActivity(intent);
                return true;
            } else if (url.startsWith("lanmu://")) {
                // Records the SingleNewsToColumn event, then opens the topic's article list with
                // topicEntity as the extra.
                Analytics.getInstance().trackEvent("SingleNewsToColumn");
                Intent intent = new Intent(NewsDetailActivity.this,
                        ArticleListActivity.class);
                List<JingXuanEntity> list = new ArrayList<>();
                list.add(topicEntity);
                intent.putExtra("JingXuanEntity", topicEntity);
                startActivity(intent);

                return true;
            } else if (url.startsWith("collect://")) {
                // Toggles the topic collect state; the page's button markup is not changed here.
                toggleCategoryCollect();
                return true;
            }
            // Every other URL is handed to UrlRouter with this activity as context.
            return UrlRouter.openUrl(NewsDetailActivity.this, url);
        }
    }

    /**
     * Pending file choosers from the page; each is held here until onActivityResult answers it.
     */
    private ValueCallback<Uri> fileUploadCallback;
    private ValueCallback<Uri[]> fileUploadCallbackLollipop;

    /**
     * Request codes that tell onActivityResult which of the two callbacks to answer.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private View headInfoLayout;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 19;

    /**
     * Gives the page a file chooser; progress changes only go to the default behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileUploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * The raw ValueCallback is stored in the Uri field, and this variant lets the user pick
         * any content type.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileUploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            fileUploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        /**
         * Called by newer WebView versions. It sends an image picker with no extra initial intents
         * and returns true, so the WebView waits for onActivityResult to answer the stored
         * callback.
         */
        @Override
        public boolean onShowFileChooser(WebView view,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Cancel a previous request that was not answered yet
            if (fileUploadCallbackLollipop != null) {
                fileUploadCallbackLollipop.onReceiveValue(null);
            }
            fileUploadCallbackLollipop = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            Intent[] intentArray = new Intent[0];
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent,
                    FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
            return true;
        }
    }

    /**
     * Flips the topic between collected and not collected in the local store, mirrors the change
     * to the server when logged in, and in both cases broadcasts EVENT_CATECOLL_CHANGE.
     */
    protected void toggleCategoryCollect() {
        if (JingxuanCollectStore.isCollected(topicEntity)) {
            JingxuanCollectStore.removeCollect(topicEntity);
            if (AppSettings.isLoggedIn()) {
                Requests.cancel_coll_cate.executePostReplaceParams("topicId", topicEntity.getTopicId(),
                        "sourceType", topicEntity.getSourceType());
            }
            Intent intent = new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE");
            sendBroadcast(intent);
        } else {
            // A new collect record copies id, name, source type and icon name, and is put at the
            // front of the stored list.
            JingXuanEntity topicEntity1 = new JingXuanEntity();
            topicEntity1.setTopicId(topicEntity.getTopicId());
            topicEntity1.setSortNum(0);
            topicEntity1.setTopicName(topicEntity.getTopicName());
            topicEntity1.setSourceType(topicEntity.getSourceType());
            topicEntity1.setTopicIconName(topicEntity.getTopicIconName());
            List<JingXuanEntity> list = JingxuanCollectStore.getCollects();
            list.add(0, topicEntity1);
            // Sort numbers are rewritten to list positions, e.g. [A(0), B(1)] becomes [new(0),
            // A(1), B(2)], before the whole list is saved back.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSortNum(i);
            }
            JingxuanCollectStore.replaceCollects(list);
            if (AppSettings.isLoggedIn()) {
                Requests.collect_cate.executePost(
                        "topicId", topicEntity.getTopicId(),
                        "sourceType", Integer.valueOf(topicEntity.getSourceType()),
                        null);
            }
            Intent intent = new Intent("com.netease.iplay.EVENT_CATECOLL_CHANGE");
            sendBroadcast(intent);
        }
    }

    /**
     * Calls the page's associate script: 0 runs plustoright, any other value runs righttoplus.
     * loadUrl is called directly, so the caller must be on the UI thread.
     */
    protected void switchAssociate(int position) {
        if (position == 0)
            webView.loadUrl("javascript:associate.plustoright()");
        else
            webView.loadUrl("javascript:associate.righttoplus()");
    }

    /**
     * Called from page script on a WebView background thread; the stored size goes back into the
     * page as fontInfo on the next build.
     */
    @JavascriptInterface
    public void saveFontInfo(int fontInfo) {
        AppSettings.setNewsFontSize(fontInfo);
    }

    /**
     * Records that this article's vote was cast; onPageFinished reads these ids on later loads to
     * rebind votes.
     */
    @JavascriptInterface
    public void saveVoteId(int voteId) {
        Log.i(TAG, "voteId = " + voteId);
        AppSettings.addNewsVote(docId, voteId);
    }

    /**
     * Feeds the detector and returns false so the WebView still receives every touch for scrolling
     * and link taps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling counts as a left swipe when velocityX is negative, the pointer moved more than 100
     * px left and less than 100 px vertically, e.g. from x 500 to 350 with 30 px drift. It then
     * opens PinnePostListActivity_; returning false leaves the event to others.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (velocityX < 0 && (e1.getX() - e2.getX()) > 100
                && Math.abs(e1.getY() - e2.getY()) < 100) {
            startActivity(new Intent(this, PinnePostListActivity_.class).putExtra("news", newsEntity)
                    .putExtra("article", article));
        }
        return false;
    }
}
