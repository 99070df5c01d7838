/*
 * Shows the sub-forum entries held by the ArrayAdapter as cells, inflating each cell once and
 * reusing it, with only the name text set per position.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.ForumsHallChildEntity;

/**
 * One cell per sub-forum, showing its name.
 */
public class ForumsGridAdapter extends ArrayAdapter<ForumsHallChildEntity> {

	public ForumsGridAdapter(Context context) {
		// getView inflates its own layout, so these cells do not use the layout id 0 passed up.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_forums_grid, null);
		}
		((TextView) convertView.findViewById(R.id.tvForumName)).setText(getItem(position).getName());
		return convertView;
	}
}
