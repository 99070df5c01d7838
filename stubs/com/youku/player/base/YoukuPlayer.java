// Plain stand-in for the Youku player SDK's YoukuPlayer (com.youku.player.base): playVideo(vid)
// puts the player in its playing state; nothing is played.
package com.youku.player.base;

import com.youku.player.ui.interf.IMediaPlayerDelegate;

public class YoukuPlayer {

    private final IMediaPlayerDelegate delegate;

    YoukuPlayer(IMediaPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public void playVideo(String vid) {
        delegate.start();
    }
}
