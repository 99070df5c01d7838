/*
 * Lists the followed forum columns, one row per entity with its icon, name and today's post count,
 * and shows each row's sort handle only in edit mode. toggleEditMode flips the public editMode
 * flag, redraws the rows, then tells the optional listener the new state.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed forums in the user's order. In edit mode each row shows its sort handle.
 */
public class BbsColumnAdapter extends BaseAdapter {

	public interface EditModeListener {
		void onEditModeChanged(boolean editMode);
	}

	/**
	 * getView reads this for every row; changing it directly skips the redraw and listener call
	 * that toggleEditMode makes.
	 */
	public boolean editMode = false;

	private Context context;
	private List<BbsColumnEntity> columns = new ArrayList<BbsColumnEntity>();
	private EditModeListener editListener;

	public BbsColumnAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Kept by reference, so changes to the list show after notifyDataSetChanged.
	 */
	public void setColumns(List<BbsColumnEntity> columns) {
		this.columns = columns;
		notifyDataSetChanged();
	}

	public BbsColumnEntity getColumn(int position) {
		return columns.get(position);
	}

	public void setEditListener(EditModeListener listener) {
		editListener = listener;
	}

	public void toggleEditMode() {
		editMode = !editMode;
		notifyDataSetChanged();
		// The listener gets the value after the flip, so true means edit mode was just turned on.
		if (editListener != null) {
			editListener.onEditModeChanged(editMode);
		}
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return getColumn(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row that moves does not keep its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled and a reused view keeps its old contents, so every field below is set
		// again for each position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bbs_show, null);
		}
		BbsColumnEntity column = getColumn(position);
		ImageView iconView = ImageUtils.findCachedView(convertView, R.id.icon);
		TextView titleView = ImageUtils.findCachedView(convertView, R.id.title);
		TextView updateView = ImageUtils.findCachedView(convertView, R.id.updateNum);
		View sortView = ImageUtils.findCachedView(convertView, R.id.sort);

		ImageLoader.getInstance().display(column.getIconUrl(), iconView);
		titleView.setText(column.getModelName());
		updateView.setText("今日 " + column.getTodayPosts());
		// GONE rather than INVISIBLE, so outside edit mode the handle takes no room in the row.
		sortView.setVisibility(editMode ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
