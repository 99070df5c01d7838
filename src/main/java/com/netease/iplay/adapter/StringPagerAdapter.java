/*
 * Pager base that holds an append-only list of string pages and reports page changes.
 * setPrimaryItem calls PageChangeListener only when the primary position differs from the last one
 * seen, starting from -1, so the first page shown is reported as well. Subclasses create the page
 * views and add them to the container, and destroyItem removes them. The returned view is itself
 * the key that isViewFromObject checks.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StringPagerAdapter extends PagerAdapter {
	
	public interface PageChangeListener {
		void onPageSelected(int position);
	}
	
	protected PageChangeListener listener;
	protected final Context context;
	
	/**
	 * -1 means no page has been reported yet. ViewPager calls setPrimaryItem again and again for
	 * the same page, and the comparison limits the listener to one call per change.
	 */
	protected int currentPosition = -1;

	protected final List<String> pages = new ArrayList<String>();

	public StringPagerAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if(currentPosition != position) {
			currentPosition = position;
			if(listener != null) {
				listener.onPageSelected(currentPosition);
			}
		}
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves nothing for state restoration.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		
	}

	public void setListener(PageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	public void addPages(List<String> pageList) {
		// Appends to the list, keeping the existing pages, so the count grows by the size of
		// pageList.
		pages.addAll(pageList);
		notifyDataSetChanged();
	}

}
