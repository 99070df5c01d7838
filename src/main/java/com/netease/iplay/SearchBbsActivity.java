/*
 * Searches forum threads by keyword within the forum given by the "forum_fid" extra and lists the
 * results page by page. A search starts from the editor action, doSearch or a history item; each
 * trims the keyword, stores it in SearchCache under type "2" if new, and calls loadPage(1).
 * loadPage requests one page through ApiClient, and its callback hands the threads to showResults,
 * which replaces the list on page 1, appends on later pages and sets the no-content and
 * no-more-data states. onSearchTextChanged switches between history and results as the input
 * empties or fills.
 */
package com.netease.iplay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.adapter.KeywordHistoryAdapter;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.BbsResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.entity.SearchEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.forum.detail.PostAdapter;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListViewBlack;

import java.io.Serializable;
import java.util.List;

public class SearchBbsActivity
  extends BaseActivity
  implements TextView.OnEditorActionListener
{
  protected MyPullToRefreshListViewBlack resultListView;
  protected EditText searchEditText;
  protected TextView searchButton;
  protected InputMethodManager inputMethodManager;
  protected LinearLayout suggestionLayout;
  protected RelativeLayout searchResultLayout;
  protected LoadingView loadingView;
  protected ListView suggestionListView;
  /**
   * Recent searches of this screen's type, reloaded from SearchCache whenever the input becomes
   * empty.
   */
  List<SearchEntity> suggestionList;
  KeywordHistoryAdapter suggestionAdapter;
  private PostAdapter resultAdapter;
  private String forumFid;
  /**
   * The next page is pageNo + 1; it is set to each page that loads successfully.
   */
  private int pageNo = 1;
  private List<ForumThreadEntity> threadList;
  /**
   * Cache type key for forum searches, stored and queried as the string "2".
   */
  private int searchType = 2;
  /**
   * Current query, set from the trimmed input or a history item and sent with every page request.
   */
  private CharSequence keyword;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.forumFid = getIntent().getStringExtra("forum_fid");
    AppLog.info("mFid", this.forumFid);
  }
  
  protected void initViews()
  {
    this.loadingView.hide();
    this.loadingView.setNoContentTxt("没有找到相关帖子");
    this.searchEditText.requestFocus();
    // SHOW_FORCED opens the keyboard straight away.
    this.inputMethodManager.showSoftInput(this.searchEditText, InputMethodManager.SHOW_FORCED);
    this.resultListView.getRefreshableView().setAdapter(this.resultAdapter);
    
    // History is shown only when at least one earlier search of this type exists; otherwise the
    // layout keeps its initial visibility.
    this.suggestionList = SearchCache.findRecent("" + this.searchType);
    if (this.suggestionList.size() > 0)
    {
      this.suggestionLayout.setVisibility(View.VISIBLE);
      this.suggestionAdapter = new KeywordHistoryAdapter(this, this.suggestionList);
      this.suggestionListView.setAdapter(this.suggestionAdapter);
    }
    this.suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        SearchBbsActivity.this.loadingView.showLoading();
        SearchBbsActivity.this.searchEditText.setText(SearchBbsActivity.this.suggestionList.get(position).getKeywords());
        // The cursor goes after the filled-in keyword, using the keyword's length as the end
        // index.
        SearchBbsActivity.this.searchEditText.setSelection(SearchBbsActivity.this.suggestionList.get(position).getKeywords().length());
        SearchBbsActivity.this.keyword = SearchBbsActivity.this.suggestionList.get(position).getKeywords();
        
        SearchBbsActivity.this.suggestionLayout.setVisibility(View.GONE);
        SearchBbsActivity.this.searchResultLayout.setVisibility(View.VISIBLE);
        
        SearchBbsActivity.this.loadPage(1);
      }
    });
    this.resultListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        Analytics.getInstance().trackEvent("BbsNews");
        // Opening a thread passes its entity and the forum id, then marks the thread read and
        // redraws the list.
        Intent intent = new Intent(SearchBbsActivity.this, ForumThreadDetailActivity.class);
        intent.putExtra("forum_fid", SearchBbsActivity.this.forumFid);
        
        intent.putExtra("thread", (Serializable)SearchBbsActivity.this.resultAdapter.getItems().get(position));
        intent.putExtra("src", true);
        SearchBbsActivity.this.startActivity(intent);
        ThreadReadCache.markRead(SearchBbsActivity.this.resultAdapter.getItem(position));
        SearchBbsActivity.this.resultAdapter.notifyDataSetChanged();
      }
    });
    this.loadingView.setOnRetryListener(new LoadingView.RetryListener()
    {
      @Override
      public void onRetry()
      {
        // Retry always requests page 1, so a successful non-empty reply replaces the list.
        SearchBbsActivity.this.loadPage(1);
      }
    });
    // Paging comes only from scrolling to the end, since both pull gestures are off; hasMoreData
    // starts true so the first scroll to the end can request page 2.
    this.resultListView.setPullRefreshEnabled(false);
    this.resultListView.setPullLoadEnabled(false);
    this.resultListView.setScrollLoadEnabled(true);
    this.resultListView.setHasMoreData(true);
    this.resultListView.setBackgroundDrawable(new ColorDrawable(2236962));
    
    this.resultListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>()
    {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
      {
        // pageNo advances only when the requested page loads.
        SearchBbsActivity.this.loadPage(SearchBbsActivity.this.pageNo + 1);
      }
    });
    this.searchEditText.setOnEditorActionListener(this);
    
    // The button stays unclickable until onSearchTextChanged sees non-empty text.
    this.searchButton.setClickable(false);
  }
  
  protected void doSearch()
  {
    // Input made only of whitespace trims to empty and starts no search.
    this.keyword = this.searchEditText.getText().toString().trim();
    if (!TextUtils.isEmpty(this.keyword))
    {
      Analytics.getInstance().trackEvent("SearchBbs");
      
      this.loadingView.showLoading();
      this.resultListView.setVisibility(View.GONE);
      this.suggestionLayout.setVisibility(View.GONE);
      // Checking first keeps each keyword stored only once per type.
      if (!SearchCache.exists(this.keyword.toString(), "" + this.searchType))
      {
        SearchEntity searchEntity = new SearchEntity();
        searchEntity.setKeywords(this.keyword.toString());
        searchEntity.setType("" + this.searchType);
        SearchCache.saveSearch(searchEntity);
      }
      loadPage(1);
    }
  }
  
  protected void clearInput()
  {
    this.searchEditText.setText("");
  }
  
  protected void reloadFirstPage()
  {
    loadPage(1);
  }
  
  protected void loadPage(final int page)
  {
    ApiClient.getInstance().searchForumPosts(this.keyword + "", page, this.forumFid + "", new BbsResponseCallback()
    {
      @Override
      public void onFailure(Exception error, String errorDesc)
      {
        // The pull-up state ends on failure as well, and because pageNo was not advanced, the next
        // scroll to the end asks for the same page again.
        SearchBbsActivity.this.resultListView.onPullUpRefreshComplete();
        SearchBbsActivity.this.loadingView.hide();
        
        Toaster.showNetworkFailTextToast(SearchBbsActivity.this, errorDesc);
      }
      
      @Override
      public void onSuccess(BbsResponseEntity entity)
      {
        SearchBbsActivity.this.resultListView.onPullUpRefreshComplete();
        // A response missing the entity, its variables or its thread list only ends the pull-up,
        // leaving pageNo and the loading view as they were.
        if ((entity != null) && (entity.getVariables() != null) && (entity.getVariables().getThreadlist() != null))
        {
          SearchBbsActivity.this.pageNo = page;
          SearchBbsActivity.this.threadList = entity.getVariables().getThreadlist();
          SearchBbsActivity.this.showResults(SearchBbsActivity.this.threadList, page);
        }
      }
    });
  }
  
  protected void showResults(List<ForumThreadEntity> posts, int page)
  {
    this.resultListView.setVisibility(View.VISIBLE);
    this.suggestionLayout.setVisibility(View.GONE);
    // Example: page 1 with no posts shows the no-content view, while page 3 with no posts keeps
    // the list and turns off further loading.
    if ((posts == null) || (posts.size() == 0))
    {
      if (page != 1)
      {
        this.resultListView.setHasMoreData(false);
      }
      else
      {
        this.loadingView.showNoContent();
        return;
      }
    }
    else
    {
      // The keyboard is hidden only when posts arrive, so an empty result leaves it open.
      this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
      
      this.loadingView.hide();
      // The adapter is created on first results if none exists; one already attached to the list
      // is only notified.
      if (this.resultAdapter == null) {
        this.resultAdapter = new PostAdapter(this);
      }
      if (this.resultListView.getRefreshableView().getAdapter() == null) {
        this.resultListView.getRefreshableView().setAdapter(this.resultAdapter);
      } else {
        this.resultAdapter.notifyDataSetChanged();
      }
      // Page 1 starts a new result list, so earlier items are cleared first.
      if (page == 1) {
        this.resultAdapter.clearItems();
      }
      this.resultAdapter.addItems(posts);
      // Fewer than 20 posts on the first page is taken as the whole result, so scroll loading is
      // turned off; otherwise it is turned back on.
      if (page == 1) {
        this.resultListView.setScrollLoadEnabled(posts.size() >= 20);
        // Resets the no-more-data flag that an empty later page of an earlier search may have set.
        this.resultListView.setHasMoreData(true);
      }
    }
  }
  
  protected void hideSuggestions()
  {
    // Deletes every cached search of this type rather than just hiding the list, so the next
    // history load is empty.
    SearchCache.deleteByType("" + this.searchType);
    this.suggestionLayout.setVisibility(View.GONE);
  }
  
  protected void closeSelf()
  {
    finish();
  }
  
  void onSearchTextChanged(CharSequence text, TextView textView, int before, int start, int count)
  {
    // Emptying the input returns the screen to history mode: results are cleared and hidden and
    // the history list is reloaded from the cache.
    if (TextUtils.isEmpty(text))
    {
      this.searchButton.setTextColor(Color.parseColor("#919191"));
      this.searchButton.setClickable(false);
      
      this.resultListView.setVisibility(View.GONE);
      this.loadingView.hide();
      if (this.resultAdapter != null)
      {
        this.resultAdapter.clearItems();
        this.resultAdapter.notifyDataSetChanged();
      }
      this.searchResultLayout.setVisibility(View.GONE);
      
      this.suggestionList = SearchCache.findRecent("" + this.searchType);
      if (this.suggestionList.size() == 0)
      {
        this.suggestionLayout.setVisibility(View.GONE);
      }
      else
      {
        this.suggestionLayout.setVisibility(View.VISIBLE);
        // The history adapter is made once and then given the reloaded items on later calls.
        if (this.suggestionAdapter == null)
        {
          this.suggestionAdapter = new KeywordHistoryAdapter(this, this.suggestionList);
          this.suggestionListView.setAdapter(this.suggestionAdapter);
        }
        else
        {
          this.suggestionAdapter.setItems(this.suggestionList);
        }
      }
    }
    else
    {
      // Any non-empty text enables the button and shows the result area, but no search runs until
      // one is requested.
      this.searchButton.setTextColor(Color.parseColor("#ee4b62"));
      this.searchButton.setClickable(true);
      this.searchResultLayout.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // The event is consumed even when the input is blank.
    if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
    {
      // The keyboard is kept open on submit; showResults hides it once posts arrive.
      this.inputMethodManager.showSoftInput(this.searchEditText, InputMethodManager.SHOW_FORCED);
      
      this.keyword = this.searchEditText.getText().toString().trim();
      if (!TextUtils.isEmpty(this.keyword))
      {
        this.loadingView.showLoading();
        this.resultListView.setVisibility(View.GONE);
        this.suggestionLayout.setVisibility(View.GONE);
        if (!SearchCache.exists(this.keyword.toString(), "" + this.searchType))
        {
          SearchEntity searchEntity = new SearchEntity();
          searchEntity.setKeywords(this.keyword.toString());
          searchEntity.setType("" + this.searchType);
          SearchCache.saveSearch(searchEntity);
        }
        loadPage(1);
      }
      return true;
    }
    return false;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // A press outside the focused EditText hides the keyboard before
    // normal dispatch.
    if (ev.getAction() == MotionEvent.ACTION_DOWN)
    {
      View v = getCurrentFocus();
      if ((isOutsideEditText(v, ev)) && (this.inputMethodManager != null)) {
        this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
      return super.dispatchTouchEvent(ev);
    }
    // Other events follow the same steps Activity.dispatchTouchEvent takes for them: the window
    // first, then onTouchEvent.
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }
  
  public boolean isOutsideEditText(View v, MotionEvent event)
  {
    // Stays false when nothing is focused or the focus is not an EditText, so no keyboard hiding
    // happens then.
    boolean isOutSide = false;
    if ((v != null) && ((v instanceof EditText)))
    {
      int[] leftTop = { 0, 0 };
      
      v.getLocationInWindow(leftTop);
      
      int left = leftTop[0];
      int top = leftTop[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      // Strict bounds make a touch exactly on an edge count as outside; for a field at (40,100)
      // sized 600 by 80, x spans 40 to 640 and y 100 to 180, so (300,150) is inside and (300,200)
      // is outside.
      if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom))
      {
        isOutSide = false;
      }
      else
      {
        isOutSide = true;
      }
    }
    return isOutSide;
  }
}
