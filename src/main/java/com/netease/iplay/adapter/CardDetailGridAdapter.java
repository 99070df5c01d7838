/*
 * Fills a grid with a fixed title cell at position 0 followed by one cell per stored String array,
 * and shows each array as a range or a comma list. getCount adds one slot for the title and
 * getSeqItem shifts positions back by one, so data index i appears at grid position i+1. The two
 * view types keep title cells and sequence cells from being recycled into each other.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.iplay.R;

public class CardDetailGridAdapter extends ArrayAdapter<String[]> {

	class CardDetailViewHolder{
		public TextView seqText;
	}
	
	/**
	 * These match the values returned by getItemViewType and serve as switch labels in getView.
	 */
	private final int viewTypeTitle = 0;
	private final int viewTypeSeq = 1;
	
	public CardDetailGridAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	
	@Override
	public String[] getItem(int position) {
		// Shifted like getSeqItem, so it only makes sense for positions 1 and above.
		return getSeqItem(position);
	}
	
	// position 0 is the title row, so data items are shifted by one
	public String[] getSeqItem(int position) {
			return super.getItem(position - 1);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		CardDetailViewHolder holder;
		if (view == null) {
			holder = new CardDetailViewHolder();
			switch (type) {
			// The title cell binds nothing; its holder stays empty but is still set as the tag so
			// the recycled path can read it.
			case viewTypeTitle:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_card_detail_grid_title, null);
				view.setTag(holder);
				break;
			case viewTypeSeq:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_card_detail_grid_seq, null);
				holder.seqText = (TextView) view.findViewById(R.id.seqText);
				view.setTag(holder);
				break;
			}
		}else{
			holder = (CardDetailViewHolder) view.getTag();
		}
		
		
		switch (type) {
		case viewTypeSeq:
			String[] seq = getSeqItem(position);
			String value = "";
			if (seq != null) {
				// Worked cases: {"3","7"} gives "3-7", {"5","5"} gives "5", {"1","4","9"} gives
				// "1,4,9"; a null array leaves the text empty.
				if (seq.length == 2) {
					value = seq[0];
					if (!value.equals(seq[1])) {
						value = value + "-" + seq[1];
					}
				} else {
					value = TextUtils.join(",", seq);
				}
			}
			holder.seqText.setText(value);
			break;
		}
		
		return view;
	}
	
	
}
