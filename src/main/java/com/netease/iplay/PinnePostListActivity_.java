/*
 * Extends PinnePostListActivity with view binding, intent extras and thread dispatch through the
 * androidannotations runtime. onCreate swaps in this activity's own OnViewChangedNotifier while
 * init registers the listener, reads the "article" and "news" extras and calls afterInject, then
 * restores the previous notifier before setting the layout. Each setContentView overload notifies
 * that notifier, which calls onViewChanged to bind the list, loading view, send layout and close
 * button and then run setupViews. The four show methods always reach the parent on the main thread
 * through handler_, while the two load methods run on BackgroundExecutor instead of the caller's
 * thread.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.ArticleEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.news.post.PostEntity;
import com.netease.iplay.widget.SendCommedLayout;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PinnePostListActivity_
  extends PinnePostListActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bound to the main looper in the constructor, so every runnable posted here runs on the UI
   * thread no matter which thread posts it.
   */
  private Handler handler_;
  
  public PinnePostListActivity_()
  {
    this.handler_ = new Handler(Looper.getMainLooper());
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap must wrap init and super.onCreate so that registerOnViewChangedListener in init
    // attaches to this activity's notifier rather than to whichever one was current; the old
    // notifier is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after the notifier is restored still reaches onViewChanged, because the
    // setContentView overrides notify the instance field directly.
    setContentView(R.layout.activity_pinnedpostlist);
  }
  
  private void init(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    initAdapter();
    afterInject();
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only below SDK level 5 is key code 4, the back key, mapped by hand to onBackPressed, and
    // only on its first, non-repeated press; the key is passed to the parent either way.
    if (SdkVersionHelper.getSdkInt() < 5) {
      switch (keyCode)
      {
      case 4: 
        if (event.getRepeatCount() == 0)
        {
          onBackPressed();
        }
        break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.pullListView = ((CardPullToRefreshListView)hasViews.findViewById(R.id.myPullToRefreshListView));
    this.loadingView = ((LoadingView)hasViews.findViewById(R.id.loadingview));
    this.sendLayout = ((SendCommedLayout)hasViews.findViewById(R.id.sendcommendlayout));
    // The three fields above are assigned as found, while the close listener is attached only when
    // that view exists in the layout.
    View closeButton = hasViews.findViewById(R.id.closeBtn);
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          PinnePostListActivity_.this.finishActivity();
        }
      });
    }
    // setupViews runs only after every view field has been assigned.
    setupViews();
  }
  
  private void initAdapter()
  {
    // A missing key leaves its field as it was, so a later intent without "news" keeps the earlier
    // news entity.
    Bundle Bundle = getIntent().getExtras();
    if (Bundle != null)
    {
      if (Bundle.containsKey("article")) {
        this.articleEntity = ((ArticleEntity)Bundle.getSerializable("article"));
      }
      if (Bundle.containsKey("news")) {
        this.newsEntity = ((IndexNewsEntity)Bundle.getSerializable("news"));
      }
    }
  }
  
  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reading the extras keeps articleEntity and newsEntity in step with the replacement
    // intent.
    initAdapter();
  }
  
  @Override
  public void showReportSuccess()
  {
    // post always queues the call, so even a caller already on the main thread sees the parent's
    // method run later, not inline; the other show methods behave the same way.
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        PinnePostListActivity_.super.showReportSuccess();
      }
    });
  }
  
  @Override
  public void showError(final ApiResult result)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        PinnePostListActivity_.super.showError(result);
      }
    });
  }
  
  @Override
  public void showComments(final String mid, final ArrayList<ArrayList<PostEntity>> data, final boolean isSort)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        PinnePostListActivity_.super.showComments(mid, data, isSort);
      }
    });
  }
  
  @Override
  public void showLoading()
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        PinnePostListActivity_.super.showLoading();
      }
    });
  }
  
  @Override
  public void loadComments(final int pageNo)
  {
    // The parent's loadComments runs on the executor's thread, and any Throwable it throws is
    // handed to the default uncaught-exception handler together with that thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          PinnePostListActivity_.super.loadComments(pageNo);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  @Override
  public void loadHotComments(final int pageNo)
  {
    // Same background dispatch as loadComments, applied to hot comments.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          PinnePostListActivity_.super.loadHotComments(pageNo);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
