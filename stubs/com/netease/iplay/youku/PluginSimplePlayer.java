// Plain stand-in for the small screen player plugin built on the Youku player SDK
// (youku.PluginSimplePlayer): a black panel over the player view with a close button, shown in full
// screen; it plays nothing.
package com.netease.iplay.youku;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class PluginSimplePlayer extends FrameLayout {

    private final ImageView closeBtn;

    public PluginSimplePlayer(YoukuBasePlayerManager manager, IMediaPlayerDelegate delegate) {
        super(manager.getActivity());
        setBackgroundColor(Color.BLACK);
        closeBtn = new ImageView(getContext());
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeBtn.setVisibility(delegate.isFullScreen ? View.VISIBLE : View.GONE);
        addView(closeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public View getCloseBtn() {
        return closeBtn;
    }
}
