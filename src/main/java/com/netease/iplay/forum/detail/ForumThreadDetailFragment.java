/*
 * Shows one forum thread page by page inside a pull-to-refresh web view, renders the posts into
 * HTML from a template, and gives page script a JavaScript bridge for replying, editing,
 * reporting, voting and opening links or images. Loading goes through refreshData or the page
 * helpers into loadData, which fetches one page, cleans and rewrites each post, renders the
 * template and hands the HTML to fillData. Pull gestures and EventBus events set mCurrentPage
 * before they reload. A floating close bar above the web view slides in or out with the scroll
 * direction. It shares isAnimate and curAnimatorOnCloseLayout so that only the newest animation
 * changes the bar's state. The handler runs the bottom-pinning loop and the fid update, and its
 * callbacks are cleared on touch and on destroy.
 */
package com.netease.iplay.forum.detail;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.analytics.Analytics;
import com.netease.iplay.JubaoDialogActivity_;
import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.WebViewActivity_;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.api.BbsResponseCallback;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.IntPair;
import com.netease.iplay.constants.IntWithFlag;
import com.netease.iplay.entity.ItRegEntity;
import com.netease.iplay.entity.bbs.AttachmentsEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.PolloptionsEntity;
import com.netease.iplay.entity.bbs.PostEntity;
import com.netease.iplay.entity.bbs.SpecialPollEntity;
import com.netease.iplay.entity.bbs.ThreadEntity;
import com.netease.iplay.entity.bbs.VariablesEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.publish.ReplyPostActivity_;
import com.netease.iplay.leaf.lib.util.CacheUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.ResourceUnzipper;
import com.netease.iplay.util.UrlRouter;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.InterceptTouchRelativeLayout;
import com.netease.iplay.widget.ObserableWebView;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.MyFooterLoadLayout;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshWebViewThreadDetail;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Gets thread, fid, pid and src from the arguments built by getInstnace, or from the saved-state
 * keys when recreated. onInitView must run before any loading, because it creates the handler, the
 * views and the web view that the other methods use.
 */
public class ForumThreadDetailFragment extends BaseRetainFragment {

    /**
     * A host activity that implements this is registered automatically in onAttach.
     * onPageLoadStart is called before each page change the user starts by pulling or through a
     * flagged page event.
     */
    public static interface OnVideoPlayListener {
        void playVideo(String vid);

        void onPageLoadStart();
    }

    private static final String TAG            = "ForumThreadDetailFragment";
    /**
     * Scroll directions for the close bar. DIRECT_NONE is only ever held by preDirection and means
     * no direction has been seen since the last refresh.
     */
    private static final int    DIRECT_NONE     = -1;
    private static final int    DIRECT_DOWN     = 0;
    private static final int    DIRECT_UP       = 1;
    /**
     * Resolved once, when the class is initialised, through the application singleton, so that
     * instance must already exist before this class is first used. It is the close bar's
     * background whenever the page is scrolled away from the top.
     */
    private static final int    MAIN_COLOR_2    = MyApplication
                                                        .getInstance()
                                                        .getApplicationContext()
                                                        .getResources()
                                                        .getColor(
                                                                R.color.main_color_black);
    /**
     * Pid of the post being reported. It is kept from the moment the report dialog opens until its
     * result arrives, because the dialog returns only the reason.
     */
    private String              mPicJubao;
    /**
     * Most recent header-image request. It is cancelled before a new one starts, so an older
     * response cannot overwrite the header.
     */
    private Call                mHeadImgCall;

    /**
     * Created in onInitView and set to null in onDestroy. stayBottom and the fid update check it
     * before posting.
     */
    private Handler             mHandler;

    private OnVideoPlayListener mOnVideoPlayListener;

    public void setOnVideoPlayListener(OnVideoPlayListener l) {
        mOnVideoPlayListener = l;
    }

    /**
     * Packs the arguments under the keys onInitView reads when there is no saved state. src
     * decides whether the forum header is fetched after a page loads. threadPid makes the first
     * load jump to the page that holds that post.
     */
    public static ForumThreadDetailFragment_ getInstnace(
            ForumThreadEntity thread, boolean src, String fid, String threadPid) {
        ForumThreadDetailFragment_ fragment = new ForumThreadDetailFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("thread", thread);
        bundle.putBoolean("src", src);
        bundle.putString("forum_fid", fid);
        bundle.putString("thread_pid", threadPid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean                                mSrc;

    private ForumThreadEntity                      mForumThreadEntity;
    private String                                 mFid;
    private String                                 mPid;

    private int                                    mPostSum;
    private String                                 mThreadType;
    private int                                    progress;
    private InterceptTouchRelativeLayout           mRootLayout;
    private LoadingView                            mLoadingView;
    private MyPullToRefreshWebViewThreadDetail     mPullToRefreshWebView;
    private MyFooterLoadLayout                     mFooterLayout;
    private ObserableWebView                       mWebView;
    private List<PostEntity>                       mPostList;
    protected View                                 closeLayout;
    protected ImageView                            closeBtn2;

    protected LinearLayout                         forumInfoLinearLayout;
    protected TextView                             forumName;
    protected TextView                             forumInfo;
    protected ImageView                            headImg;
    

    private ThreadEntity                           mThreadEntity;
    /**
     * One-based page number. Pull gestures, events and the pid redirect change it before loadData
     * reads it.
     */
    private int                                    mCurrentPage = 1;
    /**
     * Total page count, computed in loadData. It is zero until the first successful load, so until
     * then onEvent(IntWithFlag) rejects every page number, since no value can be both at least 1
     * and at most 0.
     */
    private int                                    mPageSum;
    private int                                    mPageSize;
    private int                                    loadPageIndex;
    private Boolean                                pageNext     = null;
    private String                                 signature    = null;
    private SpecialPollEntity                      mSpecialPollEntity;
    /**
     * When true, only the thread author's posts are requested. The author-refresh event toggles
     * it, and it is part of the page cache key.
     */
    private boolean                                isAuthor     = false;
    /**
     * Gate that blocks a new close-bar animation while one is running. It is cleared on direction
     * change, on reset, and when the owning animation ends.
     */
    private boolean                                isAnimate    = false;

    /**
     * Rendered HTML keyed by page number followed by the author flag. For example, page 2 in
     * author-only mode is stored under "2true". fillData writes every loaded page here.
     */
    private HashMap<String, String>                pageCache    = new HashMap<>();
    private int                                    maxCachePage = 3;
    private boolean                                isLoadingPrePage = false;
    /**
     * The animation that currently owns the close bar. End callbacks compare their own animator
     * with it, so a superseded animation neither hides the bar nor clears isAnimate.
     */
    private ViewPropertyAnimator                   curAnimatorOnCloseLayout = null;
    /**
     * Pixel height the bar slides up by when hidden, read from the floatLayoutHeight dimension in
     * onInitView.
     */
    private int                                    closeLayoutHeight;
    private int                                    curDirect;
    /**
     * Direction of the previous scroll step. refreshData resets it to DIRECT_NONE so that the
     * first step after a load cannot count as a change of direction.
     */
    private int                                    preDirection = DIRECT_NONE;
    private Toast                                  toast;

    /**
     * Fetches the forum header for mFid and fills the icon, the forum name and today's post count.
     * Errors leave the header as it was. It is called from loadData only when src was set.
     */
    private void loadHeadImg() {
        if (mHeadImgCall != null) {
            mHeadImgCall.cancel();
        }
        mHeadImgCall = ApiClient.getApiService().getForumDetailHeaderImg(mFid);
        API.enqueueCall(mHeadImgCall, new ApiCallback<HeaderImgBean>() {

            @Override
            public void onSuccess(HeaderImgBean headerImgBean) {
                // The header block is made visible only once a response body arrives, so a forum
                // without header data keeps the layout's initial visibility.
                if (headerImgBean != null) {
                    forumInfoLinearLayout.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().display(headerImgBean.getIconUrl(), headImg);

                    forumName.setText(headerImgBean.getModelName());

                    try {
                        // A count of 0 or below hides the info line. A non-numeric count throws,
                        // is printed, and leaves the info text unchanged.
                        int num = Integer.parseInt(headerImgBean.getTodayPosts());


                        if (num > 0) {
                            forumInfo.setText("今日新增" + headerImgBean.getTodayPosts() + "帖");
                        } else {
                            forumInfo.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }

                }
            }

            @Override
            public void onError(IplayException e) {
            }
        });
    }

    /**
     * Goes through callJS, so it can be called from any thread; the script call itself runs on the
     * web view's thread.
     */
    public void hidePopWindow() {
        callJS("javascript:popinvokeBind()");
    }

    /**
     * 1. 评论 2. 编辑 3. 回复单个评论 4. 举报
     */
    @JavascriptInterface
    public void post(int type, String url, String pid, String oriReply, String indexStr, String options) {
        // indexStr is parsed before the switch, so a non-numeric index throws
        // NumberFormatException for every type, not only for editing, which is the only type that
        // forwards it.
        int index = Integer.parseInt(indexStr);
        // Every branch does nothing when checkNetwork reports no connection. Types 1 to 3 all open
        // the reply screen with the thread, fid and pid and differ only in extras: data_key
        // carries the quoted text for 1 and 3, thread_edit with thread_index marks an edit, and
        // thread_comment marks a reply to a single comment.
        switch (type) {
            case 1:
                if (!NetworkUtils.checkNetwork(getActivity())) {

                } else {

                    Analytics.getInstance().trackEvent("BbsNewsReplyFloor");

                    Intent replyIntent = new Intent(getActivity(), ReplyPostActivity_.class);
                    replyIntent.putExtra("thread", mForumThreadEntity);

                    replyIntent.putExtra("forum_fid", mFid);
                    replyIntent.putExtra("thread_pid", pid);
                    replyIntent.putExtra("data_key", oriReply);

                    startActivity(replyIntent);
                }
                break;
            case 2:
                if (!NetworkUtils.checkNetwork(getActivity())) {

                } else {
                    Intent intent = new Intent(getActivity(), ReplyPostActivity_.class);
                    intent.putExtra("thread", mForumThreadEntity);

                    intent.putExtra("forum_fid", mFid);
                    intent.putExtra("thread_pid", pid);
                    intent.putExtra("thread_edit", true);
                    intent.putExtra("thread_index", index);
                    startActivity(intent);
                }
                break;
            case 3:
                if (!NetworkUtils.checkNetwork(getActivity())) {

                } else {
                    Intent replyIntent = new Intent(getActivity(), ReplyPostActivity_.class);
                    replyIntent.putExtra("thread", mForumThreadEntity);

                    replyIntent.putExtra("forum_fid", mFid);
                    replyIntent.putExtra("thread_pid", pid);
                    replyIntent.putExtra("thread_comment", true);
                    replyIntent.putExtra("data_key", oriReply);
                    startActivity(replyIntent);
                }
                break;
            case 4: {
                if (!NetworkUtils.checkNetwork(getActivity())) {

                } else {
                    // The reason comes back later through onActivityResult, which pairs it with
                    // this pid in accusation.
                    mPicJubao = pid;
                    Intent intent = new Intent(getActivity(), JubaoDialogActivity_.class);
                    startActivityForResult(intent, REQUEST_FOR_JUBAO);
                }
            }

            default:
                break;
        }

    }

    /**
     * Request code that lets onActivityResult recognise the report dialog's result.
     */
    private final int REQUEST_FOR_JUBAO = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a report dialog closed with RESULT_OK goes on. data is read without a null check,
        // so such a result must carry an Intent with the jubao extra.
        if (requestCode == REQUEST_FOR_JUBAO && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("jubao");
            accusation(reason);
        }
    }

    private void accusation(String reason) {
        // Sends the stored pid with the chosen reason. Only success gives feedback, as a toast;
        // the error callback does nothing.
        com.netease.iplay.api.ApiClient.getInstance().reportPost(mPicJubao, reason, new BbsResponseCallback() {

            @Override
            public void onSuccess(BbsResponseEntity bbsHttpResponse) {
                Toaster.showSuccessToastWithDuration(getActivity(), "举报成功");
            }

            @Override
            public void onError(Exception err, String errorCode) {
            }
        });
    }

    @JavascriptInterface
    public void refreshFloor(int count) {
        // A single Toast is reused, so repeated calls from the page replace the count on screen
        // instead of queuing new toasts.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        toast.setText(count + "");
        toast.show();
    }

    @JavascriptInterface
    public void ShowToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void setFloor(int count) {
        // Broadcasts the count on EventBus as an IntWithFlag. This fragment's own
        // onEvent(IntWithFlag) receives it as a page number and checks it against 1..mPageSum.
        EventBus.getDefault().post(new IntWithFlag(count));
    }

    @JavascriptInterface
    public void newWindow(String url) {
        // Opens the given URL in the app's own web view screen rather than inside this thread
        // view.
        Intent intent = new Intent(getActivity(), WebViewActivity_.class);
        intent.putExtra("WEBVIEW_URL", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void youkuVideoWindow(String url) {
        // Ignored when the URL is empty or no listener is attached. Otherwise the URL is passed on
        // unchanged as the video id.
        if (!TextUtils.isEmpty(url) && mOnVideoPlayListener != null) {
            mOnVideoPlayListener.playVideo(url);
        }
    }

    @JavascriptInterface
    public void newWindowImg(String url) {
        // The viewer gets a one-item list at index 0 with descriptions hidden, so only the tapped
        // image can be browsed.
        List<String> imgUrls = new ArrayList<String>();
        imgUrls.add(url);
        startActivity(new Intent(getActivity(), NewsDetialBigPicActivity_.class).putExtra("imgUrls", (Serializable) imgUrls)
                .putExtra("index", 0).putExtra("hideDesc", true));
    }

    @JavascriptInterface
    public void vote(String arr) {
        // Nothing happens without a network connection or with an empty selection.
        if (!NetworkUtils.checkNetwork(getActivity())) {

        } else {
            if (!TextUtils.isEmpty(arr)) {

                // arr is a comma-separated list of poll option ids, for example "3,5" for two
                // chosen options.
                final String[] votearr = arr.split(",");

                com.netease.iplay.api.ApiClient.getInstance().votePoll(mForumThreadEntity.getTid(), votearr,
                        new BbsResponseCallback() {

                            @Override
                            public void onSuccess(BbsResponseEntity bbsHttpResponse) {
                                // Rebuilds the result locally instead of reloading: each option
                                // keeps its server count, plus one for every selected id that
                                // matches it. For example, option "3" with votes "10" and arr
                                // "3,5" becomes 11. mSpecialPollEntity must already be set, which
                                // happens only when page 1 carried a poll.
                                Iterator<PolloptionsEntity> iter = mSpecialPollEntity.polloptionsList
                                        .iterator();
                                PolloptionsEntity entity;
                                List<JsVoteData> jsList = new ArrayList<JsVoteData>();
                                JsVoteData jsVoteData;
                                while (iter.hasNext()) {
                                    entity = iter.next();
                                    jsVoteData = new JsVoteData();
                                    jsVoteData.title = entity.getPolloption();
                                    jsVoteData.voteNum = Integer.parseInt(entity.getVotes());
                                    for (String str : votearr) {
                                        if (str.equals(entity.getPolloptionid())) {
                                            jsVoteData.voteNum += 1;
                                        }
                                    }
                                    jsList.add(jsVoteData);
                                }

                                String jsonStr = new Gson().toJson(jsList);
                                // The JSON is placed inside a single-quoted JavaScript string
                                // literal, and the call goes through callJS because this callback
                                // is not on the web view's thread.
                                callJS("javascript:votebind('" + jsonStr + "')");
                            }

                            @Override
                            public void onError(Exception err, String errorCode) {

                            }
                        });
            }
        }
    }

    private WebViewClient  mWebViewClient = new WebViewClient() {

                                              @Override
                                              public boolean shouldOverrideUrlLoading(WebView view,
                                                      String url) {
                                                  // The router's answer is returned directly, so the
                                                  // web view loads a link itself only when the router
                                                  // reports it did not handle it.
                                                  return UrlRouter.openUrlWithForumFallback(
                                                          getContext(), url);
                                              }

                                              @Override
                                              public void onPageFinished(WebView view, String url) {
                                                  // The target post is scrolled to once and the pid is
                                                  // then cleared, so later page loads neither scroll
                                                  // again nor repeat the pid redirect in loadData.
                                                  if (!TextUtils.isEmpty(mPid)) {
                                                      callJS("javascript:scrolltoBind(" + mPid
                                                              + ")");
                                                      mPid = null;
                                                  }
                                                  // Bottom pinning happens only after fillData set
                                                  // mKeepBottom for a previous-page load, and never
                                                  // once the activity is finishing.
                                                  if (!isActivityFinished()) {
                                                      if (mKeepBottom) {
                                                          stayBottom();
                                                      }
                                                  }
                                              }

                                          };

    /**
     * True while the view should stay pinned to the bottom of the page. Any touch clears it, and
     * while it is set, scrolling does not move the close bar.
     */
    private boolean        mKeepBottom    = false;

    private WebChromeClient      mWebChromeClient = new WebChromeClient() {
                                                      @Override
                                                      public void onConsoleMessage(String message,
                                                                      int lineNumber, String sourceID) {

                                                          if (progress != 100) {
                                                          }
                                                      }

                                                      @Override
                                                      public void onProgressChanged(WebView view,
                                                                      int newProgress) {
                                                          // The last reported load progress, 0 to 100.
                                                          progress = newProgress;
                                                      }

                                                  };

    /**
     * 释放handel相关所有任务
     * */
    @Override
    public void onDestroy() {
        // Removing every pending callback stops the self-reposting stayBottom loop and any pending
        // fid update. Nulling the handler then makes later stayBottom and loadData posts skip.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        super.onDestroy();
        // Matches the register call in onInitView, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts the close bar back fully shown at y 0 and gives up animation ownership, so the next
     * scroll starts from a known state.
     */
    public void resetCloseLayoutState() {
        closeLayout.clearAnimation();
        isAnimate = false;
        curAnimatorOnCloseLayout = null;
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setY(0);
    }

    protected void fillData(String message) {
        if (pageCache.size() > maxCachePage) {
        }

        // The loading view is hidden before the page is replaced, whatever the load produced.
        mLoadingView.hide();
        // Each rendered page is stored under its page-and-author key, for example "1false" for
        // page 1 in the full view.
        pageCache.put(mCurrentPage + String.valueOf(isAuthor), message);

        mWebView.setTop(0);
        // The rendered page replaces whatever was shown. onPageFinished then applies the pid
        // scroll and the bottom pinning.
        mWebView.loadDataWithBaseURL("", message, "text/html", "utf-8", "");

        // After a previous-page load, the page is pinned to its bottom once it finishes, so the
        // reader continues from the end of the earlier page. Both paths reset the close bar.
        if (isLoadingPrePage) {
            mKeepBottom = true;
            resetCloseLayoutState();
        } else {
            resetCloseLayoutState();
        }

        // 不是最后一页不能显示“没有更多内容”
        if (mCurrentPage >= mPageSum) {
            mFooterLayout.setIsLastPage(true);
        } else {
            mFooterLayout.setIsLastPage(false);
        }

        // Both pull indicators are completed whichever direction started the load, so neither
        // keeps spinning.
        mPullToRefreshWebView.onPullDownRefreshComplete();
        mPullToRefreshWebView.onPullUpRefreshComplete();

        // Pulling down loads the previous page, so it is turned off on page 1. For example, on
        // page 1 of 3 only pull-up works.
        if (mCurrentPage == 1) {
            mPullToRefreshWebView.setPullRefreshEnabled(false);
        } else {
            mPullToRefreshWebView.setPullRefreshEnabled(true);
        }
    }

    /**
     * Shows the server message when there is one, then finishes the host activity. Any rejected or
     * empty load therefore closes the thread screen.
     */
    protected void onError(BbsResponseEntity bbsHttpResponse) {
        if (bbsHttpResponse != null && bbsHttpResponse.getMessage() != null
                && !TextUtils.isEmpty(bbsHttpResponse.getMessage().getMessagestr())) {
            toast("" + bbsHttpResponse.getMessage().getMessagestr());
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }

    }

    /**
     * Fetches mCurrentPage with one synchronous viewThread call and builds the page from it. The
     * caller must set mCurrentPage and isLoadingPrePage first, because fillData reads both.
     * Nothing happens once the activity is finishing.
     */
    protected void loadData() {
        if (!isActivityFinished()) {

            String authorId = null;
            // In author-only mode the author id of the last loaded thread is sent, so
            // mThreadEntity must already be set by an earlier load.
            if (isAuthor) {
                authorId = mThreadEntity.getAuthorid();
            }

            // When a target pid is set, the forum's findpost redirect is requested without
            // following it, and the page is read from the Location header. For example, a Location
            // with page=4 makes mCurrentPage 4. If there is no redirect, no header, or no page
            // parameter, loc stays null or the parse throws, the exception is caught, and
            // mCurrentPage keeps its value.
            if (!TextUtils.isEmpty(mPid)) {
                String loc = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(
                            "http://bbs.forum.example/forum.php?mod=redirect&goto=findpost&ptid="
                                    + mForumThreadEntity.getTid() + "&pid=" + mPid)
                                            .openConnection();
                    conn.setInstanceFollowRedirects(false);
                    // Any 3xx status counts as a redirect, for example 302 / 100 == 3.
                    boolean redirect = conn.getResponseCode() / 100 == 3;
                    if (redirect) {
                        loc = "http://bbs.forum.example/" + conn.getHeaderField("Location");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                try {
                    Uri uri = Uri.parse(loc);
                    mCurrentPage = Integer.parseInt(uri.getQueryParameter("page"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            // Image mode is off only when the wifi-only image setting is on and wifi is not
            // connected. It selects the image rewrite rules and is passed to the template as 1 or
            // 0.
            boolean wifiMode = true;
            if (AppSettings.isDownloadImgOnlyWifi()) {
                if (!AppSettings.isWifiConnected(getContext())) {
                    wifiMode = false;
                }
            }
            
            BbsResponseEntity bbsHttpResponse = BbsApi.getInstance().viewThread(
                    mForumThreadEntity.getTid(),
                    mCurrentPage, authorId);
            // Code 1 is the only one that builds a page; every other code ends in onError.
            switch (bbsHttpResponse.code) {
                case 1:

                    // A success response whose message contains the fixed marker text is treated
                    // as a failure and closes the screen.
                    if (bbsHttpResponse.getMessage() != null
                            && !TextUtils.isEmpty(bbsHttpResponse.getMessage().getMessagestr())
                            && bbsHttpResponse.getMessage().getMessagestr()
                                    .contains("抱歉")) {
                        onError(bbsHttpResponse);

                    } else {
                        // Only page 1 pushes the thread into the host activity. The finishing
                        // check comes first, because the cast needs a live
                        // ForumThreadDetailActivity.
                        if (mCurrentPage == 1) {
                            if (isActivityFinished()) {
                                return;
                            }
                            ((ForumThreadDetailActivity) getActivity())
                                    .setThreadEntity2(bbsHttpResponse.getVariables().getThread());
                        }

                        ThreadEntity newThreadEntity = bbsHttpResponse.getVariables().getThread();
                        setThreadEntity(newThreadEntity);
                        // Subject, type id and author id are copied into the shared
                        // ForumThreadEntity, so the reply and edit intents carry the current
                        // values.
                        if (newThreadEntity != null) {
                            mForumThreadEntity.setSubject(bbsHttpResponse.getVariables().getThread().getSubject());
                            mForumThreadEntity.setTypeid(bbsHttpResponse.getVariables().getThread().getTypeid());
                            mForumThreadEntity.setAuthorid(bbsHttpResponse.getVariables().getThread().getAuthorid());
                        }
                        
                        mPostList = bbsHttpResponse.getVariables().getPostlist();
                        mPageSize = bbsHttpResponse.getVariables().getPpp();

                        // The fid is handed to the activity through the handler, and only while
                        // the activity is alive.
                        if (!TextUtils.isEmpty(bbsHttpResponse.getVariables().fid)) {
                            final String fid = bbsHttpResponse.getVariables().fid;
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            ((ForumThreadDetailActivity) getActivity()).setFid(fid);
                                        }
                                    }
                                });
                            }
                        }
                        // A missing thread ends the load through onError, after the post list,
                        // page size and fid have already been taken.
                        if (newThreadEntity == null) {
                            onError(bbsHttpResponse);
                            break;
                        }
                        // Author-only mode counts the replies plus the opening post. The full view
                        // uses the highest floor position.
                        if (isAuthor) {
                            mPostSum = Integer.parseInt(bbsHttpResponse.getVariables().getThread()
                                    .getReplies()) + 1;
                        } else {
                            mPostSum = Integer.parseInt(bbsHttpResponse.getVariables().getThread()
                                    .getMaxposition());

                        }
                        // Example: 45 posts at 20 per page gives 44 / 20 + 1 = 3 pages, and 0
                        // posts gives 1 page because -1 / 20 truncates to 0. The ppp value must be
                        // positive, or the division throws.
                        mPageSum = (mPostSum - 1) / mPageSize + 1;
                        // Announces the page total and the current page on EventBus as an IntPair.
                        EventBus.getDefault().post(new IntPair(mPageSum, mCurrentPage));

                        Map<String, Object> map = null;
                        String html = null;

                        try {
                            // The map keys page, title, threadtype, wifi, comment, postlist and
                            // poll form the model rendered with bbs_content_template.html.
                            map = new HashMap<String, Object>();
                            map.put("page", mCurrentPage);

                            if (mThreadEntity != null) {
                                map.put("title", mThreadEntity.getSubject());
                            }

                            // The thread type and the fid are taken from the thread only when it
                            // has a type name. Otherwise the fid is filled in only if it is still
                            // empty.
                            if (mThreadEntity != null && !TextUtils.isEmpty(mThreadEntity.typename)) {
                                mThreadType = mThreadEntity.typename;
                                mFid = mThreadEntity.getFid();
                            }

                            if (TextUtils.isEmpty(mFid)) {
                                mFid = mThreadEntity.getFid();
                            }

                            if (mSrc) {
                                loadHeadImg();
                            }
                            map.put("threadtype", mThreadType);

                            map.put("wifi", wifiMode? 1 : 0);
                            if (mPostList != null) {
                                Iterator<PostEntity> iter = mPostList.iterator();
                                while (iter.hasNext()) {
                                    PostEntity post = iter.next();
                                    String authorid = post.getAuthorid();
                                    // Author ids shorter than six characters are left-padded with
                                    // zeros. For example, "123" becomes "000123", while empty and
                                    // longer ids stay as they are.
                                    if (!authorid.isEmpty() && authorid.length() < 6) {
                                        StringBuffer sb = new StringBuffer();
                                        for (int i = 0; i < 6 - authorid.length(); i++) {
                                            sb.append("0");
                                        }
                                        sb.append(authorid);
                                        authorid = sb.toString();
                                    }

                                    try {
                                        String parama, paramb, paramc;
                                        parama = authorid.substring(0, 2);
                                        paramb = authorid.substring(2, 4);
                                        paramc = authorid.substring(4, 6);
                                    } catch (Exception e) {

                                    }
                                    // Posts by the thread author get "1" and all others "0". The
                                    // comparison uses the unpadded author id.
                                    if (TextUtils.equals(mThreadEntity.getAuthorid(), post.getAuthorid())) {
                                        post.allowshowlouzhu = "1";
                                    } else {
                                        post.allowshowlouzhu = "0";
                                    }

                                    // Removes every script element, case-insensitive and across
                                    // line breaks, before the other rewrites run.
                                    post.message = post.message.replaceAll("(?is)<\\s*script.*?<\\s*\\/\\s*script\\s*>", "");
                                    String prevMessage;
                                    // Each pass removes only one on-handler attribute per tag,
                                    // because a match has to start at "<". For example, <img
                                    // onload=a onerror=b> becomes <img onerror=b> in pass 1 and
                                    // <img> in pass 2, and pass 3 changes nothing, which ends the
                                    // loop.
                                    do {
                                        prevMessage = post.message;
                                        post.message = post.message.replaceAll(
                                                "(?i)(<[^>]*?)[\\s/]on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "$1");
                                    } while (!post.message.equals(prevMessage));
                                    
                                    // The rewrite rules come from stored settings. Line-break and
                                    // quote rules run first, then the image rules chosen by
                                    // wifiMode.
                                    ItRegEntity mRegEntity = AppSettings.getRegRules();
                                    post.message = filterMessageBr(post.message, mRegEntity);
                                    post.message = formatImg(post.message, wifiMode, mRegEntity);
                                    
                                    
                                    String findRegx = AppSettings.getImgFindRegex();
                                    String replaceRegx = AppSettings.getImgReplaceRegex();

                                    // Same find-then-rewrite method as findAndReplace, using the
                                    // separately stored image regex pair.
                                    Pattern p = Pattern.compile(findRegx);
                                    Matcher m = p.matcher(post.message);

                                    StringBuffer sb = new StringBuffer();
                                    while (m.find()) {
                                        String old = m.group();
                                        String head = old.replaceAll(findRegx, replaceRegx);
                                        m.appendReplacement(sb, Matcher.quoteReplacement(head));
                                    }
                                    m.appendTail(sb);
                                    post.message = sb.toString();

                                    // The avatar URL uses the zero-padded author id.
                                    post.icon = "http://uc.bbs.forum.example/avatar.php?uid="
                                            + authorid + "&size=middle";

                                    // Four permission flags joined in the order reply, edit,
                                    // comment, report, with "0" for each one missing. For example,
                                    // reply "1", edit empty, comment "1" and report "0" give
                                    // "1010".
                                    post.quanxian = (TextUtils.isEmpty(post.allowshowreply) ? "0"
                                            : post.allowshowreply) +
                                            (TextUtils.isEmpty(post.allowshowedit) ? "0"
                                                    : post.allowshowedit) +
                                            (TextUtils.isEmpty(post.allowshowcomment) ? "0"
                                                    : post.allowshowcomment) +
                                            (TextUtils.isEmpty(post.allowshowreport) ? "0"
                                                    : post.allowshowreport);

                                    ArrayList<AttachmentsEntity> attachmentList = new ArrayList<AttachmentsEntity>();
                                    // Each attachment value is a map holding the file name and its
                                    // base URL.
                                    if (post.attachments != null && post.attachments.size() > 0) {

                                        Iterator<Map.Entry<String, Map<String, String>>> iterator = post.attachments
                                                .entrySet().iterator();

                                        Map<String, String> entry;
                                        while (iterator.hasNext()) {
                                            entry = iterator.next().getValue();

                                            String attachment = entry.get("attachment");
                                            String url = entry.get("url");

                                            // The image address is the base URL followed by the
                                            // file name. A base that does not start with "http"
                                            // gets the forum's file host in front of it.
                                            String image = url + attachment;

                                            AppLog.info("attachment", attachment + "");
                                            AppLog.info("url", url + "");

                                            if (!TextUtils.isEmpty(attachment) &&
                                                    !TextUtils.isEmpty(url)) {
                                                if (!url.startsWith("http")) {
                                                    image = "http://f.bbs.forum.example" + image;
                                                }

                                                // The address is passed through
                                                // ImageLoader.rewriteUrl, and only the rewritten
                                                // form is kept for display.
                                                String imgCompress = ImageLoader.rewriteUrl(image);
                                                Log.e("imgCompress", imgCompress + "");

                                                AttachmentsEntity attachmentEntity = new AttachmentsEntity();
                                                attachmentEntity.attachment = attachment;
                                                attachmentEntity.url = url;
                                                attachmentEntity.image = imgCompress;

                                                // Only rewritten addresses that end in a common
                                                // image extension are listed, so other attachment
                                                // types are dropped.
                                                if (imgCompress.endsWith(".jpg") || imgCompress.endsWith(".jpeg")
                                                        || imgCompress.endsWith(".png")
                                                        || imgCompress.endsWith(".bmp")
                                                        || imgCompress.endsWith(".webp")) {
                                                    attachmentList.add(attachmentEntity);
                                                }
                                            } else {
                                                // The first entry without a file name or URL stops
                                                // the scan, so the entries after it are not
                                                // examined.
                                                AppLog.info("post.attachments is err!");
                                                break;
                                            }
                                        }
                                    }
                                    // Every [armory]...[/armory] segment in the signature is
                                    // collected and concatenated. If any are found, hasHero is set
                                    // and the signature becomes a page address carrying them.
                                    // Other signatures keep their text.
                                    if (!TextUtils.isEmpty(post.signature)) {
                                        AppLog.info("post.signature", post.signature + "");
                                        Pattern heroPattern = Pattern
                                                .compile("\\[armory\\].*?\\[/armory\\]");
                                        Matcher heroMatcher = heroPattern.matcher(post.signature);
                                        StringBuffer sbHero = new StringBuffer();
                                        while (heroMatcher.find()) {
                                            sbHero.append(heroMatcher.group());
                                        }
                                        if (!TextUtils.isEmpty(sbHero.toString())) {
                                            post.hasHero = true;
                                            post.signature = "http://hero.forum.example/wap/hero/?signature="
                                                    + sbHero.toString();
                                        } else {
                                            post.hasHero = false;
                                        }

                                    }

                                    // The list is assigned only when it has entries, so posts
                                    // without image attachments keep whatever attachmentList they
                                    // came with.
                                    if (attachmentList.size() > 0) {
                                        post.attachmentList = attachmentList;
                                    }
                                }
                            }
                            // Comments are added to the model only when the response has them,
                            // after preComments prepares them.
                            if (bbsHttpResponse.getVariables().getComments() != null) {
                                map.put("comment",
                                        VariablesEntity.preComments(bbsHttpResponse.getVariables()));
                            }
                            map.put("postlist", mPostList);

                            // A poll is attached only on page 1 with posts and a non-empty option
                            // list. It marks the first post and sets mSpecialPollEntity, which
                            // vote later needs.
                            if (mCurrentPage == 1) {
                                if (mPostList != null && mPostList.size() > 0) {
                                    if (bbsHttpResponse.getVariables().getSpecial_poll() != null
                                            && bbsHttpResponse.getVariables()
                                                    .getSpecial_poll().polloptions != null) {
                                        if (bbsHttpResponse.getVariables()
                                                .getSpecial_poll().polloptions.size() > 0) {
                                            mPostList.get(0).hasPoll = true;
                                            mSpecialPollEntity = SpecialPollEntity
                                                    .preResovle(bbsHttpResponse.getVariables()
                                                            .getSpecial_poll());
                                            map.put("poll", mSpecialPollEntity);
                                        }
                                    }
                                }
                            }

                            net.asfun.jangod.a.a en = new net.asfun.jangod.a.a();
                            net.asfun.jangod.d.a render = new net.asfun.jangod.d.a(en);

                            String basePath = getActivity().getCacheDir().getAbsolutePath()
                                    + File.separator + "rs";
                            File f = new File(basePath + File.separator + "bbs_content_template.html");

                            // 模板文件大小有变化时重新解压模板资源
                            Long oldFileSize = (Long) CacheUtil.get2("TEMPLETE_FILE_SIZE");
                            if (oldFileSize == null || !f.exists() || oldFileSize.longValue() != f.length()) {
                                new ResourceUnzipper(getActivity()
                                        .getApplicationContext())
                                                .extract("rs", basePath, false);
                                // The size is recorded right after extraction, so later loads skip
                                // extraction until the file's length changes again.
                                CacheUtil.put2("TEMPLETE_FILE_SIZE", f.length());
                            }

                            // 模板文件目录
                            en.a().b(basePath);
                            // 语言设置为汉语
                            en.a().a(Locale.CHINESE);
                            // 设置默认字符编码
                            en.a().a("utf-8");

                            // 将上下文模型对象加载进模板对象后进行渲染
                            html = render.a("bbs_content_template.html", map);
                        } catch (Exception e) {
                            // Any error while preparing or rendering is logged and html stays
                            // null, and that null still goes to fillData.
                            com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
                        }

                        fillData(html);
                        // The false flag reports the page that was just shown. Here
                        // onEvent(IntWithFlag) sees a value equal to mCurrentPage and does
                        // nothing.
                        EventBus.getDefault().post(new IntWithFlag(mCurrentPage, false));
                    }
                    break;
                default:
                    onError(bbsHttpResponse);
                    break;
            }
        }
    }

    /**
     * WebView must be driven on its own thread, and bridge methods are called on a different one,
     * so every script call is posted to the view.
     */
    protected void callJS(final String action) {
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mWebView.loadUrl(action);
            }
        });
    }

    /**
     * Clears the previous-page and pinning flags, posts a reset of the view offset and the scroll
     * direction, then reloads the current page.
     */
    protected void refreshData() {
        isLoadingPrePage = false;
        mKeepBottom = false;
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                mWebView.setTop(0);
                preDirection = DIRECT_NONE;
            }
        });
        loadData();
    }
    
    /**
     * Scrolls so that the end of the content lines up with the view's bottom, then posts itself
     * again. The loop runs until a touch or onDestroy clears the handler. For example, content
     * height 2000 at scale 1.5 in a view 1200 tall gives scrollY 3000 - 1200 = 1800.
     */
    private void stayBottom() {
        if(null == mHandler || null == mWebView)
            return;
        
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mWebView.setScrollY((int) (mWebView.getContentHeight() * mWebView.getScale() - mWebView.getHeight()));
                
                stayBottom();
            }
        });
    }

    /**
     * The caller moves mCurrentPage first. The flag makes fillData pin the new page to its bottom.
     */
    public void loadPrePageData() {
        isLoadingPrePage = true;
        loadData();
    }

    /**
     * The caller moves mCurrentPage first. The page opens at its top.
     */
    public void loadNextPageData() {
        isLoadingPrePage = false;
        loadData();
    }

    public void onEvent(IntWithFlag value) {

        // Only pages within 1..mPageSum that differ from the current one are accepted. For
        // example, with 3 pages a value of 5 is ignored. Without the flag, mCurrentPage changes
        // but nothing reloads.
        if (value.value >= 1 && value.value <= mPageSum) {
            if (mCurrentPage != value.value) {
                mCurrentPage = value.value;
                if (value.flag) {
                    if (mOnVideoPlayListener != null) {
                        mOnVideoPlayListener.onPageLoadStart();
                    }
                    refreshData();
                }
            }
        }

    }

    public ThreadEntity getThreadEntity() {
        return mThreadEntity;
    }

    public void setThreadEntity(ThreadEntity threadEntity) {
        mThreadEntity = threadEntity;
    }

    public void onEvent(String action) {
        // Full refresh: goes back to page 1 and drops that page's cache entry for the current
        // mode.
        if ("EVENT_REFRESH_BBS_THREAD".equals(action)) {
            mCurrentPage = 1;
            pageCache.remove(mCurrentPage + String.valueOf(isAuthor));
            refreshData();
        } else if ("EVENT_REFRESH_BBS_THREAD_AUTHOR".equals(action)) {
            // Switches between author-only and full view and starts again from page 1.
            isAuthor = !isAuthor;
            mCurrentPage = 1;
            refreshData();
        } else if ("EVENT_REFRESH_BBS_THREAD_LAST_PAGE".equals(action)) {
            // The last page is loaded as a previous-page load, so it opens at its bottom.
            mCurrentPage = mPageSum;
            loadPrePageData();
        } else if ("EVENT_REFRESH_BBS_THREAD_CURRENT_PAGE".equals(action)) {
            // Reloads the page currently shown, without changing the page number.
            refreshData();
        }
    }

    /**
     * dy is the new scroll y minus the old one. Values from -3 to 3 keep the last direction. For
     * example, dy 10 means scrolling further into the content and hides the bar, while dy -10
     * brings it back.
     */
    public void controlCloseLayout(float dy) {
        if (dy < -3) {
            curDirect = DIRECT_DOWN;
        } else if (dy > 3) {
            curDirect = DIRECT_UP;
        }
        AppLog.error("preDirect = " + (preDirection == DIRECT_UP? "DIRECT_UP" : (preDirection == DIRECT_DOWN? "DIRECT_DOWN" : "DIRECT_NONE")));
        AppLog.error("curDirect = " + (curDirect == DIRECT_UP? "DIRECT_UP" : (curDirect == DIRECT_DOWN? "DIRECT_DOWN" : "DIRECT_NONE")));
        // The first step after a refresh takes the current direction, so it cannot count as a
        // change of direction.
        if (preDirection == DIRECT_NONE) {
            preDirection = curDirect;
        }
        // On a change of direction, the running animation loses ownership and the gate opens, so
        // the opposite animation can start at once from the bar's current position.
        if (preDirection != curDirect) {
            closeLayout.clearAnimation();
            curAnimatorOnCloseLayout = null;
            isAnimate = false;
            AppLog.error("change direct clear animation");
        }
        preDirection = curDirect;
        // While an animation runs in the same direction, further scroll steps are ignored.
        if (isAnimate) {
            AppLog.error("animating return");
            return;
        } else {
            isAnimate = true;
        }

        // Hiding applies only to a visible bar. It slides up by its own height and becomes GONE
        // only if this animation still owns the bar when it ends.
        if (curDirect == DIRECT_UP) {
            if (closeLayout.getVisibility() == View.VISIBLE) {
                AppLog.error("animate up");
                int curY = (int) closeLayout.getY();
                closeLayout.setY(curY);
                ViewPropertyAnimator animator = closeLayout.animate().y(
                        -closeLayoutHeight);
                curAnimatorOnCloseLayout = animator;
                animator.setListener(new CloseLayoutAnimatorListener(animator) {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // A superseded animation ends without touching the bar, because a newer
                        // animation or a reset has taken over.
                        if (animator != curAnimatorOnCloseLayout) {
                            AppLog.error("cancel animte up");
                        } else {
                            isAnimate = false;
                            closeLayout.setVisibility(View.GONE);

                            AppLog.error("animate up end");
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            }
        } else if (curDirect == DIRECT_DOWN) {
            // A bar that is already shown at y 0 needs no animation, so the gate is opened again
            // at once.
            if (closeLayout.getVisibility() == View.VISIBLE
                    && closeLayout.getY() == 0) {
                closeLayout.setY(0);

                isAnimate = false;
                AppLog.error("has in down position return");
                return;
            }
            int curY = 0;
            // A hidden bar is made visible one bar height above its place, so it slides in from
            // out of view. Otherwise it continues from wherever the cancelled animation left it.
            if (closeLayout.getVisibility() == View.GONE) {
                closeLayout.setVisibility(View.VISIBLE);
                curY = -closeLayoutHeight;
            } else {
                curY = (int) closeLayout.getY();
            }
            AppLog.error("animate down");
            closeLayout.setY(curY);
            ViewPropertyAnimator animator = closeLayout.animate().y(0);
            curAnimatorOnCloseLayout = animator;
            animator.setListener(new CloseLayoutAnimatorListener(animator) {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (animator != curAnimatorOnCloseLayout) {
                        AppLog.error("cancel animte down");
                    } else {
                        isAnimate = false;
                        AppLog.error("animate down end");
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            animator.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity that implements the listener is registered automatically, so callers do
        // not need setOnVideoPlayListener.
        if (activity instanceof OnVideoPlayListener) {
            setOnVideoPlayListener((OnVideoPlayListener) activity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved-state keys differ from the argument keys, and onInitView reads whichever set
        // matches the situation.
        outState.putSerializable("ForumThreadEntity", mForumThreadEntity);
        outState.putString("Fid", mFid);
        outState.putString("Pid", mPid);
        outState.putBoolean("src", mSrc);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only on a fresh start. On recreation the saved values win, including
        // a pid not yet consumed by onPageFinished.
        if (null == savedInstanceState) {
            Bundle arg = getArguments();
            if (null != arg) {
                mForumThreadEntity = (ForumThreadEntity) arg.getSerializable("thread");
                mFid = arg.getString("forum_fid");
                mPid = arg.getString("thread_pid");
                mSrc = arg.getBoolean("src");
            }
        } else {
            mForumThreadEntity = (ForumThreadEntity) savedInstanceState.getSerializable("ForumThreadEntity");
            mFid = savedInstanceState.getString("Fid");
            mPid = savedInstanceState.getString("Pid");
            mSrc = savedInstanceState.getBoolean("src");
        }
        mHandler = new Handler();
        View view = inflater.inflate(R.layout.fragment_forum_thread_detail, container, false);

        mRootLayout = (InterceptTouchRelativeLayout) view
                .findViewById(R.id.forumRootLayout);
        // Touches are intercepted only where the host activity reports a point above its player.
        // Other host activities never intercept.
        mRootLayout.setOnInterceptTouchListener(new InterceptTouchRelativeLayout.OnInterceptTouchListener() {

            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                float x = ev.getRawX();
                float y = ev.getRawY();
                FragmentActivity actvity = getActivity();
                if(actvity instanceof ForumThreadDetailActivity) {
                    return ((ForumThreadDetailActivity)actvity).isTouchAbovePlayer(x, y);
                }
                return false;
            }
        });

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView1);
        mPullToRefreshWebView = (MyPullToRefreshWebViewThreadDetail) view.findViewById(R.id.pullToRefreshWebView);
        mFooterLayout = (MyFooterLoadLayout) mPullToRefreshWebView.getFooterLoadingLayout();
        mPullToRefreshWebView.setPullLoadEnabled(true);
        mPullToRefreshWebView.setPullRefreshEnabled(true);
        // While pulling on pages after the first, the close bar follows the pull offset.
        mPullToRefreshWebView.setOnPullOffset(new PullToRefreshBase.OnPullOffsetListener() {

            @Override
            public void onPullOffset(float offset) {
                if (mCurrentPage != 1) {
                    closeLayout.setY(offset);
                }
            }

        });
        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ObserableWebView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ObserableWebView> refreshView) {

                // On page 1, pulling down only shows a toast and completes the indicator.
                // Otherwise the previous page loads and opens at its bottom.
                if (mCurrentPage == 1) {
                    toast("已经是第一页了");
                    mPullToRefreshWebView.onPullDownRefreshComplete();
                } else {
                    if (mOnVideoPlayListener != null) {
                        mOnVideoPlayListener.onPageLoadStart();
                    }
                    mCurrentPage--;
                    loadPrePageData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ObserableWebView> refreshView) {

                // At or past the last page, pulling up clamps to the last page and reloads it at
                // its bottom. Otherwise the next page loads from its top.
                if (mCurrentPage >= mPageSum) {
                    mCurrentPage = mPageSum;
                    loadPrePageData();
                } else {
                    if (mOnVideoPlayListener != null) {
                        mOnVideoPlayListener.onPageLoadStart();
                    }
                    mCurrentPage++;
                    loadNextPageData();
                }
            }
        });
        mWebView = mPullToRefreshWebView.getRefreshableView();
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setVerticalScrollBarEnabled(true);  
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        
        closeLayout = view.findViewById(R.id.closeLayout);
        

        forumInfoLinearLayout = (LinearLayout) view
                .findViewById(R.id.forumInfoLinearLayout);
        forumInfoLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForumThreadDetailFragment.this.getActivity(), ForumDetailActivity.class);
                intent.putExtra("forum_fid", mFid);

                startActivity(intent);
            }
        });

        headImg = (ImageView) view.findViewById(R.id.icon);
        forumName = (TextView) view.findViewById(R.id.forumName);
        forumInfo = (TextView) view.findViewById(R.id.forumInfo);

        closeLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.floatLayoutHeight);
        closeBtn2 = (ImageView) view.findViewById(R.id.closeBtn2);

        closeBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // Script is needed for the page's bridge calls. The user agent gets the app version name
        // appended.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString(
                mWebView.getSettings().getUserAgentString()
                        + " iplay-" + DeviceInfo.getAppVersionName(getContext()));
        // Exposes every @JavascriptInterface method of this fragment to page script under the name
        // ThreadDetail.
        mWebView.addJavascriptInterface(this, "ThreadDetail");
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch ends bottom pinning and cancels the handler's pending posts, which
                // stops the stayBottom loop. Returning false lets the web view still handle the
                // touch.
                mKeepBottom = false;
                mHandler.removeCallbacksAndMessages(null);
                return false;
            }
        });
        
        mWebView.setOnScrollChangedCallback(new ObserableWebView.OnScrollChangedCallback() {

            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                // At the very top the bar's background is transparent (color 0). Anywhere else it
                // uses MAIN_COLOR_2.
                if (y == 0) {
                    closeLayout.setBackgroundColor(0);
                } else {
                    closeLayout.setBackgroundColor(MAIN_COLOR_2);
                }
                if (!mKeepBottom) {
                    controlCloseLayout(y - oldY);
                }
            }
        });
        // Registered before the first load, so events posted during that load, such as the IntPair
        // and IntWithFlag, also reach this fragment.
        EventBus.getDefault().register(this);
        refreshData();
        return view;
    }

    /**
     * Runs the stored rules in a fixed order: line breaks matching brFindReg are removed outright,
     * then the three-break and quote patterns are rewritten with their replacements.
     */
    private String filterMessageBr(String message, ItRegEntity reg) {
        // 依次处理换行和引用内容的格式
        message = message.replaceAll(reg.brFindReg, "");
        message = findAndReplace(message, reg.b3ThreeFindReg, reg.brTHreeReplaceReg);
        message = findAndReplace(message, reg.replyFindReg, reg.replyReplaceReg);
        return message;
    }
    
    private String formatImg(String message, boolean wifiMode, ItRegEntity reg) {
        // A message without the lowercase text "img" is returned untouched, skipping both image
        // passes.
        if (!message.contains("img")) {
            return message;
        }

        // Small images are rewritten first and post images second, each using the replacement that
        // matches wifiMode.
        message = findAndReplace(message, reg.smallImgFindReg,
                wifiMode ? reg.smallImgReplaceWifiReg : reg.smallImgReplaceNotWifiReg);

        // 帖子图片根据wifi状态替换
        message = findAndReplace(message, reg.imgFindReg,
                wifiMode ? reg.bigimgReplaceWifiReg : reg.bigimgReplaceNotWifiReg);
        return message;
    }
    
    /**
     * Each match is rewritten by applying the same pattern to the matched text alone.
     * quoteReplacement then keeps any $ or \ in that result literal when it is appended. For
     * example, find "a(\\d)" with replace "b$1" turns "a1 a2" into "b1 b2".
     */
    private String findAndReplace(String content, String findReg, String replaceReg) {
        Pattern p = Pattern.compile(findReg);
        Matcher m = p.matcher(content);

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String old = m.group();
            String head = old.replaceAll(findReg, replaceReg);
            m.appendReplacement(sb, Matcher.quoteReplacement(head));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * A listener that does nothing on its own and only carries the animator it was created for.
     * The subclasses in controlCloseLayout use it in onAnimationEnd to check ownership against
     * curAnimatorOnCloseLayout.
     */
    private static class CloseLayoutAnimatorListener implements Animator.AnimatorListener {
        public ViewPropertyAnimator animator;

        public CloseLayoutAnimatorListener(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        @Override
        public void onAnimationCancel(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {

        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationStart(Animator arg0) {

        }
    }

}
