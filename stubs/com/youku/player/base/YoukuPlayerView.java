// Plain stand-in for the Youku player SDK's YoukuPlayerView (com.youku.player.base): the view that
// hosts the player's plugins; initialize(manager) sets the player up at once. It takes the small or
// full screen size as the manager switches.
package com.youku.player.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YoukuPlayerView extends FrameLayout {

    private ViewGroup.LayoutParams smallScreenLayoutParams;
    private ViewGroup.LayoutParams fullScreenLayoutParams;

    public YoukuPlayerView(Context context) {
        this(context, null);
    }

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmallScreenLayoutParams(ViewGroup.LayoutParams params) {
        smallScreenLayoutParams = params;
    }

    public void setFullScreenLayoutParams(ViewGroup.LayoutParams params) {
        fullScreenLayoutParams = params;
    }

    public void initialize(YoukuBasePlayerManager manager) {
        manager.attach(this);
    }

    void setFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams size = fullScreen ? fullScreenLayoutParams : smallScreenLayoutParams;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (size != null && params != null) {
            params.width = size.width;
            params.height = size.height;
            setLayoutParams(params);
        }
    }
}
