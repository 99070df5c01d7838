/*
 * Completes MyCollectActivity by supplying its layout and view fields. onCreate registers the
 * instance with a private notifier, and each setContentView overload fires that notifier.
 * onViewChanged then looks up closeBtn, pager, rightBtn and tabLayout before calling afterViews.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.iplay.widget.viewpager.UnScrollableViewPager;
import android.support.design.widget.TabLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views and then calls afterViews. No work is moved to other threads.
 */
public final class MyCollectActivity_
  extends MyCollectActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The holder is current only while the instance registers, then the previous notifier returns,
    // so the registration reaches this holder only.
    OnViewChangedNotifier previousHolder = OnViewChangedNotifier.replaceNotifier(holder);
    injectState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousHolder);
    // Triggers onViewChanged, which binds the fields and runs afterViews.
    setContentView(R.layout.activity_collect);
  }

  private void injectState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies after the parent call, so the views exist when onViewChanged looks
    // them up.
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
    // Below SDK level 5 a first back press calls onBackPressed before the key goes to the parent.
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
    // No null checks. Every id must exist in the layout, or afterViews fails.
    closeBtn = ((ImageButton) hasViews.findViewById(R.id.closeBtn));
    pager = ((UnScrollableViewPager) hasViews.findViewById(R.id.pager));
    rightBtn = ((TextView) hasViews.findViewById(R.id.rightBtn));
    tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
    // Runs after all four fields are set, since afterViews attaches listeners to them at once.
    afterViews();
  }

}
