/*
 * Feeds a grid with one image per emoji key, turning each key in the list into a bitmap through
 * the shared EmojiManager. Each cell view is inflated once and its ImageView is kept in a holder
 * stored as the view's tag, so recycled views skip findViewById.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.iplay.R;
import com.netease.iplay.forum.DataListAdapter;

/**
 * 表情适配器
 */
public class EmojiAdapter extends DataListAdapter<String> {

	public EmojiAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		EmojiViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emoji_grid_item, parent, false);
			holder = new EmojiViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.emoji_img);
			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}
		// Shows nothing for keys not yet loaded into the manager's cache, since getBitmap then
		// returns null.
		holder.imageView.setImageBitmap(EmojiManager.getInstance(context).getBitmap(getItem(pos)));
		return convertView;
	}
	
	@Override
	public long getItemId(int pos) {
		// Every position reports id 0.
		return 0;
	}
	
	private class EmojiViewHolder {
		ImageView imageView;
	}
}
