/*
 * Keeps its own lists of header and footer views, which outlive adapter changes. Every
 * addHeaderView, addFooterView and setAdapter call runs passViews. passViews copies into a
 * HeaderFooterAdapter any view it does not already hold and then refreshes it. Adapters of other
 * types, and a null adapter, are left untouched.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header and footer views, shown through its {@link HeaderFooterAdapter}.
 * Views added before the adapter is set are handed to it then.
 */
public class HeaderFooterRecyclerView extends RecyclerView {
	private List<View> headerViews = new ArrayList<View>();
	private List<View> footerViews = new ArrayList<View>();

	public HeaderFooterRecyclerView(Context context) {
		this(context, null);
	}

	public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headerViews.add(view);
		// getAdapter() may be null before setAdapter; passViews then does nothing, and the view is
		// handed over when an adapter is set.
		passViews(getAdapter());
	}

	public void addFooterView(View view) {
		footerViews.add(view);
		passViews(getAdapter());
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		// Runs after super.setAdapter, so the notifyDataSetChanged inside reaches the observer the
		// RecyclerView has just registered.
		passViews(adapter);
	}

	private void passViews(Adapter adapter) {
		if (adapter instanceof HeaderFooterAdapter) {
			HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) adapter;
			for (View view : headerViews) {
				// The contains check means repeated passViews calls do not add the same view twice
				// to the adapter.
				if (!headerFooterAdapter.headers.contains(view)) {
					headerFooterAdapter.addHeader(view);
				}
			}
			for (View view : footerViews) {
				if (!headerFooterAdapter.footers.contains(view)) {
					headerFooterAdapter.addFooter(view);
				}
			}
			// Runs even when nothing new was added, so every add or setAdapter rebinds all rows.
			headerFooterAdapter.notifyDataSetChanged();
		}
	}
}
