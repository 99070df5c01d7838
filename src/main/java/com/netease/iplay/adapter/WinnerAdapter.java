/*
 * Array adapter that shows winners in grid cells: each cell has a nickname, a win sequence number
 * and an icon loaded by URL. It uses the view-holder pattern, so each inflated view's children are
 * looked up once and kept in its tag.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.ItemWinnerEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;

public class WinnerAdapter extends ArrayAdapter<ItemWinnerEntity> {

	private LayoutInflater inflater;

	public WinnerAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WinnerViewHolder holder;
		if (convertView == null) {
			// The holder is stored as the tag here and read back for recycled views, so every view
			// reaching the else branch must have been inflated by this adapter.
			convertView = inflater.inflate(R.layout.item_grid, null);
			holder = new WinnerViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.serialText = (TextView) convertView.findViewById(R.id.serialText);
			holder.headerImage = (ScaleAllImageView) convertView.findViewById(R.id.headerImg);
			convertView.setTag(holder);
		} else {
			holder = (WinnerViewHolder) convertView.getTag();
		}

		ItemWinnerEntity winnerEntity = getItem(position);
		holder.nameText.setText(winnerEntity.getNickname());
		// Concatenating with an empty string turns the number into text; an int passed straight to
		// setText would be taken as a resource id.
		holder.serialText.setText(winnerEntity.getWin_seq() + "");
		ImageLoader.getInstance().display(winnerEntity.getIcon_url(), holder.headerImage, R.drawable.game_defult_pgcard);

		return convertView;
	}

	class WinnerViewHolder {
		TextView nameText;
		TextView serialText;
		ScaleAllImageView headerImage;

	}

}
