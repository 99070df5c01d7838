/*
 * Runs a news search screen. While the box is empty it offers up to six hot words from the server
 * and a history panel; once a keyword is submitted it fetches results twenty at a time. Every
 * entry point sets keyword and calls loadPage, whose callback passes non-empty pages to showNews,
 * which fills the shared NewsColumnAdapter. The entry points are a keyword from the intent, a tag
 * tap, the IME action, doSearch, retry and scroll-to-end. keyword, currentPage and adapter are the
 * state these paths share.
 */
package com.netease.iplay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.entity.DefaultWordsEntity;
import com.netease.iplay.entity.SearchEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.news.NewsDetailActivity;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.news.main.NewsColumnAdapter;
import com.netease.iplay.news.main.NewsItemDecoration;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.recyclerview.DragSortRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;
import com.netease.iplay.widget.recyclerview.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.next.tagview.TagCloudView;

/**
 * Search screen. It shows hot words and history while the box is empty, and a paged news list once
 * a keyword is searched. The subclass assigns the views and inputMethodManager before
 * afterViews runs.
 */
public class SearchNewsActivity extends BaseActivity implements TextView.OnEditorActionListener {
    protected EditText searchEditText;//搜索框
    protected PullToRefreshRecyclerView newsListView;//列表
    protected TextView cancelText;//取消
    protected RelativeLayout clearButton;//清除文字
    protected LoadingView loadingView;//加载动画
    protected LinearLayout hotSearchLayout,searchLayout;//热词，历史搜索
    protected ListView searchListView;
    protected TagCloudView tagCloudView;
    protected InputMethodManager inputMethodManager;//软键盘管理
    /**
     * Last page that returned items. loadPage(1) resets it to 1, and a later page raises it only
     * when that page comes back non-empty, so an empty or failed page 3 is asked for again on the
     * next scroll.
     */
    private int currentPage = 1;//当前页
    /**
     * Not used for paging: its string form "3" is the type under which SearchCache checks, saves
     * and deletes this screen's history.
     */
    private int pageSize = 3;
    private String keyword;//关键词
    /**
     * Set from the "key_word" intent extra; a missing extra becomes "", so afterViews can test it
     * with TextUtils.isEmpty and adapter.setKeyword never gets null from here.
     */
    private String initialKeyword;

    /**
     * Holds only the most recent non-empty page, not the accumulated list.
     */
    private List<NewsItemEntity> newsList;//新闻列表
    private NewsColumnAdapter adapter;
    /**
     * At most six hot keywords, in tag order, so a tag's position indexes straight into this list.
     */
    private List<String> hotWords = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialKeyword = getIntent().getStringExtra("key_word");
        if(initialKeyword==null)
            initialKeyword = "";
    }
    /**
     * Sets up the list, the hot words and the listeners. It needs the views
     * already bound and runs once, from onViewChanged.
     */
    protected void afterViews(){

        ((DragSortRecyclerView) newsListView.getRefreshableView()).setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        ((DragSortRecyclerView) newsListView.getRefreshableView()).addItemDecoration(new NewsItemDecoration(this));
        // The request starts before the tag listener and adapter exist; the tags are filled
        // whenever the response arrives.
        loadHotWords();
        tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {

                loadingView.showLoading();
                // A hot-word tap searches without writing to SearchCache, so it does not enter
                // history; setText also fires the text watcher, which enables cancel and the clear
                // button.
                keyword = hotWords.get(position);
                initialKeyword = keyword;
                searchEditText.setText(keyword);
                // Puts the cursor after the last character of the keyword.
                searchEditText.setSelection(keyword.length());
                loadPage(1);
                hotSearchLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                adapter.setKeyword(keyword);
            }
        });


        loadingView.hideLoading();//初始化魔幻进度条
        loadingView.setNoContentTxt("没有找到你要的文章");//初始化无新闻文案
        // The adapter exists from here on but is attached to the RecyclerView only in the first
        // showNews; the tag listener above reads adapter only when tapped.
        adapter = new NewsColumnAdapter(this);
        adapter.setKeyword(initialKeyword);
        // With a keyword from the intent the search starts at once and the history panel is
        // hidden; otherwise the screen starts in the same empty state onSearchTextChanged sets for
        // an empty box.
        if(!TextUtils.isEmpty(initialKeyword)){
            loadingView.showLoading();
            searchEditText.setText(initialKeyword);
            searchEditText.setSelection(initialKeyword.length());
            keyword = initialKeyword;
            searchLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            loadPage(1);

        }else {
            cancelText.setTextColor(Color.parseColor("#919191"));
            cancelText.setClickable(false);
            newsListView.setVisibility(View.GONE);
            loadingView.hideLoading();//初始化魔幻进度条
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            clearButton.setVisibility(View.GONE);
        }


        //删除下拉，保留上拉加载
        newsListView.setPullRefreshEnabled(false);
        newsListView.setPullLoadEnabled(false);
        // Only scroll-to-end loading stays on; the true passed to setHasMoreData is turned off
        // later by loadPage or showNews when a page is empty or short.
        newsListView.setScrollLoadEnabled(true);
        newsListView.setHasMoreData(true);
        newsListView.setBackgroundDrawable(new ColorDrawable(0x222222));
        newsListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<DragSortRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshView) {
                // Asks for the page after currentPage; currentPage advances only when that page
                // loads. onPullDownToRefresh stays empty because pull-down is switched off.
                loadPage(currentPage + 1);
            }
        });
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                //点击文章，跳转文章详情
                String docid = adapter.getItem(position).getDocid();
                NewsDetailActivity.launchByDocId(SearchNewsActivity.this, docid);
            }
        });
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from page 1 with the current keyword.
                loadPage(1);
            }
        });
        // Submits from the keyboard go to onEditorAction below.
        searchEditText.setOnEditorActionListener(this);
        cancelText.setClickable(false);

    }


    /**
     * 登录状态刷新页面.
     */
    protected void refreshOnLoginChange() {
        if (AppSettings.isLoggedIn()) {
            com.netease.loginapi.LoginConfig.getUsername();
        }
        // Only redraws the existing rows; it is called from the subclass's login and logout
        // receiver.
        adapter.notifyDataSetChanged();
    }
    //热词
    private void loadHotWords(){
        API.enqueueCall(ApiClient.getApiService().getDefaultEntity(),new ApiCallback<List<DefaultWordsEntity>>() {
            @Override
            public void onSuccess(List<DefaultWordsEntity> result) {
                hotWords.clear();
                // Sorts by priority, highest first: priorities 1, 5, 3 come out as 5, 3, 1.
                Collections.sort(result, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByPriority((DefaultWordsEntity) o1, (DefaultWordsEntity) o2);
                    }

                    public int compareByPriority(DefaultWordsEntity d1, DefaultWordsEntity d2) {
                        return d2.getPriority().compareTo(d1.getPriority()); // d2 before d1
                    }
                });
                // Keeps at most the first six after sorting: four results give num = 4, ten give
                // num = 6.
                int num = result.size()>6? 6:result.size();
                for(int i=0;i<num;i++){
                    hotWords.add(result.get(i).getKeyword());
                }
                tagCloudView.setTags(hotWords);
            }

            @Override
            public void onError(IplayException e) {

            }
        });
    }

    protected void doSearch() {
        // Trimmed, so input of only spaces counts as empty and does nothing.
        keyword = searchEditText.getText().toString().trim();//获取搜索关键词

        if (!TextUtils.isEmpty(keyword)) {
            loadingView.showLoading();
            newsListView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            hotSearchLayout.setVisibility(View.GONE);
            adapter.setKeyword(keyword);
            if(!SearchCache.exists(keyword.toString(),""+pageSize)) {//避免重复搜索造成重复历史
                SearchEntity mSearchEntity = new SearchEntity();
                mSearchEntity.setKeywords(keyword.toString());
                mSearchEntity.setType(""+pageSize);
                SearchCache.saveSearch(mSearchEntity);
            }
            // loadPage(1) resets currentPage, and showNews clears the old list when page 1 comes
            // back non-empty.
            loadPage(1);
        }
    }

    protected void clearSearchText() {
        // Clearing the text fires the text watcher, which hides the list and empties the adapter;
        // the hot-word panel comes back, the history panel does not.
        searchEditText.setText("");
        hotSearchLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 重试.
     */
    protected void onRetry() {
        loadPage(1);
    }

    protected void disableCancel() {
        cancelText.setTextColor(Color.parseColor("#919191"));
        cancelText.setClickable(false);
        clearButton.setVisibility(View.GONE);
    }

    protected void enableCancel() {
        cancelText.setTextColor(Color.parseColor("#ee4b62"));
        cancelText.setClickable(true);
        clearButton.setVisibility(View.VISIBLE);
    }

    protected void loadPage(final int page) {
        // Only page 1 resets currentPage here; later pages leave it until they return items.
        if (page == 1) {
            currentPage = 1;
        }
        // Cancel stays grey and unclickable while the request runs; both callbacks enable it
        // again.
        disableCancel();
        // Paging is by offset and count as strings: page 1 sends "0" and "20", page 3 sends "40"
        // and "20".
        com.netease.iplay.api.ApiClient.getInstance().searchNews(keyword, (page - 1) * 20 + "", 20+"", new JsonResponseCallback<List<NewsItemEntity>>() {
            @Override
            public void onError(Exception e, String message) {
                enableCancel();
                newsListView.onPullUpRefreshComplete();
                loadingView.hideLoading();
                Toaster.showNetworkFailTextToast(SearchNewsActivity.this, message);
            }

            @Override
            public void onSuccess(List<NewsItemEntity> result) {
                enableCancel();
                newsListView.onPullUpRefreshComplete();
                loadingView.hideLoading();
                // Results arriving while the history panel is visible are dropped, after the
                // spinner and pull-up state have already been reset.
                if(searchLayout.getVisibility()==View.VISIBLE){
                    return;
                }
                //没有结果
                if (page == 1) {
                    if (result == null || result.size() == 0) {
                        loadingView.showNoContent();
                    }
                } else {
                    if (result == null || result.size() == 0) {
                        newsListView.setHasMoreData(false);
                    }
                }
                if (result != null && result.size() > 0) {
                    // Only a non-empty page moves currentPage forward and reaches showNews.
                    currentPage = page;
                    newsList = result;
                    showNews(newsList, page);
                }
            }
        });
    }

    protected void showNews(List<NewsItemEntity> result, int page) {
        newsListView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        // loadPage passes only non-empty pages, so this branch covers other callers.
        if (result == null || result.size() == 0) {
            if (page != 1) {
                newsListView.setHasMoreData(false);
            } else {
                loadingView.showNoContent();
            }
            return;
        }
        // The keyboard is hidden only once there are results to show.
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        loadingView.hideLoading();//进度条隐藏
        if (adapter == null) {
            adapter = new NewsColumnAdapter(this);
            adapter.setKeyword(keyword);
        }
        // The adapter is attached when the first page is shown; after that only a change
        // notification is sent.
        if (((DragSortRecyclerView) newsListView.getRefreshableView()).getAdapter() == null) {
            ((DragSortRecyclerView) newsListView.getRefreshableView()).setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (page == 1) {
            adapter.clear();//清空原始数据//第一页清空
            AdapterUtil.setRecyclerItems(adapter,result);
            if(result.size()<20){//加载一页少于默认数量，认为没有更多。
                // A first page of 12 items, for example, turns scroll loading off at once; exactly
                // 20 leaves it on.
                newsListView.setHasMoreData(false);
            }
        }else{
            // A later page goes to AdapterUtil.setRecyclerItems without clearing first.
            AdapterUtil.setRecyclerItems(adapter,result);
        }
    }

    protected void clearHistory() {
        // Deletes every saved search of type "3" and hides the history panel; the hot-word panel
        // is left as it is.
        SearchCache.deleteByType(""+pageSize);
        searchLayout.setVisibility(View.GONE);
    }

    protected void goBack() {
        SearchNewsActivity.this.finish();
    }

    /**
     * Only whether text is empty is used. An empty box greys out cancel, hides the list and clears
     * the adapter; any text enables cancel and the clear button.
     */
    void onSearchTextChanged(CharSequence text, TextView hello, int before, int start, int count) {
        if (TextUtils.isEmpty(text)) {
            cancelText.setTextColor(Color.parseColor("#919191"));
            cancelText.setClickable(false);
            newsListView.setVisibility(View.GONE);
            loadingView.hideLoading();//初始化魔幻进度条
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            clearButton.setVisibility(View.GONE);
        } else {
            cancelText.setTextColor(Color.parseColor("#ee4b62"));
            cancelText.setClickable(true);
            clearButton.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Handles the IME send action or an Enter key event; handled becomes true for either, even
        // when the trimmed keyword is empty, so the event counts as consumed.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//回车键加入搜索历史

            inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);

            keyword = searchEditText.getText().toString().trim();//获取搜索关键词
            // The adapter keyword is updated before the emptiness check, so an empty submit sets
            // it to "".
            adapter.setKeyword(keyword);

            handled = true;

            //加入搜索历史记录
            if (!TextUtils.isEmpty(keyword)) {
                loadingView.showLoading();
                newsListView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.GONE);
                // Same history rule as doSearch: a keyword already stored under type "3" is not
                // saved again.
                if(!SearchCache.exists(keyword.toString(),""+pageSize)) {
                    SearchEntity mSearchEntity = new SearchEntity();
                    mSearchEntity.setKeywords(keyword.toString());
                    mSearchEntity.setType(""+pageSize);
                    SearchCache.saveSearch(mSearchEntity);
                }
                loadPage(1);
            }

        }
        return handled;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // 隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev) && inputMethodManager!=null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }

        return ret;

    }
    /**
     * True only when v is an EditText and the point lies strictly outside its bounds; any other
     * focused view gives false. With left 10 and width 100, x = 50 is inside, while x = 10 or x =
     * 110 counts as outside because the edges are excluded.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = new int[] { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
