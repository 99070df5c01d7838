package com.netease.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.news.NewsDetailActivity_;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StandIn server;

    @Before
    public void startServer() throws Exception {
        server = new StandIn();
    }

    /** Answers the splash request with answer, and every picture with a 3x2 PNG. */
    private void splash(String answer, int code) throws Exception {
        // answer returns the stored response object, so setting the code here changes what the
        // server sends for every matching request.
        server.answer("/initLogo/android_normal", answer).setResponseCode(code);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A width of 3 is an unusual size, so when it is seen later it can only have come from
        // this download.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // answer only takes text, so the empty body is replaced by the PNG bytes. Any logged line
        // that holds this host gets the picture, whatever its path.
        server.answer("images.example", "").setBody(new Buffer().write(png.toByteArray()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Opens the screen the intent resolves to, as the launcher or a browser link does. */
    private StartActivity_ open(Intent intent) {
        // The test fails here if the intent filter stops routing the link or launcher intent to
        // this screen, instead of building an activity the system would never open.
        assertEquals(StartActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(StartActivity_.class, intent).setup().get();
    }

    /** The screens started 2.5 s on, newest first. */
    private List<Intent> startedAfterDelay(StartActivity_ activity) {
        // 2600 ms is just past the 2.5 s the screen waits, so its delayed starts have run before
        // they are drained.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    @Test
    public void aThreadLinkOpensTheTabsThenTheThreadAndTheNewSplashShowsNextTime() throws Exception {
        // The body is a quoted JSON string naming the picture, and it uses double quotes directly.
        splash("\"http://images.example/start/new.png\"\n", 200);
        StartActivity_ start = open(new Intent(Intent.ACTION_VIEW, Uri.parse("iplay://open?type=4&tid=77")));
        File splash = new File(CachePaths.startLogoPath);
        // The download runs off the main thread, so the test waits, for at most 60 s, until the
        // file holds bytes.
        StandIn.await(() -> splash.length() > 0);
        // Traffic goes through the proxy setting, so the logged request line carries the full
        // address of the picture.
        assertNotNull(server.request("GET http://images.example/start/new.png HTTP/1.1"));

        List<Intent> started = startedAfterDelay(start);
        // The thread screen started last and the tabs first, so after a link the thread opens over
        // the tabs.
        assertEquals(ForumThreadDetailActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("77", ((ForumThreadEntity) started.get(0).getSerializableExtra("thread")).getTid());
        assertEquals(IndexTabActivity_.class.getName(), started.get(1).getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The second launch reads the splash saved by the first one, and the width 3 proves that
        // picture is the one shown.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.netease.iplay");
        ImageView shown = (ImageView) open(launcher).findViewById(R.id.ivBg);
        assertEquals(3, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachLinkTypeOpensItsScreenAndOneMissingItsIdOnlyTheTabs() throws Exception {
        // A failed splash answer leaves the splash alone.
        splash("", 500);
        // Each row holds a link query, the detail screen it should open (null when only the tabs
        // open), the extra to check, and that extra's value. The type=7 row shows an encoded url
        // arriving decoded, with its #part kept.
        String[][] links = {
                { "type=1", null, null, null },
                { "type=2&termid=T9", CardDetailActivity2_.class.getName(), "TERM_ID", "T9" },
                { "type=2", null, null, null },
                { "type=3&game_id=G1&is_mobile_game=1", GameDetailActivity2_.class.getName(), null, null },
                { "type=3&game_id=G1", null, null, null },
                { "type=5&docid=D5", NewsDetailActivity_.class.getName(), null, null },
                { "type=6&photosetID=P6", NewsDetialBigPicActivity_.class.getName(), "setid", "|P6" },
                { "type=7&url=http%3A%2F%2Fweb.example%2Fpage#part", WebViewActivity_.class.getName(), "WEBVIEW_URL",
                        "http://web.example/page#part" },
                { "type=7", null, null, null } };
        for (String[] link : links) {
            List<Intent> started = startedAfterDelay(open(new Intent(Intent.ACTION_VIEW, Uri.parse("iplay://open?" + link[0]))));
            // The query is passed as the message so the row that failed can be seen. One screen
            // means tabs only, two means tabs plus the detail screen.
            assertEquals(link[0], link[1] == null ? 1 : 2, started.size());
            // The tabs come last in the newest-first list, because they are started first on every
            // link.
            assertEquals(IndexTabActivity_.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
            if (link[1] != null) {
                assertEquals(link[0], link[1], started.get(0).getComponent().getClassName());
                // Where there is no extra key, null is compared with null and only the screen
                // class counts.
                assertEquals(link[0], link[3], link[2] == null ? null : started.get(0).getStringExtra(link[2]));
            }
        }
        // A 500 answer to the splash request must not lead to any picture being fetched.
        assertNull(server.request("images.example"));
    }
}
