/*
 * Draws a one-pixel frame around every grid cell that does not span the full row, and reserves
 * one-pixel offsets so the frames have room. Both onDraw and getItemOffsets first cache the
 * GridLayoutManager's span count and span size lookup. Both then skip children without an adapter
 * position and full-width items. Left and top offsets are dropped in some cases, depending on the
 * span sizes of the preceding positions.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

import com.netease.iplay.R;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
	private static final int[] LIST_DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};
	private Drawable divider;
	private int spanCount = -1;
	
	private boolean initialized = false;
	private GridLayoutManager gridLayoutManager;
	private GridLayoutManager.SpanSizeLookup spanSizeLookup;
	
	private SparseBooleanArray processedPositions = new SparseBooleanArray();

	public GridDividerItemDecoration(Context context) {
		divider = context.getResources().getDrawable(R.drawable.community_map_divider);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		updateSpanInfo(parent);
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			int adapterPosition = parent.getChildAdapterPosition(child);
			if (adapterPosition == RecyclerView.NO_POSITION) {
				continue;
			}
			if(spanSizeLookup.getSpanSize(adapterPosition) == spanCount) {
				continue;
			}
			
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The child's alpha is applied to every edge, so a fading child fades its frame too.
			// Alpha is set again before each draw because one drawable is shared by all edges and
			// children.
			float alpha = child.getAlpha();
			
			// Top edge: a 1px strip just above the top margin, widened by 1px on each side. For a
			// child at left 100, right 200, top 50 with no margins, the bounds are (99, 49, 201,
			// 50).
			int left = child.getLeft() - params.leftMargin - 1;
			int right = child.getRight() + params.rightMargin + 1;
			int top = child.getTop() - params.topMargin;
			int bottom = top;
			divider.setBounds(left, top - 1, right, bottom);
			divider.setAlpha((int) (alpha * 255f));
			divider.draw(c);
			
			left = child.getLeft() - params.leftMargin - 1;
			top = child.getTop() - params.topMargin - 1;
			bottom = child.getBottom() + params.bottomMargin + 1;
			right = left + 1;
			divider.setBounds(left, top, right, bottom);
			divider.setAlpha((int) (alpha * 255f));
			divider.draw(c);
			
			left = child.getLeft() - params.leftMargin - 1;
			right = child.getRight() + params.rightMargin + 1;
			top = child.getBottom() + params.bottomMargin;
			bottom = top + 1;
			divider.setBounds(left, top, right, bottom);
			divider.setAlpha((int) (alpha * 255f));
			divider.draw(c);
			
			// Right edge: a 1px column starting at the right margin, running 1px past top and
			// bottom like the left edge.
			left = child.getRight() + params.rightMargin;
			right = left + 1;
			top = child.getTop() - params.topMargin - 1;
			bottom = child.getBottom() + params.bottomMargin + 1;
			divider.setBounds(left, top, right, bottom);
			divider.setAlpha((int) (alpha * 255f));
			divider.draw(c);
		}
	}
	private void updateSpanInfo(RecyclerView parent) {
		// Cached only on the first call, so later changes to the span count or lookup are not
		// picked up. A layout manager that is not a GridLayoutManager makes the cast fail.
		if (!initialized) {
			initialized = true;
			gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
			spanCount = gridLayoutManager.getSpanCount();
			spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		updateSpanInfo(parent);
		int adapterPosition = parent.getChildAdapterPosition(view);
		if (adapterPosition == RecyclerView.NO_POSITION) {
			return;
		}
		if (spanSizeLookup.getSpanSize(adapterPosition) == spanCount) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		int spanIndex = spanSizeLookup.getSpanIndex(adapterPosition, spanCount);
		boolean setLeft = true;
		boolean setTop = true;
		// Only span indices 0 and 1 adjust edges. Any other index keeps both left and top, and
		// right and bottom are always 1.
		if (spanIndex == 1) {
			setLeft = false;
			// Looks two positions back. Position 5, with position 3 of span 1, gets no left and no
			// top offset.
			int leftPosition = adapterPosition - 1 - 1;
			if (leftPosition >= 0 && spanSizeLookup.getSpanSize(leftPosition) == 1) {
				setTop = false;
			}
		}
		if (spanIndex == 0) {
			// Steps back over at most one single-span item, then checks again. For position 4 with
			// positions 3 and 2 both of span 1, position 2 is checked and the top is dropped. A
			// full-width position 3 leaves aboveLeft at 3 and keeps top 1.
			int aboveLeft = adapterPosition - 1;
			if (aboveLeft >= 0 && spanSizeLookup.getSpanSize(aboveLeft) == 1) {
				aboveLeft--;
			}
			if (aboveLeft >= 0 && spanSizeLookup.getSpanSize(aboveLeft) == 1) {
				setTop = false;
			} else {
				setTop = true;
			}
		}
		
		outRect.set(setLeft ? 1 : 0, setTop ? 1 : 0, 1, 1);
	}
}
