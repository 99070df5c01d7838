package com.netease.iplay.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list row once and keeps it in the row's tag for the next bind.
 */
public class ViewHolderUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findCachedView(View convertView, int id) {
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}
}
