/*
 * Shows the hot and latest comment threads for one news document or big-picture set in a
 * pull-to-refresh list, and handles quoting, replying and reporting. setupViews starts with
 * loadHotComments, which always goes on to load the first page of latest comments. Pull-down
 * repeats that pair and pull-up fetches further latest pages. Tapping a post stores quoteId and
 * reportKey and shows a dialog. reportPost then opens the report dialog for result 1, and
 * onActivityResult submits with that key. New posts delivered through EventBus between onStart and
 * onStop are inserted after the hot block; nothing in this class assigns pullListView, sendLayout,
 * newsEntity or loadingView, yet setupViews and the load methods use them.
 */
package com.netease.iplay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.netease.iplay.adapter.PostListAdapter;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.news.post.PostCommentEntity;
import com.netease.iplay.news.post.PostEntity;
import com.netease.iplay.news.post.PostGroup;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.widget.SendCommedLayout;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class PinnePostListActivity extends BaseActivity {
    CardPullToRefreshListView pullListView;
    private ListView listView;
    private PostListAdapter commentAdapter;
    SendCommedLayout sendLayout;
    private Context appContext;


    //posts
    private final int startPage = 1;
    /**
     * Id of the post being quoted, empty until a post is tapped.
     */
    private String quoteId = "";
    /**
     * Current page of latest comments: 0 is the first page, incremented by pull-up and reset by
     * pull-down.
     */
    private int pageIndex = 0;
    /**
     * -1 means not yet loaded; showComments shows the no-content view only when both counts are
     * exactly 0, so an unloaded count never triggers it.
     */
    private int hotCommentCount = -1, latestCommentCount = -1;

    IndexNewsEntity newsEntity;
    ArticleEntity articleEntity;

    /**
     * "docid_postid" of the last tapped post, e.g. "D1_42"; submitReport sends it.
     */
    public String reportKey;
    protected LoadingView loadingView;

    /**
     * Tapping a post makes it the quote target for both the send layout and the tip dialog, with
     * its floor number passed as text.
     */
    private PostListAdapter.PostClickListener itemClickListener = new PostListAdapter.PostClickListener() {
        @Override
        public void onPostClick(final PostEntity parent, final View v, final int position) {
            if (parent != null) {
                quoteId = parent.getP();
                sendLayout.setQuote(quoteId);
                String floor = "" + parent.getF();
                newsEntity.gailou = parent.getB();
                DialogHelper.showPostTip(PinnePostListActivity.this, v, newsEntity.getDocid(), quoteId, parent.getB(), floor, position, newsEntity);

                reportKey = newsEntity.getDocid() + "_" + quoteId;
            }
        }
    };

    private PostListAdapter.PostActionListener replyListener = new PostListAdapter.PostActionListener() {
        @Override
        protected void onAction(final View v, final PostGroup item) {

            // Groups of type 1 ignore the action; for other groups the last post is the one
            // replied to, so posts must be non-empty.
            if (item.type != 1) {
                final ArrayList<PostEntity> posts = item.getPosts();
                final PostEntity parent = posts.get(posts.size() - 1);

                String floor = null;
                // Label uses getNu, else getN, else the fixed "火星网友" name; it stays null only when
                // the last post is null.
                if (parent != null) {
                    if (!HtmlUtil.isBlank(parent.getNu()))
                        floor = "回复 " + " " + parent.getNu();
                    else if (!HtmlUtil.isBlank(parent.getN()))
                        floor = "回复 " + " " + parent.getN();
                    else
                        floor = "回复 " + " " + "火星网友";
                }

                newsEntity.gailou = parent.getB();

                quoteId = parent.getP();

                int[] loc = new int[2];
                v.getLocationInWindow(loc);
                // Places the dialog at the view's window y offset plus touchY.
                DialogHelper.showItemPostTip(PinnePostListActivity.this, v, newsEntity.getDocid(), quoteId, parent.getB(), floor, newsEntity, touchY + loc[1]);

                reportKey = newsEntity.getDocid() + "_" + quoteId;
            }
        }
    };

    void afterInject() {
    }

    void setupViews() {
        appContext = getBaseContext();
        listView = pullListView.getRefreshableView();
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView.setSelector(android.R.color.transparent);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条覆盖区域

        // Loads the hot block first; it chains into the first page of latest comments.
        loadHotComments(0);

        // Set a listener to be invoked when the list should be refreshed.
        pullListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging and marks the latest count as unloaded before reloading both
                // sections.
                pageIndex = 0;
                latestCommentCount = -1;
                loadHotComments(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads only the next page of latest comments, never more hot ones.
                pageIndex++;
                loadComments(pageIndex);
            }
        });
        initAdapter();

        if (newsEntity != null) {
            if (articleEntity != null) {
                newsEntity.setUrl_3w(articleEntity.getArticleUrl());
            }
            sendLayout.setNewsEntity(newsEntity);

            // Only skipType "photoset" selects send type 0; an empty or any other value selects 1.
            if (TextUtils.isEmpty(newsEntity.getSkipType())) {
                sendLayout.setType(1);//讨论区帖子
            } else if (newsEntity.getSkipType().equals("photoset")) {
                sendLayout.setType(0);
            } else {
                sendLayout.setType(1);//讨论区帖子
            }

            commentAdapter.setThreadId(newsEntity.getDocid());
        }

        loadingView.setOnRetryListener(new LoadingView.RetryListener() {

            @Override
            public void onRetry() {
                // Retry reloads from the hot block, which also reloads the first latest page.
                loadHotComments(0);
            }
        });
    }

    protected void finishActivity() {
        finish();
    }

    protected void showError(ApiResult err) {
        // The full-screen error view appears only for the first page; later pages keep the list
        // and only show the alert.
        if (pageIndex == 0) {
            loadingView.showError();
        }
        alert(err.getMsg());
    }

    public void reportPost() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(this);

        if (isNetWorkAvailable) {
            Intent intent = new Intent(PinnePostListActivity.this, JubaoDialogActivity_.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of request 1 (the report dialog) submits, with the chosen
        // report type from the "jubao" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("jubao");
            submitReport(type);
        }
    }

    private void initAdapter() {
        commentAdapter = new PostListAdapter(this, itemClickListener, replyListener);
        if (newsEntity != null)
            commentAdapter.setThreadId(newsEntity.getDocid());
        listView.setAdapter(commentAdapter);
    }

    protected void showLoading() {
        // Despite the name, this shows the no-content view.
        loadingView.showNoContent();
    }

    protected void loadHotComments(final int pageIndex) {
        ApiResult result;
        // An empty bigpic_id loads by document id; "-1" shows no-content and returns early, so no
        // latest comments load either; any other value loads by that big-picture id.
        if (TextUtils.isEmpty(newsEntity.bigpic_id)) {
            result = Requests.comment_hot_game_bbs.executeGetReplaceParams("docId", newsEntity.getDocid());
        } else {
            if (newsEntity.bigpic_id.equals("-1")) {
                showLoading();
                return;
            }
            result = Requests.comment_hot_game_bbs_bigpic.executeGetReplaceParams("docId", newsEntity.bigpic_id);
        }

        // Code 0 is success; any other code shows the error, and the latest comments still load
        // below in both cases.
        switch (result.code) {
            case 0:
                JSONObject json = (JSONObject) result.info;
                json = (JSONObject) JsonUtil.getObject(json, "info");
                PostCommentEntity entriy = null;
                if (json != null) {
                    entriy = new Gson().fromJson(json.toString(), PostCommentEntity.class);
                }
                ArrayList<ArrayList<String>> singleHotCommentIds = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<PostEntity>> postsList = new ArrayList<ArrayList<PostEntity>>();
                // Each entry is one thread: "11,12" yields the posts for 11 then 12 in that order,
                // a single id yields one post, ids absent from the comment map are skipped and a
                // thread with no found posts is dropped.
                for (String commentIds : entriy.getCommentIds()) {
                    ArrayList<String> ids = new ArrayList<String>();
                    ArrayList<PostEntity> posts = new ArrayList<PostEntity>();
                    if (commentIds.contains(",")) {
                        String[] idsArr = commentIds.split(",");
                        for (String id : idsArr) {
                            ids.add(id);
                            if (entriy.getComments().get(id) != null) {
                                posts.add(entriy.getComments().get(id));
                            }
                        }
                    } else {
                        ids.add(commentIds);
                        if (entriy.getComments().get(commentIds) != null) {
                            posts.add(entriy.getComments().get(commentIds));
                        }
                    }
                    singleHotCommentIds.add(ids);
                    if (!posts.isEmpty()) {
                        postsList.add(posts);
                    }
                }
                if (null != postsList) {
                    // Counts only the non-empty threads; onEventMainThread later uses this to
                    // position inserted posts.
                    hotCommentCount = postsList.size();
                    // The first page gets the "热门跟贴" section title; other pages append untitled
                    // threads.
                    if (pageIndex == 0) {
                        showComments("热门跟贴", postsList, true);
                    } else {
                        showComments(null, postsList, false);
                    }
                } else {
                    hotCommentCount = 0;
                }
                break;
            default:
                showError(result);
        }

        // Runs after the hot request whether it succeeded or failed, so the latest section always
        // gets its first page.
        loadComments(0);
    }

    protected void showComments(String title, ArrayList<ArrayList<PostEntity>> comments, boolean goneFooterView) {
        // No-content appears only once both sections have loaded empty; otherwise the loading view
        // is hidden.
        if (hotCommentCount == 0 && latestCommentCount == 0) {
            loadingView.showNoContent();
        } else {
            loadingView.hide();
        }

        pullListView.onPullDownRefreshComplete();
        pullListView.onPullUpRefreshComplete();
        // A null list ends scroll loading; a list, even an empty one, is passed to the adapter,
        // with a blank title normalised to null.
        if (comments == null) {
            pullListView.setHasMoreData(false);
        } else {
            if (!HtmlUtil.isBlank(title)) {
                commentAdapter.updatePosts(title, comments, goneFooterView);
            } else {
                commentAdapter.updatePosts(null, comments, goneFooterView);
            }
        }
    }

    protected void loadComments(final int pageIndex) {
        int start = 0;
        if (pageIndex == 0) {
            start = 0;
        } else {
            // Page 0 starts at 0 and page n at n * 20 + 1, e.g. page 1 requests start 21 and page
            // 2 start 41.
            start = pageIndex * 20 + 1;
        }

        ApiResult result;
        if (TextUtils.isEmpty(newsEntity.bigpic_id)) {
            result = Requests.comment_list.executeGetReplaceParams("docId", newsEntity.getDocid(), "start", start);
        } else {
            result = Requests.comment_list_bigpic.executeGetReplaceParams("docId", newsEntity.bigpic_id, "start", start);
        }

        ArrayList<ArrayList<PostEntity>> groups = new ArrayList<ArrayList<PostEntity>>();

        switch (result.code) {
            case 0:
                JSONObject json = (JSONObject) result.info;
                json = (JSONObject) JsonUtil.getObject(json, "info");
                PostCommentEntity entriy = null;
                if (json != null) {
                    entriy = new Gson().fromJson(json.toString(), PostCommentEntity.class);
                }
                ArrayList<ArrayList<String>> singleHotCommentIds = new ArrayList<ArrayList<String>>();
                // Groups threads exactly as loadHotComments does: comma-separated ids in order,
                // missing ids skipped, empty threads dropped.
                for (String commentIds : entriy.getCommentIds()) {
                    ArrayList<String> ids = new ArrayList<String>();
                    ArrayList<PostEntity> posts = new ArrayList<PostEntity>();

                    if (commentIds.contains(",")) {
                        String[] idsArr = commentIds.split(",");
                        for (String id : idsArr) {
                            ids.add(id);
                            if (entriy.getComments().get(id) != null) {
                                posts.add(entriy.getComments().get(id));
                            }
                        }
                    } else {
                        ids.add(commentIds);
                        if (entriy.getComments().get(commentIds) != null) {
                            posts.add(entriy.getComments().get(commentIds));
                        }
                    }

                    singleHotCommentIds.add(ids);
                    if (!posts.isEmpty()) {
                        groups.add(posts);
                    }
                }

                // Only the first page sets latestCommentCount and adds the "最新跟贴" title; its last
                // flag is true when the hot block came back empty, e.g. 0 hot threads gives true.
                if (pageIndex == 0) {
                    if (null != groups) {
                        latestCommentCount = groups.size();
                    } else {
                        latestCommentCount = 0;
                    }
                    showComments("最新跟贴", groups, hotCommentCount == 0 ? true : false);

                } else {
                    showComments(null, groups, false);
                }
                break;
            default:
                showError(result);
        }
    }

    private <T> void submitReport(String type) {
        // reportKey comes from the last tapped post and type from the report dialog; both outcomes
        // show the same toast.
        ApiClient.getInstance().reportComment(type, reportKey, newsEntity, new JsonResponseCallback<T>() {

            @Override
            public void onSuccess(T arg) {
                showReportSuccess();
            }

            @Override
            public void onError(Exception e, String reason) {
                Toaster.showSuccessDialogToast(appContext, "举报成功！\n我们会尽快处理！");
            }
        });
    }

    void showReportSuccess() {
        Toaster.showSuccessDialogToast(appContext, "举报成功！\n我们会尽快处理！");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed and never reaches the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    public void onEventMainThread(PostEntity newpost) {
        ArrayList<PostEntity> posts = new ArrayList<PostEntity>();
        posts.add(newpost);
        // A new post is inserted and scrolled to at hotCommentCount + 2, e.g. 3 hot threads gives
        // position 5; with the count still -1 it goes to position 1.
        commentAdapter.insertPosts(hotCommentCount + 2, posts);
        listView.setSelection(hotCommentCount + 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing in onStart and unsubscribing in onStop means new-post events arrive only
        // while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
