/*
 * Builds one JingXuanAdapter per inner list in the constructor and keeps them for its whole life.
 * Each page gets a new RecyclerView when the pager creates it, but the adapter and data behind it
 * persist. Titles come from the position: page 0 gets the forum string, every other page the news
 * string.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.R;
import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.jingxuan.JingXuanAdapter;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages of topics, index 0 for source type 0 (forum) and index 1 for source type 1 (news),
 * each a list of JingXuanAdapter rows. A tapped topic opens its article list.
 */
public class JingXuanPagerAdapter extends PagerAdapter {

	private Context context;
	private List<JingXuanAdapter> adapters = new ArrayList<JingXuanAdapter>();

	public JingXuanPagerAdapter(Context context, List<List<JingXuanEntity>> lists) {
		this.context = context;
		for (List<JingXuanEntity> list : lists) {
			final JingXuanAdapter adapter = new JingXuanAdapter(context);
			adapter.setData(list);
			// The listener reads from the final adapter it was made with, so a tap opens a topic
			// from that page's own list.
			adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int position, View view) {
					ArticleListActivity.start(JingXuanPagerAdapter.this.context, (JingXuanEntity) adapter.getItem(position));
				}
			});
			adapters.add(adapter);
		}
	}

	public void updateLists(List<List<JingXuanEntity>> lists) {
		// Pairs lists only up to the shorter of the two: extra incoming lists are ignored and no
		// page is added or removed, so getCount stays as built.
		for (int i = 0; i < adapters.size() && i < lists.size(); i++) {
			adapters.get(i).setData(lists.get(i));
		}
	}

	/**
	 * Redraws the rows, whose follow state is read from the collect store.
	 */
	public void releaseAdapters() {
		for (JingXuanAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return adapters.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(position == 0 ? R.string.Bbs : R.string.News);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the RecyclerView itself as the page object, so identity is the
		// match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecyclerView recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapters.get(position));
		container.addView(recyclerView);
		return recyclerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the adapter stays in adapters and is attached again to the next
		// RecyclerView for this position.
		container.removeView((View) object);
	}
}
