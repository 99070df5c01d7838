// Plain stand-in for the Youku player SDK's ApiManager (com.youku.player): changing the quality of
// a video that is not played does nothing.
package com.youku.player;

import com.youku.player.base.YoukuBasePlayerManager;

public class ApiManager {

    private static final ApiManager instance = new ApiManager();

    public static ApiManager getInstance() {
        return instance;
    }

    public void changeVideoQuality(VideoQuality quality, YoukuBasePlayerManager manager) {
    }
}
