/*
 * Lists favourite forum threads from a list handed in through setThreads, showing the author, the
 * title, the reply count and an avatar fetched by uid. toggleEditMode flips edit mode, which shows
 * a delete button on every row. Tapping that button removes the thread through FavoriteStore,
 * reloads the whole list from the store, refreshes the view and reports the new size to the
 * ItemCountListener inherited from CallbackBaseAdapter. setThreads must be called before the list
 * is displayed, because getCount reads the list directly.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.bbs.FavThreadEntity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;

import java.util.ArrayList;

public class FavThreadAdapter extends CallbackBaseAdapter {

	private Context context;
	private ArrayList<FavThreadEntity> favThreads;
	private boolean editMode = false;

	public FavThreadAdapter(Context context) {
		this.context = context;
	}

	public void setThreads(ArrayList<FavThreadEntity> favThreads) {
		// Does not refresh the view by itself; callers notify afterwards, as the delete handler
		// does.
		this.favThreads = favThreads;
	}

	public void toggleEditMode() {
		editMode = !editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favThreads.size();
	}

	@Override
	public Object getItem(int position) {
		return getThread(position);
	}

	public FavThreadEntity getThread(int position) {
		return favThreads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_col_thread, null);
		}
		RelativeLayout item_layout = (RelativeLayout) ImageUtils.findCachedView(convertView, R.id.item_layout);

		((TextView) ImageUtils.findCachedView(convertView, R.id.nickName)).setText(favThreads.get(position).getAuthor());
		((TextView) ImageUtils.findCachedView(convertView, R.id.postName)).setText(favThreads.get(position).getTitle());

		((TextView) ImageUtils.findCachedView(convertView, R.id.replyNum)).setText(favThreads.get(position).getReplies() + "回复");

		ImageView icon = ImageUtils.findCachedView(convertView, R.id.icon);
		Log.e("getUid()", "" + favThreads.get(position).getUid());
		String iconUrl = "http://avatars.example/avatar.php?uid=" + favThreads.get(position).getUid() + "&size=middle";

		ImageLoader.getInstance().display(iconUrl, icon, R.drawable.noavatar_big);

		TextView del = ImageUtils.findCachedView(convertView, R.id.del);

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		del.measure(w, h);
		del.getWidth();
		// The delete button is only shown in edit mode
		if (editMode) {
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, so the captured position always matches the
		// row that the recycled view now shows.
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteStore.removeThreadFavorite(context, getThread(position));
				// The list is reloaded from the store instead of being edited locally, so the
				// adapter and the reported count match what the store now holds.
				ArrayList<FavThreadEntity> favThreads = FavoriteStore.getThreadFavorites(context);
				setThreads(favThreads);
				notifyDataSetChanged();
				if (itemCountListener != null) {
					itemCountListener.onItemCountChanged(favThreads.size());
				}
			}
		});

		return convertView;
	}

}
