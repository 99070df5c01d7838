/*
 * Null-safe helpers that append a list to an ArrayAdapter or a HeaderFooterAdapter; when the
 * adapter or the list is null, nothing happens.
 */
package com.netease.iplay.leaf.lib.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.ArrayAdapter;

import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.List;

public class AdapterUtil {
	
	@SuppressLint("NewApi")
	public static <T> void addItems(ArrayAdapter<T> adapter, List<? extends T> items) {
		if (adapter == null || items == null) return ;
		// ArrayAdapter.addAll exists only from API 11, so older systems add items one at a time.
		if (Build.VERSION.SDK_INT < 11) {
			for (T item : items) {
				adapter.add(item);
			}
		} else {
			adapter.addAll(items);
		}
	}
	
	public static <T> void setRecyclerItems(HeaderFooterAdapter<T, ? extends RecyclerView.ViewHolder> adapter, List<T> items){
		if (adapter == null || items == null) return ;
        adapter.addAll(items);
	}
}
