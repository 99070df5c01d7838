package com.netease.iplay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose cells can be dragged to new places while drag mode is on (setDraging): the
 * touched cell's image follows the finger and the adapter swaps it with each cell it passes.
 */
public class DragGrid extends GridView {
	private boolean dragMode = false;
	private int downPosition = INVALID_POSITION;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int touchX, touchY, offsetX, offsetY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns drag mode on or off; the adapter hides its close marks while it is on.
	 */
	public void setDraging(boolean dragMode) {
		this.dragMode = dragMode;
		getItemAdapter().setShowClose(dragMode);
		getItemAdapter().notifyDataSetChanged();
	}

	public boolean isDragging() {
		return dragBitmap != null;
	}

	public boolean canDragAt(int position) {
		return position != INVALID_POSITION && getAdapter().isEnabled(position);
	}

	private DragGridItemAdapter getItemAdapter() {
		return (DragGridItemAdapter) getAdapter();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPosition = pointToPosition(touchX, touchY);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragMode) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE && dragPosition == INVALID_POSITION
					&& dragBitmap == null && canDragAt(downPosition)) {
				startDrag(downPosition);
			}
			if (dragPosition != INVALID_POSITION) {
				if (action == MotionEvent.ACTION_MOVE) {
					int position = pointToPosition(touchX, touchY);
					if (position != dragPosition && canDragAt(position)) {
						getItemAdapter().swapItems(dragPosition, position);
						dragPosition = position;
					}
					invalidate();
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					stopDrag();
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(int position) {
		View item = getChildAt(position - getFirstVisiblePosition());
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		offsetX = touchX - item.getLeft();
		offsetY = touchY - item.getTop();
		dragPosition = position;
		getParent().requestDisallowInterceptTouchEvent(true);
		getItemAdapter().setDragging(true);
		invalidate();
	}

	/**
	 * The image settles on the dropped cell, which the adapter shows empty until the image goes.
	 */
	private void stopDrag() {
		View target = getChildAt(dragPosition - getFirstVisiblePosition());
		if (target != null) {
			touchX = target.getLeft() + offsetX;
			touchY = target.getTop() + offsetY;
		}
		dragPosition = INVALID_POSITION;
		getItemAdapter().setDragging(false);
		getItemAdapter().notifyDataSetChanged();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				dragBitmap = null;
				getItemAdapter().notifyDataSetChanged();
			}
		}, 150);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The dragged cell stays empty while its image follows the finger.
		if (dragPosition != INVALID_POSITION && indexOfChild(child) + getFirstVisiblePosition() == dragPosition) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
		}
	}

	/**
	 * Adapter of a DragGrid: holds the items and moves them when the grid swaps two cells.
	 */
	public static abstract class DragGridItemAdapter<T> extends BaseAdapter {
		private Context context;
		private List<T> items = new ArrayList<T>();

		public DragGridItemAdapter(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public List<T> getItems() {
			return items;
		}

		public List<T> getChannels() {
			return items;
		}

		public void setChannels(List<T> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public T getItemAt(int position) {
			return items.get(position);
		}

		public T getChannel(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** Moves the item at startPosition to endPosition. */
		public abstract void swapItems(int startPosition, int endPosition);

		public abstract void setDragging(boolean dragging);

		public abstract void setShowClose(boolean set);
	}
}
