/*
 * Shows one forum as a paged list of threads, topped by a header with the forum's name and post
 * counts, a collapsible list of pinned threads, and a floating bar with back and collect controls.
 * CompositeRecyclerView drives paging through loadListener. Each page comes from the forum-list
 * API, and fetchData stores the response's forum, sub-forums, thread types and variables here and
 * splits the threads into pinned and normal. After the first page, updateHeader fills the header
 * from that state. The activity reads getSubForums and getVariables and calls switchForum, after
 * which later loads use the new fid.
 */
package com.netease.iplay.forum.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.ThreadTypeEntity;
import com.netease.iplay.entity.bbs.VariablesEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.buttons.CollectButton;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ForumDetailFragment extends BaseRetainFragment{
	
	private static final String TAG = ForumDetailFragment.class.getSimpleName();

	private String forumFid;	//论坛ID，由父类传入
	/**
	 * Variables from the last parsed response; null until a page has been parsed.
	 */
	private VariablesEntity variables;
	private ForumEntity forum; //论坛名称，帖子总数，今日帖子数
	/**
	 * Set from the first parsed response only, with the forum itself inserted at index 0; later
	 * pages and switchForum leave it unchanged.
	 */
	private List<ForumEntity> subForums;
	private ThreadTypeEntity threadTypes;	//子论坛类型

	/**
	 * Threads whose displayorder is not "0", gathered across pages and cleared when page 0 is
	 * parsed; shown by topListView and indexed by its item positions.
	 */
	private List<ForumThreadEntity> threads= new ArrayList<>();  //置顶帖子
	private PostListAdapter adapter;

	private CompositeRecyclerView recyclerView;
	private View backButton;
	private ImageView headerImage;
	private View headerView;
	private CollectButton headerCollectButton;
	private TextView titleView;
	private TextView totalNumView;
	private TextView todayNumView;

	private View topListHeader;
	private View unfoldButton;
	private View topIcon;
	private TopListView topListView;

    private View floatView;
	private View floatBackButton;
	private TextView floatForumName;
	private CollectButton floatCollectButton;

	/**
	 * Marks the tapped pinned thread read, greys its title at once and opens it; position indexes
	 * threads, the same list handed to topListView.
	 */
	private TopListView.OnTopItemListener topItemListener = new TopListView.OnTopItemListener() {
		@Override
		public void onItemClick(View view, int position, TextView textView) {
			Analytics.getInstance().trackEvent("BbsTopNews");
			textView.setTextColor(getResources().getColor(R.color.readed));
			ThreadReadCache.markRead(threads.get(position));
			Intent intent = new Intent(getActivity(), ForumThreadDetailActivity.class);
			intent.putExtra("src", false);
			intent.putExtra("forum_fid", forumFid);
			intent.putExtra("thread", (Serializable) threads.get(position));
			startActivity(intent);
		}
	};

	public List<ForumEntity> getSubForums() {
		return subForums;
	}

	public VariablesEntity getVariables() {
		return variables;
	}

	/**
	 * Shared by the header and floating collect buttons so both show one state. onCollectRequest
	 * applies the change to BbsColumnCache, guarding against adding or removing twice, and always
	 * returns true; onCollectResult then sets both buttons to the result and posts the
	 * attention-change event.
	 */
	CollectButton.OnCollectListener collectListener = new CollectButton.OnCollectListener() {
		@Override
		public boolean onCollectRequest(boolean isCollect) {
			if(isCollect) {
				if(!BbsColumnCache.containsFid(forumFid)) {
					BbsColumnCache.addColumn(ForumEntity.copy2Bbs(forum));
				}
			}else {
				if(BbsColumnCache.containsFid(forumFid)) {
					BbsColumnCache.removeFid(forumFid);
				}
			}
			return true;
		}

		@Override
		public void onCollectResult(boolean isCollect) {
			if(isCollect) {
				headerCollectButton.setCollectState(true, false);
				floatCollectButton.setCollectState(true, false);
			}else {
				headerCollectButton.setCollectState(false, false);
				floatCollectButton.setCollectState(false, false);
			}
			//通知更新关注板块列表
			EventBus.getDefault().post("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE");
		}
	};

	/**
	 * currentPage keeps the page from the last load call, so fetchData and onPageEnd can tell when
	 * page 0 is being handled.
	 */
	private CompositeRecyclerView.LoadListener<ForumThreadEntity> loadListener = new CompositeRecyclerView.DefaultLoadListener<ForumThreadEntity>() {

		private int currentPage;
		@Override
		public List<ForumThreadEntity> loadLocal(int currentPage, int size, int total) throws IplayException {
			this.currentPage = currentPage;
			return fetchData( API.executeBbsCall(ApiClient.getApiService().getForumList("only-if-cached, max-stale=1209600", size, forumFid, currentPage+1)));
		}

		@Override
		public List<ForumThreadEntity> loadRemote(int currentPage, int size, int total) throws IplayException {
			this.currentPage = currentPage;
			return fetchData(API.executeBbsCall(ApiClient.getApiService().getForumList("no-cache", size, forumFid, currentPage+1)));
		}

		@Override
		public Boolean hasMoreAfterLoad(int total, List<ForumThreadEntity> data) {
			if (data.size() + ForumDetailFragment.this.threads.size() >= total) {
				return true;
			}
			return null;
		}

		@Override
		public void onPageStart() {
			// Hands the adapter the thread types from the last parsed response.
			adapter.setTypeInfo(threadTypes);
		}

		@Override
		public void onPageEnd(boolean hasCache) {
			// The header is refreshed only after the first page, and only when it loaded.
			if(currentPage == 0 && hasCache) {
				updateHeader();
			}
		}

		// Returns null when the response, its variables, its thread list or its forum is missing,
		// and leaves fragment state as it was. Otherwise it refreshes forum, threadTypes and
		// variables, and returns only threads whose displayorder is "0". Every other thread is
		// appended to the pinned list, which is emptied first on page 0 so a refresh does not
		// duplicate it.
		private List<ForumThreadEntity> fetchData(BbsResponseEntity responseEntity) {
			List<ForumThreadEntity> data = null;

			if(responseEntity == null) {
				return data;
			}

			VariablesEntity entity = responseEntity.getVariables();
			if(entity == null || entity.getForum_threadlist() == null || entity.getForum() == null) {
				return data;
			}

			ForumDetailFragment.this.forum = entity.getForum();
			// Sub-forums are captured once, and the forum placed at index 0 appears in the dialog
			// alongside its children.
			if(ForumDetailFragment.this.subForums == null) {
				ForumDetailFragment.this.subForums = entity.getSublist();
				ForumDetailFragment.this.subForums.add(0, ForumDetailFragment.this.forum);
			}
			ForumDetailFragment.this.threadTypes = entity.getThreadtypes();

			ForumDetailFragment.this.variables = entity;

			if(currentPage == 0) {
				ForumDetailFragment.this.threads.clear();
			}

			List<ForumThreadEntity> threads =  entity.getForum_threadlist();
			data = new ArrayList<>();
			for(ForumThreadEntity threadEntity: threads) {
				if("0".equals(threadEntity.getDisplayorder())) {
					data.add(threadEntity);
					continue;
				}
				ForumDetailFragment.this.threads.add(threadEntity);
			}
			return data;
		}

		// Reads forum and the pinned list that fetchData fills, so it must run after a page has
		// been parsed. With no pinned threads the unfold button is hidden and a top padding of
		// -1000 px shifts the header up; with one or two the header shows without unfold; with
		// three or more unfold shows too. topIcon is hidden in every case until unfold is tapped.
		public void updateHeader() {
			titleView.setText(forum.getName());
			floatForumName.setText(forum.getName());
			totalNumView.setText(getString(R.string.totalPostNum, forum.getPosts()));
			todayNumView.setText(getString(R.string.todayPostNum, forum.getTodayposts()));

			if (threads != null) {
				if(threads.size() == 0) {
					topIcon.setVisibility(View.GONE);
					topListView.setDataList(threads);
					unfoldButton.setVisibility(View.GONE);
				}else if(threads.size() <= 2){
					topIcon.setVisibility(View.GONE);
					topListView.setDataList(threads);
					topListHeader.setVisibility(View.VISIBLE);
					unfoldButton.setVisibility(View.GONE);
				} else {
					topIcon.setVisibility(View.GONE);
					topListView.setDataList(threads);
					topListHeader.setVisibility(View.VISIBLE);
					unfoldButton.setVisibility(View.VISIBLE);
				}

				if(threads.size() == 0) {
					topListHeader.setPadding(topListHeader.getPaddingLeft(), -1000,
							topListHeader.getPaddingRight(), topListHeader.getPaddingBottom());
				}else {
					topListHeader.setPadding(topListHeader.getPaddingLeft(), 0,
							topListHeader.getPaddingRight(), topListHeader.getPaddingBottom());
				}
			}
		}
	};

	/**
	 * Passes the fid as the forum_fid argument, which onCreate reads when there is no saved state.
	 */
	public static ForumDetailFragment newInstance(String fid) {
		ForumDetailFragment detailFragment = new ForumDetailFragment();
		Bundle args = new Bundle();
		args.putString("forum_fid", fid);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		outState.putString("FID", forumFid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance takes the fid from saved state; both a restored and a fresh create
		// register with EventBus.
		if(savedInstanceState != null) {
			forumFid = savedInstanceState.getString("FID");
		}else {
			Bundle bundle = getArguments();
			if(bundle != null) {
				forumFid = getArguments().getString("forum_fid");
			}
		}
		EventBus.getDefault().register(this);
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum_detail_refactor, container, false);
		recyclerView = (CompositeRecyclerView) view.findViewById(R.id.crv_forum_detail);
		recyclerView.setPageSize(15);
		recyclerView.setLoadListener(loadListener);
		recyclerView.setMultiple(1.0F);

		headerView = view.findViewById(R.id.forum_detail_header);
		backButton = headerView.findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		headerImage = (ImageView) headerView.findViewById(R.id.forumDetailHeaderImg);
		titleView = (TextView) headerView.findViewById(R.id.title);
		totalNumView = (TextView) headerView.findViewById(R.id.totalNum);
		todayNumView = (TextView) headerView.findViewById(R.id.todayNum);
		headerCollectButton = (CollectButton) headerView.findViewById(R.id.cb_head_collect);
		headerCollectButton.setCollectState(BbsColumnCache.containsFid(forumFid), false);
		headerCollectButton.setOnCollectListener(collectListener);

		// Inflated without a parent; it is attached as a list header further down.
		topListHeader = inflater.inflate(R.layout.top_list_header, null);
		unfoldButton = topListHeader.findViewById(R.id.unfoldBtn);
		topIcon = topListHeader.findViewById(R.id.topIcon);
		// Unfold reveals topIcon, hides itself and expands the pinned list; updateHeader hides
		// topIcon again on the next first-page load.
		unfoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				topIcon.setVisibility(View.VISIBLE);
				unfoldButton.setVisibility(View.GONE);
				topListView.expand();
			}
		});
		topListView = (TopListView)topListHeader.findViewById(R.id.topListView);
		topListView.setOnTopItemListener(topItemListener);

		floatView = inflater.inflate(R.layout.forum_detail_float, recyclerView, false);
		floatBackButton = floatView.findViewById(R.id.floatBackBtn);
		floatBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		floatForumName = (TextView) floatView.findViewById(R.id.forumName);
		floatCollectButton = (CollectButton) floatView.findViewById(R.id.cb_collect);
		floatCollectButton.setCollectState(BbsColumnCache.containsFid(forumFid), false);
		floatCollectButton.setOnCollectListener(collectListener);

		recyclerView.setHeaderView(topListHeader, true);
		recyclerView.setHeaderView(headerView, false);
		recyclerView.setFloatLayout(floatView);
		adapter =  new PostListAdapter(getContext());
		// Marks the thread read and starts its detail screen, then redraws the list so the row
		// reflects its read state.
		adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Analytics.getInstance().trackEvent("BbsNews");
				ForumThreadEntity entity = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), com.netease.iplay.forum.detail.ForumThreadDetailActivity.class);
				ThreadReadCache.markRead(entity);
				intent.putExtra("forum_fid", forumFid);
				intent.putExtra("src", false);
				intent.putExtra("thread", entity);
				startActivity(intent);
				adapter.notifyDataSetChanged();
			}
		});
		recyclerView.setAdapter(adapter);
		loadHeaderImage();
		recyclerView.refresh();
		return view;
	}

	private void loadHeaderImage() {
		// Fetches the banner for the current forumFid; a null result leaves the previous image,
		// and errors are only logged.
		API.enqueueCall(ApiClient.getApiService().getForumDetailHeaderImg(forumFid), new ApiCallback<HeaderImgBean>() {
			@Override
			public void onSuccess(HeaderImgBean headerImgBean) {
				if(headerImgBean != null) {
					ImageLoader.getInstance().display(headerImgBean.getBannerUrl(), headerImage);
				}
			}

			@Override
			public void onError(IplayException e) {
				AppLog.error(TAG, e.toString());
			}
		});
	}

	/**
	 * Loads no threads itself: it updates forumFid, the banner and both collect buttons, then
	 * scrolls to top. subForums keeps the list from the first response.
	 */
	public void switchForum(String fid) {
		forumFid = fid;
		loadHeaderImage();
		headerCollectButton.setCollectState(BbsColumnCache.containsFid(forumFid), false);
		floatCollectButton.setCollectState(BbsColumnCache.containsFid(forumFid), false);
		recyclerView.scrollToTop();
	}

	/**
	 * Reports the list's loading state; the activity refuses forum switches while this is true.
	 */
	public boolean isRefreshing() {
		return recyclerView.isLoading();
	}

	/**
	 * Posted by the dialog's refresh button; the list only scrolls to top here.
	 */
	public void onEvent(String event) {
		if ("EVENT_REFRESH_BBS_LIST".equals(event)) {
			recyclerView.scrollToTop();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super, matching the registration in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
