// Plain stand-in for the Youku player SDK's YoukuBasePlayerManager (com.youku.player.base): set up
// by its YoukuPlayerView, it adds the small screen plugin to it and switches between small and full
// screen on rotation and back; it plays nothing.
package com.youku.player.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public abstract class YoukuBasePlayerManager {

    private final Activity activity;
    private final IMediaPlayerDelegate delegate = new IMediaPlayerDelegate();
    private YoukuPlayerView playerView;
    private View pluginSmallScreenPlay;
    private boolean callSuperKeyDown = true;

    public YoukuBasePlayerManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void setPadHorizontalLayout();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onFullscreenListener();

    public abstract void onSmallscreenListener();

    void attach(YoukuPlayerView playerView) {
        this.playerView = playerView;
        onInitializationSuccess(new YoukuPlayer(delegate));
    }

    public Activity getActivity() {
        return activity;
    }

    public IMediaPlayerDelegate getMediaPlayerDelegate() {
        return delegate;
    }

    public void setmPluginSmallScreenPlay(View plugin) {
        pluginSmallScreenPlay = plugin;
    }

    public void addPlugins() {
        if (pluginSmallScreenPlay != null && pluginSmallScreenPlay.getParent() == null) {
            playerView.addView(pluginSmallScreenPlay);
        }
    }

    private void setFullScreen(boolean fullScreen) {
        delegate.isFullScreen = fullScreen;
        if (playerView != null) {
            playerView.setFullScreen(fullScreen);
        }
        if (fullScreen) {
            onFullscreenListener();
        } else {
            onSmallscreenListener();
        }
    }

    public void onBackPressed() {
        if (delegate.isFullScreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullScreen(false);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = keyCode == KeyEvent.KEYCODE_BACK && delegate.isFullScreen;
        if (handled) {
            onBackPressed();
        }
        callSuperKeyDown = !handled;
        return handled;
    }

    public boolean shouldCallSuperKeyDown() {
        return callSuperKeyDown;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }
}
