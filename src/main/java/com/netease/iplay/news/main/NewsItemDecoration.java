/*
 * Reserves a strip of height pixels below each list child and paints it light grey as a row
 * divider. getItemOffsets makes the space and onDraw fills it, both from the same height field.
 */
package com.netease.iplay.news.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line under every row of a vertical list.
 */
public class NewsItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();
    private int height = 1;

    public NewsItemDecoration(Context context) {
        paint.setColor(Color.parseColor("#e5e5e5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so the first row gets no line above it and the last row
        // still gets one below.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts below the child's bottom margin, where the inset from getItemOffsets
            // begins, so it does not paint over the margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
