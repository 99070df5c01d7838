/*
 * Runs the thread screen's action bar: a favorite star, an author filter, share, reply and a page
 * indicator. Share, reply and page taps go to the host through ActionListener. That listener is
 * captured in onAttach only when the activity implements it, so those taps do nothing otherwise.
 * Page numbers arrive over EventBus: an IntPair sets the total and an IntWithFlag sets the current
 * page, and either one redraws the indicator. The star reads and writes FavoriteStore by the
 * thread's tid, after first merging newer fields from the activity's ThreadEntity.
 */
package com.netease.iplay.forum.detail;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.constants.IntPair;
import com.netease.iplay.constants.IntWithFlag;
import com.netease.iplay.entity.bbs.FavThreadEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.ThreadEntity;
import com.netease.iplay.store.FavoriteStore;

import de.greenrobot.event.EventBus;

public class ForumThreadDetailActionFragment extends BaseRetainFragment {

	/**
	 * Read back from the arguments in onInitView; the star and filter handlers dereference it, so
	 * the fragment must come from newInstance.
	 */
	private ForumThreadEntity thread;
	/**
	 * Both counters are 1-based, and updatePageText formats them into R.string.current_page.
	 */
	private int totalPages = 1;
	private int currentPage = 1;

	private ImageView shareButton;
	private TextView pageText;
	private View replyButton;
	private TextView filterButton;
	private ImageView starButton;
	private ProgressBar progressBar;

	/**
	 * Flips on each accepted filter tap and only drives the button colour; the refresh itself is
	 * requested by the posted event string.
	 */
	private boolean filterEnabled = false;

	/**
	 * Cached by updateStarState and read on the next star tap to choose between add and remove.
	 */
	private boolean isFavorite = false;
	private ThreadEntity threadEntity;

	private String threadType;
	private String forumFid;

	private ActionListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ActionListener) {
			listener = (ActionListener) activity;
		}
	}

	/**
	 * Only the thread goes into the arguments, so thread_type and forum_fid read in onInitView
	 * stay null for fragments made here.
	 */
	public static ForumThreadDetailActionFragment newInstance(ForumThreadEntity thread) {
		ForumThreadDetailActionFragment fragment = new ForumThreadDetailActionFragment();
		Bundle args = new Bundle();
		args.putSerializable("thread", thread);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null){
			thread = (ForumThreadEntity) bundle.getSerializable("thread");
			threadType = bundle.getString("thread_type");
			forumFid = bundle.getString("forum_fid");
		}
		View v = inflater.inflate(R.layout.fragment_forum_thread_detail_action, container, false);
		starButton = (ImageView)v.findViewById(R.id.starBtn);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
		starButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Copies newer fields onto thread before thread2FavThread converts it, so the
				// stored favorite carries the activity's latest subject, author and replies.
				mergeThreadInfo();
				if(null != getActivity() && getActivity() instanceof ForumThreadDetailActivity){
					((ForumThreadDetailActivity)getActivity()).hideDetailPopWindow();
				}
				
				// The spinner replaces the star until the delayed runnable restores it;
				// updateStarState then re-reads the store, so the icon and isFavorite follow what
				// was saved.
				progressBar.setVisibility(View.VISIBLE);
				starButton.setVisibility(View.GONE);
				if(isFavorite){
					FavoriteStore.removeThreadFavorite(getActivity(),FavThreadEntity.thread2FavThread(thread));
					postRunnableDelay(new Runnable() {
						@Override
						public void run() {
							// The delayed runnable can fire after the fragment is destroyed, so
							// the toast and view updates are skipped in that case.
							if(!isDestroyed()){
								toast("取消收藏成功");
								progressBar.setVisibility(View.GONE);
								starButton.setVisibility(View.VISIBLE);
								updateStarState();
							}
						}
					}, 1000);
				} else {
					FavoriteStore.addThreadFavorite(getActivity(),FavThreadEntity.thread2FavThread(thread));
					postRunnableDelay(new Runnable() {
						@Override
						public void run() {
							if(!isDestroyed()){
								toast("收藏成功");
								progressBar.setVisibility(View.GONE);
								starButton.setVisibility(View.VISIBLE);
								updateStarState();
							}
						}
					}, 1000);
				}
			}
		});
		filterButton = (TextView)v.findViewById(R.id.filterBtn);
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An author id of "0" stops the filter with a toast; any other id posts the
				// refresh event and switches the colour between red (on) and black (off).
				if (thread.getAuthorid().equals("0") ){
					toast(getActivity().getString(R.string.louzhutoast));
				} else {
					EventBus.getDefault().post("EVENT_REFRESH_BBS_THREAD_AUTHOR");
					filterEnabled = !filterEnabled;
					if(filterEnabled){
						filterButton.setTextColor(getResources().getColor(R.color.main_color_red));
					} else {
						filterButton.setTextColor(getResources().getColor(R.color.main_color_black));
					}
				}
			}
		});
		replyButton = v.findViewById(R.id.editBtn);
		pageText = (TextView)v.findViewById(R.id.current);

		shareButton = (ImageView)v.findViewById(R.id.shareBtn);

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.share();
				}
			}
		});

		replyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					Analytics.getInstance().trackEvent("BbsNewsReply");
					listener.openReply();
				}
			}
		});

		pageText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.togglePageDrawer();
				}
			}
		});
		// Sets the icon before any tap, so isFavorite is already correct for the first click.
		updateStarState();

		EventBus.getDefault().register(this);
		return v;
	}

	// 是否收藏过的状态
	private void updateStarState() {
		if(FavoriteStore.hasThreadFavorite(getActivity(), thread.getTid())){
			isFavorite = true;
			starButton.setImageResource(R.drawable.star2_pgnews);
		} else {
			isFavorite = false;
			starButton.setImageResource(R.drawable.star1_pgnews);
		}
	}

	/**
	 * Public so the host can redraw it; it needs pageText, so it only works after onInitView.
	 */
	public void updatePageText() {
		pageText.setText(Html.fromHtml(getString(R.string.current_page, currentPage, totalPages)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(IntPair page) {
		// Events can arrive while the host is finishing, and the update is dropped then.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Only first is used: first = 5 sets totalPages to 5 and keeps the current currentPage.
		totalPages = page.first;
		updatePageText();
	}

	public void onEvent(IntWithFlag page) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// value is the 1-based page chosen in the drawer, e.g. 3 for the third grid cell.
		currentPage = page.value;
		// Plain onEvent runs on the posting thread in EventBus, so the redraw is posted to
		// pageText's UI thread.
		pageText.post(new Runnable() {
			@Override
			public void run() {
				updatePageText();
			}
		});
	}

	/**
	 * threadEntity is null until the activity's setThreadEntity2 is called, and in that case
	 * thread is left unchanged.
	 */
	private void mergeThreadInfo(){
		threadEntity = ((ForumThreadDetailActivity)getActivity()).getThreadEntity2();
		if (threadEntity != null){
			thread.setSubject(threadEntity.getSubject());
			thread.setAuthor(threadEntity.getAuthor());
			thread.setReplies(threadEntity.getReplies());
		}
	}
	
	/**
	 * Implemented by the host activity. togglePageDrawer is used to toggle the page drawer.
	 */
	public interface ActionListener{
		public void share();
		void openReply();
		void togglePageDrawer();
	}
}
