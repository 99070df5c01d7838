// Plain stand-in for the Youku player SDK's IMediaPlayerDelegate (com.youku.player.ui.interf): the
// player's state and its pause / start controls; it plays nothing and shows no ads.
package com.youku.player.ui.interf;

public class IMediaPlayerDelegate {

    public boolean isFullScreen;
    public boolean isADShowing;
    public boolean isPause = true;

    public void pause() {
        isPause = true;
    }

    public void start() {
        isPause = false;
    }
}
