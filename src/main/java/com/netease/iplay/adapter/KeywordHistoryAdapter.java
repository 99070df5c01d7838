/*
 * Shows search keywords, one row each, from a list kept by reference. setItems, setSearchList and
 * updateData all replace that list and redraw.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.SearchEntity;

import java.util.List;

/**
 * Search history rows: one keyword per row, in the order of the list handed in.
 */
public class KeywordHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<SearchEntity> searchList;

	public KeywordHistoryAdapter(Context context, List<SearchEntity> searchList) {
		this.context = context;
		this.searchList = searchList;
	}

	public void setItems(List<SearchEntity> searchList) {
		this.searchList = searchList;
		notifyDataSetChanged();
	}

	public void setSearchList(List<SearchEntity> searchList) {
		setItems(searchList);
	}

	public void updateData(List<SearchEntity> searchList) {
		setItems(searchList);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built or reset with null and no row
		// is then asked for.
		return searchList == null ? 0 : searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; a recycled row only has its keyword text replaced.
			convertView = View.inflate(context, R.layout.item_keyword_history, null);
		}
		((TextView) convertView.findViewById(R.id.tvKeyword)).setText(searchList.get(position).getKeywords());
		return convertView;
	}
}
