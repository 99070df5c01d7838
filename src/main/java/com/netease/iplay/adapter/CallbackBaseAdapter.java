/*
 * Base list adapter that lets a subclass report its current item count to one registered listener
 * through the protected field.
 */
package com.netease.iplay.adapter;

import android.widget.BaseAdapter;

public abstract class CallbackBaseAdapter extends BaseAdapter {
	public interface ItemCountListener {
		void onItemCountChanged(int sum);
	}
	protected ItemCountListener itemCountListener;
	
	public void setItemCountListener(ItemCountListener listener) {
		this.itemCountListener = listener;
	}
}
