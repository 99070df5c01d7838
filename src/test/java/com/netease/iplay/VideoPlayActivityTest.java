/*
 * Checks VideoPlayActivity through Robolectric's ShadowVideoView, calling by hand the prepared,
 * completion and error listeners the screen sets, because no real media player runs.
 */
package com.netease.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /** Opened as an article's video link opens it. */
    private static VideoPlayActivity open(String url) {
        // The address is passed in the VIDEO_URL extra, and setup runs the screen up to resumed.
        return Robolectric.buildActivity(VideoPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("VIDEO_URL", url)).setup().get();
    }

    @Test
    public void theVideoPlaysWhenReadyPausesForAnAlarmAndTheScreenClosesAtTheEnd() {
        VideoPlayActivity player = open("http:///v.example/v.mp4");
        VideoView view = (VideoView) player.findViewById(R.id.buffer);
        ShadowVideoView video = shadowOf(view);
        // The path was given with three slashes and is read back with two, so this checks how the
        // screen turns that address into a path.
        assertEquals("http://v.example/v.mp4", video.getVideoPath());
        // as the platform's VideoView does once its player is open
        ((MediaController) ReflectionHelpers.getField(view, "mMediaController")).setMediaPlayer(view);
        // Being prepared must start the video and hide the progress bar. The player argument is
        // null because the listener is not expected to need it.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());

        player.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        // The broadcast reaches the screen's receiver only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // The end of the video must close the screen.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMissingAddressOrAPlayerErrorClosesTheScreen() {
        // An empty address closes the screen during setup itself.
        assertTrue(open("").isFinishing());
        VideoPlayActivity player = open("http://v.example/bad.mp4");
        // The error listener must report the error as handled by returning true, and then close
        // the screen.
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.buffer)).getOnErrorListener().onError(null, 1, 0));
        assertTrue(player.isFinishing());
    }
}
