package com.netease.iplay.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class UnscrollableGridView extends GridView
{
  public UnscrollableGridView(Context paramContext)
  {
    this(paramContext, null);
  }

  public UnscrollableGridView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public UnscrollableGridView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    // Height is measured AT_MOST with the largest size a MeasureSpec holds, so every row gets its
    // full height and the grid never needs to scroll.
    super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
  }
}
