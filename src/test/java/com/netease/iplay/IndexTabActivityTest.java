/*
 * Drives IndexTabActivity_ in Robolectric against a LoginServer. It covers tab and pager sync, the
 * back-key warning, tab choice from a push action, and the toast for a denied permission. It also
 * covers the unread dot, start-up reports (image rules, push token, credit task) and the update
 * check with its dialog. setUp reports a connected mobile network and a disconnected Wi-Fi, and
 * the update tests switch Wi-Fi on. Helpers start the activity, read the current page and dot
 * visibility, list the broadcast actions sent and write the update file.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.util.DiskCache;
import com.netease.npnssdk.interfaces.NpnsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main tab host and the work it starts: tabs, unread dot, start-up reports, update check. */
@RunWith(RobolectricTestRunner.class)
public class IndexTabActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.CONNECTED);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.DISCONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A network, named as a phone names it. */
    private void network(int type, String name, NetworkInfo.DetailedState state) {
        // The last argument marks the network connected only for the CONNECTED state, so Wi-Fi is
        // seen as down until a test replaces it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
        // The type name is set by reflection so getTypeName returns the name given, as it would on
        // a device.
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
    }

    /** Starts the tab host as StartActivity does, or with a push's action. */
    private ActivityController<IndexTabActivity_> start(String action) {
        // A null action is the plain start; a push passes its action string instead.
        return Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class).setAction(action)).setup();
    }

    private static int page(IndexTabActivity_ index) {
        return ((ViewPager) index.findViewById(R.id.indexTabViewPager)).getCurrentItem();
    }

    private static int dot(IndexTabActivity_ index) {
        return index.findViewById(R.id.ivMes).getVisibility();
    }

    /** Actions of the broadcasts sent so far. */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void tabsFollowTapsAndSwipesAndOneBackOnlyWarns() throws Exception {
        IndexTabActivity_ index = start(null).get();
        ViewPager pager = (ViewPager) index.findViewById(R.id.indexTabViewPager);
        // There are four pages, and the forum radio maps to page 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        index.findViewById(R.id.forumRadio).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        // Moving the pager to page 3 must check the me radio, so the pager also drives the radio
        // group.
        assertEquals(R.id.meRadio, ((RadioGroup) index.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        // Start-up asks for permissions with this request code, which the permission-result test
        // passes back.
        assertEquals(0x65, shadowOf(index).getLastRequestedPermission().requestCode);

        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出爱玩", ShadowToast.getTextOfLatestToast());
        // A single back press only shows the warning toast and leaves the activity running.
        assertFalse(index.isFinishing());
    }

    @Test
    public void aPushActionPicksTheTabAndADeniedPermissionIsTold() throws Exception {
        PushMsgDialogActivity dialog = Robolectric.buildActivity(PushMsgDialogActivity.class).get();
        // The action "4" opens page 2.
        IndexTabActivity.startWithAction(dialog, "4");
        Intent push = shadowOf(dialog).getNextStartedActivity();
        ActivityController<IndexTabActivity_> controller = Robolectric.buildActivity(IndexTabActivity_.class, push).setup();
        IndexTabActivity_ index = controller.get();
        assertEquals(2, page(index));
        controller.newIntent(new Intent().setAction("2"));
        // A new intent with action "2" switches to page 1.
        assertEquals(1, page(index));
        controller.newIntent(new Intent().setAction("9"));
        // The unknown action "9" leaves the page as it was, still page 1.
        assertEquals(1, page(index));

        String[] asked = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        // A grant result of 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. String.valueOf
        // keeps the check from throwing when no toast has been shown yet.
        index.onRequestPermissionsResult(0x65, asked, new int[] { 0, 0, 0 });
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件写入权限被拒绝"));
        index.onRequestPermissionsResult(0x65, asked, new int[] { 0, -1, 0 });
        // Denying the second entry, write external storage, must show the write-denied toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件写入权限被拒绝"));
    }

    @Test
    public void unreadMessagesShowTheDotThoughTheForumCountFails() throws Exception {
        // Category 2 has 2 unread messages. The forum count answer carries only a to_login message
        // and no post count.
        server.answer("msg/category_list", "{\"code\":0,\"info\":{\"1\":{\"notReadNum\":0},\"2\":{\"notReadNum\":2},\"3\":{\"notReadNum\":0}}}");
        server.answer("module=mypromptcount", "{\"message\":{\"messageval\":\"to_login\"}}");
        IndexTabActivity_ index = start(null).get();
        await(() -> dot(index) == View.VISIBLE);
        // After all pending work is done, the dot set by the message count must still be shown,
        // even though the forum count failed.
        StandIn.settle();
        assertEquals(View.VISIBLE, dot(index));
        assertTrue(broadcasts().contains("EVENT_HAS_NEW_MESSAGE"));
    }

    @Test
    public void theDotGoesWhenBothCountsAreNilAndComesForForumPostsAlone() throws Exception {
        // All message counts are 0 and the forum has 3 posts, so the dot comes from the forum
        // count alone.
        server.answer("msg/category_list", "{\"code\":0,\"info\":{\"1\":{\"notReadNum\":0},\"2\":{\"notReadNum\":0},\"3\":{\"notReadNum\":0}}}");
        server.answer("module=mypromptcount", "{\"variables\":{\"post\":{\"count\":3}}}");
        ActivityController<IndexTabActivity_> controller = start(null);
        IndexTabActivity_ index = controller.get();
        await(() -> dot(index) == View.VISIBLE);
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_FORUM_MES_CLEAR"));
        // Idling the main looper delivers the broadcast to the activity's receiver before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dot(index));
        app.sendBroadcast(new Intent("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dot(index));

        server.answer("module=mypromptcount", "{\"variables\":{\"post\":{\"count\":0}}}");
        // Stopping and starting again repeats the counts with both at zero. The dot must then go
        // and EVENT_MES_CLEAR must be broadcast.
        controller.stop().start();
        await(() -> dot(index) == View.GONE && broadcasts().contains("com.netease.iplay.EVENT_MES_CLEAR"));
    }

    @Test
    public void startUpReportsThePushTokenOnceADaySetsImageRulesAndEarnsStartPoints() throws Exception {
        // Logging in first lets the start-up credit-task step run.
        server.logIn();
        // no replaceReg in the answer: the rule kept so far stays
        server.answer("/news/cdnreg/android/", "{\"code\":0,\"info\":{\"findReg\":\"(http://images\\\\.example/\\\\S+)\",\"tieMap\":{\"productKey\":\"key-9\"}}}");
        server.answer("device_push_info", "{\"code\":0,\"info\":null}");
        server.answer("user/credit_task", "{\"code\":0,\"info\":{\"credit\":10,\"done_task_ids\":[1]}}");
        server.answer("complete_credit_task", "{\"code\":0,\"info\":{\"credit\":10}}");
        // The replace rule is read before the start to show it is left as it was.
        String replaceRule = AppSettings.getImgReplaceRegex();

        start(null);
        await(() -> "key-9".equals(MyApplication.appKey));
        // The JSON holds "\\\\." from the Java source, which becomes "\\." in JSON and "\." in the
        // stored regex.
        assertEquals("(http://images\\.example/\\S+)", AppSettings.getImgFindRegex());
        assertEquals(replaceRule, AppSettings.getImgReplaceRegex());
        await(() -> server.request("complete_credit_task") != null);
        // Task 1 is already listed as done, and the completion request must carry task_id=7.
        assertTrue(server.request("complete_credit_task").contains("task_id=7"));
        await(() -> broadcasts().contains("com.netease.iplay.EVENT_CREDIT_TASK_CHANGE"));

        // the first start registered for push after its report step; the next one reports the kept token
        start(null);
        await(() -> server.request("device_push_info") != null);
        // The "&" after the token means the whole kept token is sent, not just a prefix of a
        // longer value.
        assertTrue(server.request("device_push_info").contains("push_token=" + NpnsManager.getToken() + "&"));
        StandIn.settle();
        start(null);
        StandIn.settle();
        // The third start, on the same day, sends no new report, so only one is ever recorded.
        assertEquals(1, server.count("device_push_info"));
    }

    @Test
    public void aFailedPushReportIsSentAgainAndALoggedOutStartEarnsNothing() throws Exception {
        // Code -1 makes every push report fail, and this test never logs in.
        server.answer("device_push_info", "{\"code\":-1}");
        start(null);
        start(null);
        start(null);
        StandIn.settle();
        // A failed report is not counted as done, so later starts send it again.
        assertTrue(server.count("device_push_info") >= 2);
        // A logged-out start never asks for the credit tasks.
        assertNull(server.request("credit_task"));
    }

    /** The update file, where the check looks for it. */
    private File updateFile() {
        return new File(app.getExternalFilesDir(null), "update.apk");
    }

    /**
     * Writes the text as UTF-8 to the update file and returns it, so callers can hash it.
     */
    private File updateFile(String text) throws Exception {
        FileOutputStream out = new FileOutputStream(updateFile());
        out.write(text.getBytes("UTF-8"));
        out.close();
        return updateFile();
    }

    @Test
    public void aNewerVersionDownloadsOnWifiThenAsksAndInstallsNothingUnsigned() throws Exception {
        String apk = "not really an apk";
        // The md5 comes from the same bytes the server will serve, and the file is deleted so only
        // the download can recreate it.
        String md5 = AppSettings.computeMd5(updateFile(apk));
        updateFile().delete();
        // The first line gives the URL, version 1.6.0 and the md5 twice. Then come the note lines:
        // the 1.6.0 notes, a line that is not JSON, and older 1.5.9 notes. The dialog text checked
        // below holds only the 1.6.0 notes.
        server.answer("/pl/apklist", "http://update.example/iplay-1.6.0.apk 1.6.0 " + md5 + " " + md5
                + "\n{\"patch\":\"1.6.0\",\"note\":[\"Faster\",\"Fixes\"]}\n{not json}\n{\"patch\":\"1.5.9\",\"note\":[\"Old\"]}");
        server.answer("iplay-1.6.0.apk", apk);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
        start(null);
        // The download is finished once the file's length equals the served body's length.
        await(() -> updateFile().length() == apk.length());
        assertTrue(server.request("/pl/apklist").contains(" GET /pl/apklist HTTP/1.1"));
        // The downloaded file's md5 is kept under newest_version_md5.
        assertEquals(md5, DiskCache.getInstance(app).getAsString("newest_version_md5"));

        // The next start finds the downloaded file and shows the update dialog tagged UPDATE.
        IndexTabActivity_ index = start(null).get();
        await(() -> index.getSupportFragmentManager().findFragmentByTag("UPDATE") != null);
        DialogFragment dialog = (DialogFragment) index.getSupportFragmentManager().findFragmentByTag("UPDATE");
        // Each note of the matching patch is followed by a newline.
        assertEquals("Faster\nFixes\n", ((TextView) dialog.getView().findViewById(R.id.dialog_content)).getText().toString());
        dialog.getView().findViewById(R.id.dialogbtn_left).performClick();
        // Every activity started after the left button is drained, and none may be a view intent,
        // because the downloaded text is not an installable package.
        for (Intent next; (next = shadowOf(index).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
        assertTrue(broadcasts().contains("com.netease.iplay.EVENT_NEWS_VERSION_CLEAR"));
    }

    @Test
    public void theSameVersionClearsTheMarkAndCancelWaitsAWeek() throws Exception {
        server.answer("/pl/apklist", "http://update.example/iplay.apk 1.5.1 abc abc");
        DiskCache.getInstance(app).putString("newest_version_md5", "abc");
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
        start(null);
        // With this answer the stored mark is cleared to the empty string.
        await(() -> "".equals(DiskCache.getInstance(app).getAsString("newest_version_md5")));
        // The package is never fetched for this answer.
        assertNull(server.request("iplay.apk"));

        // A file whose md5 matches the listed one is already in place when the check runs.
        String md5 = AppSettings.computeMd5(updateFile("ready"));
        server.answer("/pl/apklist", "http://update.example/iplay.apk 1.6.0 " + md5 + " " + md5);
        IndexTabActivity_ index = start(null).get();
        await(() -> index.getSupportFragmentManager().findFragmentByTag("UPDATE") != null);
        ((DialogFragment) index.getSupportFragmentManager().findFragmentByTag("UPDATE")).getView()
                .findViewById(R.id.dialogbtn_right).performClick();
        IndexTabActivity_ again = start(null).get();
        StandIn.settle();
        // The starts made in this test each fetch the list, three requests in all. After the right
        // button was pressed, the third start shows no dialog, so the wait limits only the dialog
        // and not the check.
        assertEquals(3, server.count("/pl/apklist"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("UPDATE"));
    }
}
