/*
 * Extends the header/footer adapter so that ordinary item views can expose a drag handle. Pressing
 * that handle asks the attached DragSortRecyclerView to start dragging the holder. The drag-sort
 * callbacks are empty hooks for subclasses.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class DragSortAdapter<T, VH extends RecyclerView.ViewHolder>
	extends HeaderFooterAdapter<T, VH> implements DragSortRecyclerView.DragSortListener {
	private DragSortRecyclerView dragSortRecyclerView;
	/**
	 * Each handle listener reads this field at touch time, so it may be set after holders exist.
	 * While it is null, presses on handles do nothing.
	 */
	public void setDragSortRecyclerView(DragSortRecyclerView recyclerView) {
		dragSortRecyclerView = recyclerView;
	}
	
	public DragSortAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
		// View types 1000 and 1001 get no drag handle. Every other type is offered to
		// getDragHandle.
		if (viewType != 1000 && viewType != 1001) {
			View handler = getDragHandle((VH) holder);
			if (handler != null) {
				handler.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& dragSortRecyclerView != null) {
							dragSortRecyclerView.startDrag(holder);
						}
						// Returning false leaves the touch unconsumed, so the handle still gets
						// its normal touch handling.
						return false;
					}
				});
			}
		}
		return holder;
	}
	
	/**
	 * 子类可重载该方法返回view作为dragHandler.若不重载返回null
	 */
	public View getDragHandle(VH holder) {
		return null;
	}
	
	@Override
	public void onItemRemoved(int position) {
		//子类可重载
	}
	@Override
	public void onItemMoved(int fromPosition, int toPosition) {
		//子类可重载
	}
	@Override
	public void onDragStart() {
		//子类可重载
	}

	@Override
	public void onDragEnd() {
		//子类可重载
	}
}
