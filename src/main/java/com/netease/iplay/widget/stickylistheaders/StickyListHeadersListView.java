/*
 * Wraps the StickyListHeadersAdapter in the inner SectionAdapter, which is what the ListView
 * actually shows. Each row is a vertical LinearLayout holding a header and an item, and the header
 * is hidden unless the row starts a section. dispatchDraw paints one more header, for the first
 * visible position, over the top of the list. A DataSetObserver forwards changes from the wrapped
 * adapter to the SectionAdapter. It is unregistered on detach and re-registered on attach, and
 * stickyObserverRegistered keeps it from being registered twice.
 */
package com.netease.iplay.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView showing a header above the first row of each section; the header of the section at the
 * top stays pinned there until the next section's header pushes it away.
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter stickyAdapter;
	private View stickyHeader;
	private DataSetObserver stickyObserver;
	private boolean stickyObserverRegistered;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overloads, rather than overrides, ListView.setAdapter(ListAdapter): a plain ListAdapter
	 * set through the base method bypasses the section wrapper. The adapter must not be null,
	 * since an observer is registered on it.
	 */
	public void setAdapter(StickyListHeadersAdapter adapter) {
		// Unregisters the observer from the previous adapter before replacing it, so that adapter
		// stops driving a wrapper that is no longer shown.
		if (stickyAdapter != null && stickyObserverRegistered) {
			stickyAdapter.unregisterDataSetObserver(stickyObserver);
			stickyObserverRegistered = false;
		}
		stickyAdapter = adapter;
		// A new wrapper is built on each call, and the observer captures this instance.
		final SectionAdapter sectionAdapter = new SectionAdapter();
		stickyObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				sectionAdapter.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				sectionAdapter.notifyDataSetInvalidated();
			}
		};
		adapter.registerDataSetObserver(stickyObserver);
		stickyObserverRegistered = true;
		super.setAdapter(sectionAdapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only when a detach dropped the registration, so an attach right after
		// setAdapter does not register twice.
		if (stickyAdapter != null && stickyObserver != null && !stickyObserverRegistered) {
			stickyAdapter.registerDataSetObserver(stickyObserver);
			stickyObserverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (stickyAdapter != null && stickyObserverRegistered) {
			stickyAdapter.unregisterDataSetObserver(stickyObserver);
			stickyObserverRegistered = false;
		}
	}

	private boolean isSectionStart(int position) {
		// A row starts a section when its header id differs from the previous row's. Position 0
		// always starts one. With ids [5, 5, 7], positions 0 and 2 start sections.
		return position == 0 || stickyAdapter.getHeaderId(position) != stickyAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the pinned header sits on top of the rows.
		super.dispatchDraw(canvas);
		if (stickyAdapter == null || getChildCount() == 0) {
			return;
		}
		int position = getFirstVisiblePosition();
		// Passing the previous stickyHeader as convertView lets the adapter reuse a single view
		// across frames.
		stickyHeader = stickyAdapter.getHeaderView(position, stickyHeader, this);
		// Measured at the list's exact width with an unconstrained height, then laid out at the
		// top edge.
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, getWidth(), stickyHeader.getMeasuredHeight());
		int top = 0;
		// If the second visible row starts a new section, the pinned header moves up as that row
		// nears the top. With a 40px header and the row's top at 30, top is -10; with the row's
		// top at 50, top stays 0.
		if (getChildCount() > 1 && isSectionStart(position + 1)) {
			top = Math.min(0, getChildAt(1).getTop() - stickyHeader.getHeight());
		}
		// save and restore keep the translation from carrying over to later drawing on this
		// canvas.
		canvas.save();
		canvas.translate(0, top);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Each row is the section header, shown only on a section's first row, above the item view.
	 */
	private class SectionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stickyAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return stickyAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return stickyAdapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return stickyAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// The view types come from the wrapped adapter, but every row returned here is a
			// LinearLayout, so any recycled row can be reused for any position.
			return stickyAdapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast relies on every recycled row being a LinearLayout made here. On a new row,
			// getChildAt returns null, so the adapter gets a null convertView.
			LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			View header = stickyAdapter.getHeaderView(position, row.getChildAt(0), row);
			View item = stickyAdapter.getView(position, row.getChildAt(1), row);
			// Clearing and re-adding keeps the header at index 0 and the item at index 1, which
			// the getChildAt(0) and getChildAt(1) lookups above rely on when a row is recycled.
			row.removeAllViews();
			row.addView(header);
			row.addView(item);
			// A header view is still built for every row, but it is shown only on a section's
			// first row.
			header.setVisibility(isSectionStart(position) ? VISIBLE : GONE);
			return row;
		}
	}
}
