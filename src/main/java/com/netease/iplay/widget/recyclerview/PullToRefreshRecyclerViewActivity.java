/*
 * Demo screen for PullToRefreshRecyclerView. It enables scroll loading, adds a green header view
 * and fills a text list adapter with fourteen letters. Pulling down restores the original list
 * after one second. Reaching the bottom appends another copy of the letters after the same delay.
 * Tapping an item shows its text in a toast.
 */
package com.netease.iplay.widget.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PullToRefreshRecyclerViewActivity extends Activity {
	PullToRefreshRecyclerView refreshView;
	HeaderFooterRecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_refresh_recyclerview);

		refreshView = (PullToRefreshRecyclerView) findViewById(R.id.recyclerView);
		// Scroll loading throws unless the refreshable view is a HeaderFooterRecyclerView, which
		// the cast below also expects. With pull-up disabled next, the scroll listener still loads
		// more, since it checks only scroll loading and remaining data.
		refreshView.setScrollLoadEnabled(true);
		refreshView.setPullLoadEnabled(false);
		refreshView.setHasMoreData(true);
		recyclerView = (HeaderFooterRecyclerView) refreshView.getRefreshableView();

		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		TextView textView = new TextView(this);
		textView.setLayoutParams(new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT, 300));
		textView.setBackgroundDrawable(new ColorDrawable(0xff00ff00));
		textView.setTextColor(0xffff0000);
		textView.setText("I'm Header");
		recyclerView.addHeaderView(textView);

		adapter = new TextListAdapter(this);
		// Arrays.asList gives a fixed-size list, so the pull-up handler builds a new ArrayList
		// instead of adding to items.
		items = Arrays.asList("A B C D E F G H I J K L M I".split(" "));
		adapter.setData(items);
		
		// One toast is created up front, and each tap only replaces its text.
		final Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener(){
			@Override
			public void onItemClick(int position, View view) {
				String item = (String) adapter.getItem(position);
				toast.setText(item);
				toast.show();
			}
		});
		
		recyclerView.setAdapter(adapter);

		refreshView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<DragSortRecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshBase) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Ends the refresh and resets the data to the original fourteen items.
						refreshView.onPullDownRefreshComplete();
						adapter.setData(items);
						adapter.notifyDataSetChanged();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<DragSortRecyclerView> refreshBase) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshView.onPullUpRefreshComplete();
						// Copies the current data and then the fourteen letters, so each load
						// grows the list by 14: 14, 28, 42.
						List<String> list = new ArrayList<String>();
						list.addAll(adapter.getData());
						list.addAll(items);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
	}

	private TextListAdapter adapter;
	private List<String> items;

	private class TextListAdapter extends HeaderFooterAdapter {
		public TextListAdapter(Context context) {
			super(context);
		}

		@Override
		protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
			int viewType) {
			// Every view type gets the same full-width, 200px-high black text row.
			return createTextHolder(parent, viewType);
		}

		protected TextViewHolder createTextHolder(ViewGroup parent, int viewType) {
			TextView textView = new TextView(parent.getContext());
			textView.setBackgroundDrawable(new ColorDrawable(0xff000000));
			textView.setTextColor(0xffffffff);
			textView.setLayoutParams(new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT, 200));
			return new TextViewHolder(textView);
		}

		@Override
		protected void bindData(RecyclerView.ViewHolder viewHolder, int dataPosition) {
			bindTextHolder((TextViewHolder) viewHolder, dataPosition);
		}
		
		protected void bindTextHolder(TextViewHolder holder, int dataPosition) {
			holder.textView.setText((CharSequence) getItem(dataPosition));
		}

		class TextViewHolder extends RecyclerView.ViewHolder {
			TextView textView;
			public TextViewHolder(View view) {
				super(view);
				textView = (TextView) view;
			}
		}

	}
}
