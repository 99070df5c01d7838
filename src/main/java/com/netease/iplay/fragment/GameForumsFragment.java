/*
 * Shows one favourite forum's description, today's post count and a grid of its sub-forums, all
 * taken from the serializable "forum" argument. setupGrid binds the forum and installs the grid
 * adapter. A grid tap opens the sub-forum's mobile URL in the forum web-view activity.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.iplay.ForumWebviewActivity_;
import com.netease.iplay.adapter.ForumsGridAdapter;
import com.netease.iplay.base.BaseFragment;
import com.netease.iplay.entity.FavoriteForumEntity;
import com.netease.iplay.entity.ForumsHallChildEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;

import java.util.List;

public class GameForumsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	GridView gridView;

	TextView descriptionView;

	TextView todayPostsView;

	private ForumsGridAdapter adapter;

	protected void setupGrid() {
		FavoriteForumEntity forum = (FavoriteForumEntity) getArguments().getSerializable("forum");
		// bindForum fills adapter, which is assigned only on the next line; the subclass override
		// posts bindForum to the main handler, so the binding runs after this method returns and
		// the adapter exists.
		bindForum(forum);
		adapter = new ForumsGridAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	protected void bindForum(FavoriteForumEntity forum) {
		if (forum != null) {
			descriptionView.setText(forum.getDescription());
			String posttoday = forum.getTodayposts();
			// A null or empty count shows as 0.
			if (TextUtils.isEmpty(posttoday)) {
				posttoday = "0";
			}
			todayPostsView.setText("今日" + posttoday + "更新");
			List<ForumsHallChildEntity> sub_data = forum.getSub_data();
			AdapterUtil.addItems(adapter, sub_data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ForumsHallChildEntity forum = (ForumsHallChildEntity) parent.getItemAtPosition(position);
		// fid holds the sub-forum's mobile URL, which is passed as the WEBVIEW_URL extra.
		String fid = forum.getMobile_url();
		startActivity(new Intent(getActivity(), ForumWebviewActivity_.class).putExtra("WEBVIEW_URL", fid));
	}

}
