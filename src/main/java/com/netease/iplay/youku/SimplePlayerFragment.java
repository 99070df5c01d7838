/*
 * Embeds a Youku video player in a fragment that removes itself from its activity when closed. On
 * attach it builds a player manager. That manager's initialization callback sets up the
 * simple-player plugin, hooks up the plugin's close button, stores the player and starts playback
 * of the stored video id. The fragment's lifecycle callbacks are forwarded to the manager. Two
 * close buttons take turns: the layout's button is shown in small screen and the plugin's in full
 * screen. Pause and resume remember whether the video was already paused, so coming back restarts
 * only video that was playing.
 */
package com.netease.iplay.youku;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseFragment;
import com.youku.player.ApiManager;
import com.youku.player.VideoQuality;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class SimplePlayerFragment extends BaseFragment {

    private YoukuPlayerView mPlayerView;
    private String mId;
    private IMediaPlayerDelegate mDelegate;
    private YoukuBasePlayerManager mPlayerManager;
    private YoukuPlayer mPlayer;
    private PluginSimplePlayer mPluginSimplePlayer;
    private View mLocalCloseBtn;
    private View mCloseBtn;
    /**
     * Set in onStop and cleared by the next onResume, so a resume that follows a stop skips the
     * restart logic in onResume.
     */
    private boolean onStopCalled = false;
    /**
     * Records whether playback was already paused when onPause ran, so onResume leaves video the
     * user had paused still paused.
     */
    private boolean isPauseOnPause = false;
    private View.OnClickListener mCloseClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFullScreen()) {
                // In full screen, a synthetic back key-down is passed through onKeyDown to the
                // manager before the fragment is removed.
                SimplePlayerFragment.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                close();
            } else {
                close();
            }
        }
    };
    /**
     * Set only in onInitializationSuccess. Until then mPlayer is null, so callers should check
     * this before calling playVideo.
     */
    private boolean isPlayerManagerInitalSuccessed = false;

    public boolean isPlayerManagerInitalSuccessed() {
        return isPlayerManagerInitalSuccessed;
    }

    public static SimplePlayerFragment getInstance(String vid) {
        SimplePlayerFragment fragment = new SimplePlayerFragment();
        fragment.setVid(vid);
        return fragment;
    }

    public void setVid(String vid) {
        // A null or empty id is ignored, and mId keeps its previous value.
        if (vid != mId) {
            if (!TextUtils.isEmpty(vid)) {
                mId = vid;
            }
        }
    }

    public void playVideo() {
        goPlay();
    }

    /**
     * Returns true when a manager exists: in full screen the back press goes to the manager,
     * otherwise the fragment closes itself. Returning false lets the host handle back.
     */
    public boolean onBackPressed() {
        if (null != mPlayerManager) {
            if (isFullScreen()) {
                mPlayerManager.onBackPressed();
            } else {
                close();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs the manager from onAttach. Returns false whenever the manager says the host's own key
     * handling should run, even if the manager handled the key; otherwise it returns the manager's
     * result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDownSuccess = mPlayerManager.onKeyDown(keyCode, event);
        if (mPlayerManager.shouldCallSuperKeyDown()) {
            return false;
        } else {
            return isKeyDownSuccess;
        }
    }

    public boolean isFullScreen() {
        return mDelegate != null ? mDelegate.isFullScreen : false;
    }

    public void close() {
        // Skipped once the activity is finishing. The cast assumes the host is an
        // AppCompatActivity.
        if (!isActivityFinished()) {
            ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here, before onCreateView, because onCreateView initializes the player view with
        // this manager.
        mPlayerManager = new YoukuBasePlayerManager(activity) {
            @Override
            public void setPadHorizontalLayout() {
                // intentionally left empty
            }

            @Override
            public void onInitializationSuccess(YoukuPlayer player) {
                // The plugin's close button gets the same listener as the layout's, so both
                // buttons close the fragment the same way.
                mPluginSimplePlayer = new PluginSimplePlayer(this, getMediaPlayerDelegate());
                mCloseBtn = mPluginSimplePlayer.getCloseBtn();
                if (mCloseBtn != null) {
                    mCloseBtn.setOnClickListener(mCloseClickedListener);
                }
                setmPluginSmallScreenPlay(mPluginSimplePlayer);
                addPlugins();
                mPlayer = player;
                isPlayerManagerInitalSuccessed = true;
                // Playback starts as soon as initialization succeeds, using whatever id setVid
                // stored.
                goPlay();
            }


            @Override
            public void onFullscreenListener() {
                // Only one close button is visible at a time: the plugin's in full screen and the
                // layout's in small screen.
                mCloseBtn.setVisibility(View.VISIBLE);
                mLocalCloseBtn.setVisibility(View.GONE);
            }

            @Override
            public void onSmallscreenListener() {
                mCloseBtn.setVisibility(View.GONE);
                mLocalCloseBtn.setVisibility(View.VISIBLE);
            }


        };
        mPlayerManager.onCreate();
        mDelegate = mPlayerManager.getMediaPlayerDelegate();
    }

    public boolean isAdShowing() {
        return mDelegate != null ? mDelegate.isADShowing : false;
    }

    public boolean isPausing() {
        return mDelegate != null ? mDelegate.isPause : false;
    }

    /**
     * Returns the screen x of the player view's left edge and the y of its bottom edge, or null
     * when the view is gone or not visible. For example, a view at (0, 200) with height 400 yields
     * {0, 600}.
     */
    public int[] getPlayerViewLocation() {
        if (mPlayerView != null && mPlayerView.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mPlayerView.getLocationOnScreen(location);
            location[1] += mPlayerView.getHeight();
            return location;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_player, container, false);
        mLocalCloseBtn = root.findViewById(R.id.closeBtn);
        mLocalCloseBtn.setOnClickListener(mCloseClickedListener);
        mPlayerView = (YoukuPlayerView) root.findViewById(R.id.playerView);
        // In small screen the player keeps full width and takes its height from its content; in
        // full screen it fills the parent in both directions.
        mPlayerView.setSmallScreenLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mPlayerView.setFullScreenLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPlayerView.initialize(mPlayerManager);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view reference is dropped here; the manager lives on until onDestroy.
        mPlayerView = null;
    }

    private void goPlay() {
        mPlayer.playVideo(mId);
    }

    private void change(VideoQuality quality) {
        // Any exception while switching quality is caught and ignored.
        try {
            ApiManager.getInstance().changeVideoQuality(quality, mPlayerManager);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayerManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mPlayerManager.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager gets both start and resume here, and the matching pause and stop in onStop.
        // Its active span therefore follows the fragment's started period.
        mPlayerManager.onStart();
        mPlayerManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is paused while an ad is showing. Otherwise the earlier pause state is saved
        // before pausing, so onResume can restore it.
        if (!isAdShowing() && null != mDelegate) {
            if (mDelegate.isPause) {
                isPauseOnPause = true;
            } else {
                isPauseOnPause = false;
            }
            mDelegate.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAdShowing()) {
            // After a stop, this start is skipped and only the flag is cleared. After a plain
            // pause, playback restarts unless the video was already paused before onPause.
            if (!onStopCalled) {
                if (null != mDelegate && !isPauseOnPause) {
                    mDelegate.start();
                }
            } else {
                onStopCalled = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mPlayerManager.onPause();
        mPlayerManager.onStop();
        onStopCalled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayerManager.onDestroy();
        // Both references are cleared after the manager's own teardown; a later onAttach builds a
        // fresh manager.
        mPlayer = null;
        mPlayerManager = null;
    }

}
