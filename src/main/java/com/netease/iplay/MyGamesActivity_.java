/*
 * Concrete screen for followed games: it loads the layout, binds views and clicks, and splits work
 * across threads. onCreate registers with its own notifier and setContentView fires it, so
 * onViewChanged sets the fields, wires close and rightBtn, then calls afterViews. loadGames runs
 * the parent's request on BackgroundExecutor, and showGames is posted to a main-looper handler.
 * The network call thus stays off the UI thread, while the adapter, list and Handlers from
 * showGames are created on it.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyGamesActivity_
  extends MyGamesActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier holder = new OnViewChangedNotifier();
  /**
   * Main-looper handler used by showGames, whichever thread calls it.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The holder is current only while the instance registers itself; the earlier notifier is then
    // restored.
    OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(holder);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousHolder);
    // Triggers onViewChanged, which binds the fields and then calls afterViews.
    setContentView(R.layout.activity_my_games);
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
    // Below SDK level 5 a first back press calls onBackPressed; the key still goes to the parent.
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
    // These fields must be bound before afterViews, which uses them without null checks.
    loadingView = ((LoadingView) hasViews.findViewById(R.id.loadingview));
    rightBtn = ((TextView) hasViews.findViewById(R.id.rightBtn));
    titleText = ((TextView) hasViews.findViewById(R.id.titleText));
    listView = ((ListView) hasViews.findViewById(R.id.listView));
    {
      View view = hasViews.findViewById(R.id.closeBtn);
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {


          public void onClick(View view) {
            MyGamesActivity_.this.close();
          }
        }
        );
      }
    }
    {
      // rightBtn toggles edit mode; it stays hidden until showGames finds games.
      if (rightBtn != null) {
        rightBtn.setOnClickListener(new View.OnClickListener() {


          public void onClick(View view) {
            MyGamesActivity_.this.toggleEdit();
          }
        }
        );
      }
    }
    afterViews();
  }

  @Override
  public void showGames(final List<AttentionEntity> games) {
    handler.post(new Runnable() {


      public void run() {
        // Runs on the main thread, so the adapter's Handler and the delayed no-content Handler get
        // the main looper.
        MyGamesActivity_.super.showGames(games);
      }
    }
    );
  }

  @Override
  public void loadGames() {
    BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          // The parent's loadGames makes the request here and then calls showGames, which reaches
          // the posting override above.
          MyGamesActivity_.super.loadGames();
        } catch (Throwable e) {
          // Failures go to the default uncaught-exception handler instead of vanishing in the
          // executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task);
  }

}
