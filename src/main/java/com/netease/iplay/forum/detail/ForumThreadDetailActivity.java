/*
 * Hosts one forum thread: a detail fragment with the content, an action bar fragment, a right-hand
 * page drawer and, when needed, a small video player fragment. The thread, forum fid, post id and
 * source flag come from the launching intent, or from the saved state after recreation. A missing
 * thread finishes the activity at once. The action bar's share, reply and page-drawer callbacks
 * land here, and page picks over EventBus close the drawer. The player is paused, resumed, given
 * first claim on keys and back, and removed as the drawer and page loads change.
 */
package com.netease.iplay.forum.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.IntWithFlag;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.ThreadEntity;
import com.netease.iplay.forum.publish.ReplyPostActivity_;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.youku.SimplePlayerFragment;

import de.greenrobot.event.EventBus;

public class ForumThreadDetailActivity extends BaseActivity implements
		ForumThreadDetailActionFragment.ActionListener, ForumThreadDetailFragment.OnVideoPlayListener {

	private ForumThreadEntity forumThread;
	private ForumThreadDetailFragment_ detailFragment;
	private ForumThreadDetailActionFragment actionFragment;
	private ForumThreadDetailRightFragment rightFragment;

	private SimplePlayerFragment playerFragment;
	
	private String fid;

	private DrawerLayout drawerLayout;
	private ThreadEntity threadEntity;
	private String threadPid;
	private boolean fromSource;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys differ from the intent extras; onCreate reads them instead whenever a saved
		// bundle exists.
		outState.putSerializable("ENTITY", forumThread);
		outState.putString("FID", fid);
		outState.putString("thread_pid", threadPid);
		outState.putBoolean("src", fromSource);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_thread_detail);
		if (savedInstanceState != null) {
			forumThread = (ForumThreadEntity) savedInstanceState.getSerializable("ENTITY");
			fid = savedInstanceState.getString("FID");
			threadPid = savedInstanceState.getString("thread_pid");
			fromSource = savedInstanceState.getBoolean("src");
		} else {
			forumThread = (ForumThreadEntity) getIntent().getSerializableExtra("thread");
			fid = getIntent().getStringExtra("forum_fid");
			threadPid = getIntent().getStringExtra("thread_pid");
			// Defaults to true when the launcher leaves the extra out.
			fromSource = getIntent().getBooleanExtra("src", true);
		}
		// Without a thread nothing else is set up, including the drawer listener and EventBus
		// registration.
		if (forumThread == null) {
			finish();
		} else {
			if (savedInstanceState == null) {
				detailFragment = ForumThreadDetailFragment.getInstnace(forumThread, fromSource, fid, threadPid);
				actionFragment = ForumThreadDetailActionFragment.newInstance(forumThread);
				rightFragment = ForumThreadDetailRightFragment.newInstance();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.detailContainer, detailFragment, "DETAILFRAGMENT")
						.replace(R.id.actionContainer, actionFragment, "ACTIONFRAGMENT")
						.replace(R.id.rightDrawerContainer, rightFragment, "RIGHTFRAGMENT").commit();
			} else {
				// The fragment manager restores fragments itself, so they are found by their
				// transaction tags rather than created again; playerFragment is only found if
				// playVideo had added it.
				detailFragment = (ForumThreadDetailFragment_) getSupportFragmentManager().findFragmentByTag(
						"DETAILFRAGMENT");
				rightFragment = (ForumThreadDetailRightFragment) getSupportFragmentManager().findFragmentByTag(
						"RIGHTFRAGMENT");
				actionFragment = (ForumThreadDetailActionFragment) getSupportFragmentManager().findFragmentByTag(
						"ACTIONFRAGMENT");
				playerFragment = (SimplePlayerFragment) getSupportFragmentManager().findFragmentByTag("PLAYERFRAGMENT");
			}
			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int state) {
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					// Calls the player's lifecycle methods directly so the video pauses while the
					// drawer is open and resumes once it closes.
					if (playerFragment != null && playerFragment.isAdded()) {
						playerFragment.onPause();
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					if (playerFragment != null && playerFragment.isAdded()) {
						playerFragment.onResume();
					}
				}
			});
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A full-screen player gets the key first, and the default handling runs only when the
		// player does not consume it.
		if (playerFragment != null && playerFragment.isAdded() && playerFragment.isFullScreen()) {
			if (playerFragment.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isTouchAbovePlayer(float x, float y) {
		// 只要y方向没有过边界就ok，不考虑x轴
		if (playerFragment != null && playerFragment.isAdded()) {
			// Index 1 of the location is compared with y: with it at 300, a touch at y 250 returns
			// true and one at 350 false. With no added player the result is false.
			int[] playerLocation = playerFragment.getPlayerViewLocation();
			if (playerLocation != null && y <= playerLocation[1]) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void togglePageDrawer() {
		// Hides the detail popup first, as share and openReply also do.
		hideDetailPopWindow();
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, then lets an added player handle it, and only
		// otherwise leaves the activity.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (playerFragment == null || !playerFragment.isAdded() || !playerFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Fired when a page is picked in the drawer; closing is posted to the drawer's thread because
	 * plain onEvent runs on the poster's thread.
	 */
	public void onEvent(IntWithFlag page) {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.post(new Runnable() {
				@Override
				public void run() {
					drawerLayout.closeDrawer(Gravity.RIGHT);
				}
			});
		}
	}
	@Override
	public void openReply() {
		hideDetailPopWindow();
		// Stops here when checkLogin returns false, and the reply screen is not opened.
		if (!NetworkUtils.checkLogin(this)) {
			return;
		}
		Intent intent = new Intent(this, ReplyPostActivity_.class);
		intent.putExtra("thread", forumThread);
		intent.putExtra("forum_fid", fid);
		startActivity(intent);
	}

	@Override
	public void share() {
		hideDetailPopWindow();
		// Shares the detail fragment's entity, not the one stored through setThreadEntity2.
		DialogHelper.shareThread(this, detailFragment.getThreadEntity());
	}

	public void hideDetailPopWindow(){
		if (detailFragment != null){
			detailFragment.hidePopWindow();
		}
	}
	
	/**
	 * Read by the action fragment's merge before a favorite change; it is null until
	 * setThreadEntity2 is called.
	 */
	public ThreadEntity getThreadEntity2() {
		return threadEntity;
	}

	public void setThreadEntity2(ThreadEntity threadEntity) {
		this.threadEntity = threadEntity;
	}
	
	public void setFid(String fid) {
		this.fid = fid;
	}

	@Override
	public void playVideo(String vid) {
		// One player is reused across videos and only its vid changes; it is added under
		// PLAYERFRAGMENT once, so onCreate can find it after recreation.
		if (playerFragment == null) {
			playerFragment = SimplePlayerFragment.getInstance(vid);
		}
		playerFragment.setVid(vid);
		if (!playerFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.smallPlayerContainer, playerFragment, "PLAYERFRAGMENT").commit();
		}
		playerFragment.playVideo();
	}

	@Override
	public void onPageLoadStart() {
		// A new page load removes the player and drops the reference, so the next playVideo builds
		// a fresh one.
		if (playerFragment != null && playerFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
			playerFragment = null;
		}
	}
}
