/*
 * Fills the right-hand drawer with a grid of page numbers and keeps it in step over EventBus. An
 * IntPair rebuilds the grid with first pages and selects the first one. Tapping a cell posts that
 * page as a 1-based IntWithFlag, which this fragment, the action bar and the activity all receive.
 */
package com.netease.iplay.forum.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.iplay.R;
import com.netease.iplay.constants.IntPair;
import com.netease.iplay.constants.IntWithFlag;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ForumThreadDetailRightFragment extends Fragment {

	private GridView pageGrid;
	
	private PageListAdapter pageAdapter;
	
	public static ForumThreadDetailRightFragment newInstance(){
		ForumThreadDetailRightFragment frag = new ForumThreadDetailRightFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_post_detail_right, container, false);
		pageGrid = (GridView)v.findViewById(R.id.pageList);
		pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions are 0-based and the event is 1-based: the third cell, position 2,
				// posts page 3.
				pageAdapter.setSelectedPage(position);
				EventBus.getDefault().post(new IntWithFlag(position + 1));
			}
		});
		EventBus.getDefault().register(this);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
	}
	public void onEventMainThread(IntPair page) {
		List<PageItem> pageList = new ArrayList<PageItem>();
		for (int i = 0; i < page.first; ++i) {
			pageList.add(new PageItem(i + 1, ""));
		}
		// A new adapter is made for each IntPair, so any earlier selection is reset; first of 0
		// gives an empty grid.
		pageAdapter = new PageListAdapter(getActivity());
		pageAdapter.setItems(pageList);
		pageAdapter.setSelectedPage(0);
		pageGrid.setAdapter(pageAdapter);
	}
	public void onEvent(IntWithFlag currentPage){
		// Posted to the grid's UI thread since plain onEvent runs on the poster's thread; the null
		// check covers a page event that arrives before any IntPair.
		pageGrid.post(new Runnable() {
			@Override
			public void run() {
				if(pageAdapter != null){
					pageAdapter.setSelectedPage(currentPage.value - 1);
				}
			}
		});
	}
}
