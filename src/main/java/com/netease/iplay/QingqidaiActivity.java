/*
 * Plain activity base that keeps a title view, finishes on close and has an empty afterViews hook.
 */
package com.netease.iplay;

import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;

public class QingqidaiActivity
  extends BaseActivity
{
  protected TextView titleText;
  
  protected void afterViews() {}
  
  protected void onCloseClicked()
  {
    finish();
  }
}
