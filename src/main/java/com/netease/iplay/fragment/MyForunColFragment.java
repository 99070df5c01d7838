/*
 * Shows the forum columns the user follows, read from BbsColumnCache, in a drag-sortable list and
 * opens a column's forum on tap. Reordering saves the list back to the cache and posts the
 * EVENT_ATTENTION_BBS_CHANGE string on EventBus, which this fragment also receives and answers by
 * reloading from the cache. It records in MyAttentionActivity.pageEditStates under key 2 whether
 * there is anything to edit, and a PositionEvent for position 2 toggles the adapter's edit mode. A
 * drag hint, rlMes, appears only while the stored visit count is low.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.netease.iplay.MyAttentionActivity;
import com.netease.iplay.R;
import com.netease.iplay.adapter.BbsColumnAdapter;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.widget.draglistview.DragSortListView;
import com.netease.iplay.widget.loadingview.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyForunColFragment extends BaseRetainFragment implements
		AdapterView.OnItemClickListener, DragSortListView.OnItemMoveListener {

	private BbsColumnAdapter columnAdapter;

	private LoadingView loadingView;

	private DragSortListView listView;

	private RelativeLayout rlMes;

	private List<BbsColumnEntity> columns;

	/**
	 * Visit count read from AppPrefs once per view creation; updateView stores a higher value but
	 * never changes this field.
	 */
	private int visitCount;

	protected void refreshLayout() {

	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_forum_col, null);
		loadingView = (LoadingView) view.findViewById(R.id.loadingview);
		listView = (DragSortListView) view.findViewById(R.id.listView);
		rlMes = (RelativeLayout) view.findViewById(R.id.rlMes);
		loadingView.setNoContentTxt("你还未关注任何社区版块");
		visitCount = AppPrefs.getVisitCount(getActivity());
		listView.setDividerHeight(0);
		listView.setDropListener(this);
		listView.setOnItemClickListener(this);
		refreshLayout();
		// loadColumns must come before updateView and setEditListener, because it creates the
		// columnAdapter that both use.
		loadColumns();
		updateView();
		// Registered here and unregistered in onDestroy, so events reach this fragment between the
		// two.
		EventBus.getDefault().register(this);
		// The drag hint is only shown during the first few visits
		columnAdapter.setEditListener(new BbsColumnAdapter.EditModeListener() {

			@Override
			public void onEditModeChanged(boolean editMode) {
				if (editMode) {
					// Same threshold as updateView: a count of 0, 1 or 2 shows the hint.
					if (visitCount < 3) {
						rlMes.setVisibility(View.VISIBLE);
					} else {
						rlMes.setVisibility(View.GONE);
					}
				} else {
					rlMes.setVisibility(View.GONE);
				}
			}
		});

		listView.setDragIsShow(new DragSortListView.DragShowListener() {

			@Override
			public void onDragShow(boolean show) {
				// With a low count the hint shows while no drag is on and hides during a drag.
				if (visitCount <= 2) {
					if (!show) {
						rlMes.setVisibility(View.VISIBLE);

					} else {
						rlMes.setVisibility(View.GONE);

					}
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void loadColumns() {
		columns = BbsColumnCache.getColumns(getActivity());
		columnAdapter = new BbsColumnAdapter(getActivity());
		if (!(columns == null || columns.size() == 0)) {
			columnAdapter.setColumns(columns);
		}

	}

	private void updateView() {

		listView.setAdapter(columnAdapter);
		if (columns == null || columns.size() == 0) {
			MyAttentionActivity.pageEditStates.put(2, false);
			rlMes.setVisibility(View.GONE);
			// The no-content view appears 1000 ms after the empty list is installed.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadingView.showNoContent();
				}
			}, 1000);

		} else {
			MyAttentionActivity.pageEditStates.put(2, true);
			if (visitCount > 2) {
				rlMes.setVisibility(View.GONE);
			} else {
				rlMes.setVisibility(View.VISIBLE);
				// Example: a stored count of 2 shows the hint now and stores 3, so the next view
				// creation reads 3 and hides it.
				AppPrefs.setVisitCount(getActivity(), visitCount + 1);
			}

			loadingView.showContent();
		}

	}

	public void onEvent(MyAttentionActivity.PositionEvent event) {
		if (event.position == 2) {
			columnAdapter.toggleEditMode();
			// Row taps are turned off in edit mode so they do not open a forum while rows are
			// being edited.
			if (columnAdapter.editMode) {
				listView.setOnItemClickListener(null);
			} else {
				listView.setOnItemClickListener(this);
			}
		}
	}

	public void onEvent(final String action) {
		if ("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE".equals(action)) {
			columns.clear();
			columns.addAll(BbsColumnCache.getColumns(getActivity()));
			columnAdapter.setColumns(columns);
			columnAdapter.notifyDataSetChanged();
			if (columns == null || columns.size() == 0) {
				loadingView.showNoContent();
				rlMes.setVisibility(View.GONE);
				MyAttentionActivity.pageEditStates.put(2, false);
			} else {
				loadingView.showContent();
				MyAttentionActivity.pageEditStates.put(2, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
		// The row position indexes columns directly.
		intent.putExtra("forum_fid", "" + columns.get(position).getFid());
		startActivity(intent);
	}

	@Override
	public void onItemMoved(int from, int to) {
		// The column is taken before removal; example: moving from 0 to 2 in [A, B, C] gives [B,
		// C] then [B, C, A].
		BbsColumnEntity column = columnAdapter.getColumn(from);
		columns.remove(from);
		columns.add(to, column);
		columnAdapter.notifyDataSetChanged();
		BbsColumnCache.saveColumns(columns);
		// This fragment gets the event too, so onEvent reloads the list it just saved.
		EventBus.getDefault().post("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE");
	}

}
