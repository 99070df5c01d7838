/*
 * Concrete credit-log screen: it loads the layout, binds views and click handlers, and splits work
 * across threads. onCreate registers the instance with its own view-change notifier, and
 * setContentView then fires it, so onViewChanged binds the fields and calls afterViews. loadPage
 * runs the parent's network call on BackgroundExecutor. showCreditLogs and showError post the
 * parent's view updates to a main-looper handler, so the request stays off the UI thread and view
 * changes stay on it.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.CreditLogEntity;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCodeListActivity_
  extends MyCodeListActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier holder = new OnViewChangedNotifier();
  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
   * showCreditLogs or showError.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The holder is made current only while the instance registers itself, then the previous
    // notifier is restored, so the registration lands on this holder alone.
    OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(holder);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousHolder);
    // Goes through the override below, which fires holder and so reaches onViewChanged and
    // afterViews.
    setContentView(R.layout.activity_my_code_list);
  }

  private void injectState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    this.holder.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.holder.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    this.holder.notifyViewChanged(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On SDK levels below 5 the first back press (repeat count 0) calls onBackPressed; the key is
    // then still passed to the parent.
    if (SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @SuppressWarnings({
      "unchecked", "UnusedDeclaration"
  })
  @Override
  public void onViewChanged(HasViews hasViews) {
    // All fields must be set before afterViews, which uses them without null checks.
    aboveView = hasViews.findViewById(R.id.aboveView);
    listView = ((CardPullToRefreshListView) hasViews.findViewById(R.id.myPullToRefreshListView));
    titleText = ((TextView) hasViews.findViewById(R.id.titleText));
    tryAgainView = hasViews.findViewById(R.id.tryAgainView);
    {
      View view = hasViews.findViewById(R.id.closeBtn);
      // Click handlers are attached only when the view exists in the layout.
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          public void onClick(View view) {
            MyCodeListActivity_.this.close();
          }
        }
        );
      }
    }
    {
      if (tryAgainView != null) {
        tryAgainView.setOnClickListener(new View.OnClickListener() {


          public void onClick(View view) {
            MyCodeListActivity_.this.reload();
          }
        }
        );
      }
    }
    afterViews();
  }

  @Override
  public void showCreditLogs(final List<CreditLogEntity> infos, final boolean refresh) {
    handler.post(new Runnable() {


      public void run() {
        // Called from the background task of loadPage; posting defers the parent's view changes to
        // the UI thread.
        MyCodeListActivity_.super.showCreditLogs(infos, refresh);
      }
    }
    );
  }

  @Override
  public void showError(final ApiResult result) {
    handler.post(new Runnable() {


      public void run() {
        MyCodeListActivity_.super.showError(result);
      }
    }
    );
  }

  @Override
  public void loadPage(final int page) {
    BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          // The parent's loadPage makes the request here and then calls showCreditLogs or
          // showError, which dispatch to the posting overrides above.
          MyCodeListActivity_.super.loadPage(page);
        } catch (Throwable e) {
          // A failure is passed to the default uncaught-exception handler instead of being lost
          // inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task);
  }

}
