/*
 * Attaches an ItemTouchHelper whose callback lets data rows be dragged in any direction. Header
 * and footer rows get no movement flags, and no row can be swiped. Long-press dragging is off, so
 * a drag starts only through startDrag. Each move converts adapter positions to data positions
 * through HeaderFooterAdapter and forwards them to the current adapter, if it implements
 * DragSortListener. The listener is looked up from getAdapter() on every call, so replacing the
 * adapter changes who is told.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * HeaderFooterRecyclerView whose data rows are reordered by dragging, started from a row's drag
 * handle (see DragSortAdapter). A {@link DragSortListener} adapter is told of the drag and of each
 * move, in data positions, and applies the move itself.
 */
public class DragSortRecyclerView extends HeaderFooterRecyclerView {
	private ItemTouchHelper touchHelper;

	public static DragSortRecyclerView newInstance(Context context) {
		return new DragSortRecyclerView(context);
	}

	public DragSortRecyclerView(Context context) {
		this(context, null);
	}

	public DragSortRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
				// The swipe flags are 0, so ItemTouchHelper never starts a swipe and onSwiped is
				// not reached through user gestures.
				return isHeaderOrFooter(holder) ? 0 : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
						| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
				// Refusing a header or footer as target keeps a dragged row among the data rows.
				if (isHeaderOrFooter(target)) {
					return false;
				}
				// This cast requires the adapter to be a HeaderFooterAdapter; any other adapter
				// throws ClassCastException here.
				HeaderFooterAdapter adapter = (HeaderFooterAdapter) getAdapter();
				int from = adapter.toDataPosition(holder.getAdapterPosition());
				int to = adapter.toDataPosition(target.getAdapterPosition());
				if (getListener() != null) {
					getListener().onItemMoved(from, to);
				}
				// Returning true tells ItemTouchHelper the move took place; the rows only swap if
				// the listener moves the item in the adapter and notifies it.
				return true;
			}

			@Override
			public void onSwiped(ViewHolder holder, int direction) {
				if (getListener() != null) {
					getListener().onItemRemoved(((HeaderFooterAdapter) getAdapter()).toDataPosition(holder.getAdapterPosition()));
				}
			}

			@Override
			public boolean isLongPressDragEnabled() {
				// Turned off so a long press on a row starts nothing; dragging begins only from
				// startDrag, called from the row's handle.
				return false;
			}

			@Override
			public void onSelectedChanged(ViewHolder holder, int actionState) {
				super.onSelectedChanged(holder, actionState);
				// Also called with ACTION_STATE_IDLE when a row is released; only the start of a
				// drag is reported here, and the end goes through clearView.
				if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && getListener() != null) {
					getListener().onDragStart();
				}
			}

			@Override
			public void clearView(RecyclerView recyclerView, ViewHolder holder) {
				// ItemTouchHelper calls clearView when the interaction on a row finishes, so each
				// drag ends with one onDragEnd.
				super.clearView(recyclerView, holder);
				if (getListener() != null) {
					getListener().onDragEnd();
				}
			}
		});
		touchHelper.attachToRecyclerView(this);
	}

	/** Header (1000) and footer (1001) rows of HeaderFooterAdapter stay where they are. */
	private boolean isHeaderOrFooter(ViewHolder holder) {
		return holder.getItemViewType() == 1000 || holder.getItemViewType() == 1001;
	}

	private DragSortListener getListener() {
		// Evaluated on every call rather than cached, so it follows adapter changes and returns
		// null for adapters without DragSortListener.
		return getAdapter() instanceof DragSortListener ? (DragSortListener) getAdapter() : null;
	}

	public void startDrag(ViewHolder holder) {
		// Header and footer holders have no movement flags, so ItemTouchHelper will not drag them.
		touchHelper.startDrag(holder);
	}

	/**
	 * Drops any drag in progress.
	 */
	public void resetDragState() {
		// Detaching makes ItemTouchHelper end the selected row's interaction and remove its
		// listeners; reattaching installs fresh ones.
		touchHelper.attachToRecyclerView(null);
		touchHelper.attachToRecyclerView(this);
	}

	public boolean isScrolledToTop() {
		// canScrollVertically(-1) is false when nothing lies above, including when the list fits
		// on screen.
		return !canScrollVertically(-1);
	}

	public boolean isScrolledToBottom() {
		return !canScrollVertically(1);
	}

	public interface DragSortListener {
		void onItemRemoved(int position);

		void onItemMoved(int fromPosition, int toPosition);

		void onDragStart();

		void onDragEnd();
	}
}
