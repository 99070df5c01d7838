/*
 * GridView that asks to be as tall as all its rows, so a scrolling parent can hold it without
 * nested scrolling.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class UnscrollableGridView extends GridView
{
  public UnscrollableGridView(Context context)
  {
    this(context, null);
  }

  public UnscrollableGridView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public UnscrollableGridView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Replaces the parent's height limit with AT_MOST and a very large bound, so the grid measures
    // its full content height; width keeps the given spec.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
  }
}
