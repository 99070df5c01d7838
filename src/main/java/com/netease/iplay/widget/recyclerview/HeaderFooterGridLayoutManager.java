/*
 * A GridLayoutManager that makes the header and footer positions of a HeaderFooterAdapter fill the
 * whole row. The caller's span size lookup sizes the data items. The adapter must be set before
 * any span size is requested.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class HeaderFooterGridLayoutManager extends GridLayoutManager {

	private HeaderFooterAdapter headerFooterAdapter;
	public HeaderFooterGridLayoutManager(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes, HeaderFooterAdapter headerFooterAdapter) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.headerFooterAdapter = headerFooterAdapter;
	}
	public HeaderFooterGridLayoutManager(Context context, int spanCount, HeaderFooterAdapter headerFooterAdapter) {
		super(context, spanCount);
		this.headerFooterAdapter = headerFooterAdapter;
	}
	public HeaderFooterGridLayoutManager(Context context,
			int spanCount, int orientation, boolean reverseLayout, HeaderFooterAdapter headerFooterAdapter) {
		super(context, spanCount, orientation, reverseLayout);
		this.headerFooterAdapter = headerFooterAdapter;
	}
	
	public void setHeaderFooterAdapter(HeaderFooterAdapter adapter) {
		this.headerFooterAdapter = adapter;
	}
	@Override
	public void setSpanSizeLookup(final SpanSizeLookup spanSizeLookup) {
		// Only lookups passed here are wrapped. Positions below the header count, or at or past
		// header count plus data size, return the full span count. Other positions go through
		// toDataPosition to the given lookup. With 1 header and 10 data items, positions 0 and 11
		// are full width and positions 1 to 10 are delegated.
		super.setSpanSizeLookup(new SpanSizeLookup(){
			@Override
			public int getSpanSize(int position) {
				if(position < headerFooterAdapter.getHeaderCount()) {
					return getSpanCount();
				} else if(position - headerFooterAdapter.getHeaderCount() >= headerFooterAdapter.getDataSize()) {
					return getSpanCount();
				} else {
					return spanSizeLookup.getSpanSize(headerFooterAdapter.toDataPosition(position));
				}
			}
		});
	}
}
