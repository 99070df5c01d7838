/*
 * ListView whose rows are reordered by a long press and drag. dispatchTouchEvent records the
 * finger's y for every event, and the long-click listener snapshots the pressed row into a bitmap
 * and sets dragFrom and dragTo to its position. While a drag is on, onTouchEvent consumes every
 * event and updates dragTo from the row under the finger; drawChild skips the picked-up row, and
 * dispatchDraw paints the bitmap at the finger. On up or cancel the drag ends, and the drop
 * listener is called only when from and to differ.
 */
package com.netease.iplay.widget.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging: a long press picks a row up, its image follows
 * the finger, and on release the drop listener is told the row's old and new positions.
 */
public class DragSortListView extends ListView {
	private OnItemMoveListener dropListener;
	private DragShowListener dragShowListener;
	/**
	 * INVALID_POSITION means no drag is in progress; onTouchEvent and drawChild both test for it.
	 */
	private int dragFrom = INVALID_POSITION;
	private int dragTo;
	private Bitmap dragBitmap;
	private int touchY, offsetY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position, view);
				return true;
			}
		});
	}

	public void setDropListener(OnItemMoveListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDragIsShow(DragShowListener dragShowListener) {
		this.dragShowListener = dragShowListener;
	}

	private void startDrag(int position, View item) {
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		// touchY holds the last event's y, so offsetY is where the finger sits inside the row; a
		// finger at 130 over a row whose top is 100 gives 30.
		offsetY = touchY - item.getTop();
		dragFrom = dragTo = position;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (dragShowListener != null) {
			dragShowListener.onDragShow(true);
		}
		invalidate();
	}

	private void stopDrag() {
		int from = dragFrom;
		// The drag state is cleared before either listener is called, so redraws and listeners see
		// no drag in progress.
		dragFrom = INVALID_POSITION;
		dragBitmap = null;
		invalidate();
		if (dragShowListener != null) {
			dragShowListener.onDragShow(false);
		}
		if (dropListener != null && from != dragTo) {
			dropListener.onItemMoved(from, dragTo);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// Samples the middle of the width, so a finger near the side still hits a row; over a
			// divider or past the last row, dragTo keeps its last value.
			int position = pointToPosition(getWidth() / 2, touchY);
			if (position != INVALID_POSITION) {
				dragTo = position;
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			stopDrag();
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The picked-up row is left empty while its image follows the finger.
		if (dragFrom != INVALID_POSITION && indexOfChild(child) + getFirstVisiblePosition() == dragFrom) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn at x 0 and offset by offsetY, so the row image moves only vertically and keeps
			// the spot where it was grabbed under the finger.
			canvas.drawBitmap(dragBitmap, 0, touchY - offsetY, null);
		}
	}

	public interface OnItemMoveListener {
		void onItemMoved(int from, int to);
	}

	public interface DragShowListener {
		/**
		 * @param show true when a drag starts, false when it ends
		 */
		void onDragShow(boolean show);
	}
}
