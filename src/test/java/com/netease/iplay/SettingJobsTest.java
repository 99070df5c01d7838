/*
 * Tests the push settings and the manual update, both reached from SettingActivity_ against a
 * LoginServer. The push test shows that a guest's switch changes only the stored setting and sends
 * nothing. Once logged in, a switch posts push_config, the screen takes the server's answer, and a
 * failed answer leaves the switch and the stored setting on. The update test fetches apklist from
 * the About screen and runs three download attempts through the UPDATE dialog, the first failing.
 * A final fetch from the settings update row on wifi then brings the download count to four.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;

import com.netease.iplay.common.AppSettings;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Push settings and the manual update, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A guest's switch is kept on the phone; logged in, a switch goes to the server, whose answer is shown, and a failed answer puts it back. */
    @Test
    public void pushSwitches() throws Exception {
        // Forum push starts enabled, so the guest click must turn the stored value off.
        AppSettings.setPushForumMessageEnabled(true);
        SettingPushActivity_ push = openPushSettings();
        push.forumSwitch.performClick();
        assertFalse(AppSettings.isPushForumMessageEnabled());
        // A guest's change reaches no server, so no push_config request is recorded.
        assertNull(server.request("push_config"));

        server.logIn();
        push = openPushSettings();
        server.answer("push_config", "{\"code\":0,\"info\":{\"is_news_push_enabled\":0,\"is_forum_push_enabled\":1,\"is_gift_push_enabled\":1,\"is_featured_content_push_enabled\":0}}");
        // The news state is read before the click because the request must send the opposite:
        // checked sends 0, unchecked sends 1.
        boolean news = push.newsSwitch.isChecked();
        push.newsSwitch.performClick();
        SettingPushActivity_ screen = push;
        // The wait ends when newsSwitch is enabled again, which the test takes as the answer
        // having been handled.
        await(() -> screen.newsSwitch.isEnabled());
        assertTrue(server.request("push_config").contains("is_news_push_enabled=" + (news ? 0 : 1)));
        // The answer sets forum to 1 and featured content to 0, and the switches and the stored
        // forum setting follow it.
        assertTrue(push.forumSwitch.isChecked());
        assertFalse(push.featuredSwitch.isChecked());
        assertTrue(AppSettings.isPushForumMessageEnabled());

        // A failed answer follows, after which the package switch is expected back on, both on
        // screen and in the stored setting.
        server.answer("push_config", "{\"code\":500}");
        push.packageSwitch.performClick();
        await(() -> screen.packageSwitch.isEnabled());
        assertTrue(push.packageSwitch.isChecked());
        assertTrue(AppSettings.isPushPackageMessageEnabled());
    }

    /** About offers a newer version; a failed download is told, the next one shows its progress; an unsigned file is not installed; settings fetch it on wifi. */
    @Test
    public void manualUpdateDownloadsWithProgress() throws Exception {
        Buffer apk = new Buffer().write(new byte[300000]);
        // The apklist answer holds the file url, version 9.0.0, the MD5 of the 300000-byte body
        // and another version, then JSON whose note lists "new tabs".
        server.answer("apklist", "http://files.example/iplay-9.apk 9.0.0 " + apk.md5().hex() + " 1.0.0\n{\"patch\":\"9.0.0\",\"note\":[\"new tabs\"]}");
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, new Intent(app, SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.aboutRow).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        List<String> shown = new ArrayList<>();
        about.checkUpdateTextView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Attempt 0 runs before any answer exists for iplay-9.apk, so its download fails; attempt
        // 1 registers the body, and attempt 2 reuses it.
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt == 1) {
                // A clone is handed over, so apk itself is left for the checks it still serves.
                server.answer("iplay-9.apk", "").setBody(apk.clone());
            }
            about.checkUpdateTextView.performClick();
            await(() -> about.getSupportFragmentManager().findFragmentByTag("UPDATE") != null);
            DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("UPDATE");
            // Each note line is followed by a newline, so the single note reads "new tabs\n".
            assertEquals("new tabs\n", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.dialog_content)).getText().toString());
            dialog.getDialog().findViewById(R.id.dialogbtn_left).performClick();
            // The first attempt must end on the download-failed text, and the later ones on the
            // newclickme text.
            String end = app.getString(attempt == 0 ? R.string.downloadFailed : R.string.newclickme);
            await(() -> about.getSupportFragmentManager().findFragmentByTag("UPDATE") == null && end.equals(about.checkUpdateTextView.getText().toString()));
        }
        // The watcher records every text the update view shows, so the transient progress text can
        // be checked after the downloads end.
        assertTrue(shown.stream().anyMatch(text -> text.startsWith(app.getString(R.string.downloadpro))));
        // The finished downloads start no activity from the About screen.
        assertNull(shadowOf(about).getNextStartedActivity());

        // the settings screen's update row fetches it in the background, on wifi only
        StartApp.onWifi(app);
        settings.newsVersionMsg.performClick();
        // Four requests are the three About attempts, the failed one included, plus this
        // background fetch.
        await(() -> server.count("iplay-9.apk") == 4);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    private SettingPushActivity_ openPushSettings() {
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class, new Intent(app, SettingActivity_.class)).setup().get();
        settings.findViewById(R.id.pushSettingRow).performClick();
        return Robolectric.buildActivity(SettingPushActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }
}
