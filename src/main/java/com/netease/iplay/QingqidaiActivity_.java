/*
 * Adds view binding to QingqidaiActivity through the androidannotations runtime. onCreate
 * registers this activity with its own notifier around super.onCreate, then sets the layout. Every
 * setContentView overload notifies that notifier, which calls onViewChanged to bind titleText,
 * hook the close button to onCloseClicked and run afterViews.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QingqidaiActivity_
  extends QingqidaiActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The swap makes the registration in init attach to this activity's notifier instead of
    // whichever notifier was current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_qingqidai);
  }
  
  private void init(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    // Below SDK level 5, a first press of key code 4, the back key, is routed to onBackPressed by
    // hand; the parent still receives the key.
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
    this.titleText = ((TextView)hasViews.findViewById(R.id.titleText));
    View closeButton = hasViews.findViewById(R.id.closeBtn);
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          QingqidaiActivity_.this.onCloseClicked();
        }
      });
    }
    // afterViews runs only once views are bound, which happens after each setContentView call.
    afterViews();
  }
}
