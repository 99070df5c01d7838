/*
 * Drives the points screens under Robolectric against a LoginServer that holds canned answers, and
 * each test logs in first. A test builds an activity, clicks through it, and uses await to poll
 * until the UI shows what the answer holds. The tasks test goes from the index tab to
 * MyTaskActivity_ and then to MyCodeListActivity_, each time building the next screen from the
 * intent the previous activity's shadow recorded. setUp creates a fresh server and removes today's
 * cached task entry, and tearDown stops the server. The other tests cover offline retry, a failed
 * log answer and the once-a-day start-task report.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.leaf.lib.util.CacheUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.ILoadingLayout;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Points: the tasks page and its log from the Me tab, and the daily tasks the app reports. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PointsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoginServer();
        // The key is "TASK_ENTITY_" plus today's date, so clearing it gives each test no record of
        // today's tasks; without this, the start-task test could find the task already reported
        // and send nothing.
        CacheUtil.remove2("TASK_ENTITY_" + AppSettings.getTodayDate());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The points page marks the done tasks (an unknown id is passed over), its log lists the entries. */
    @Test
    public void pointsTasksAndLog() throws Exception {
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        // Logging in and registering the answers happen after the index screen is built but before
        // taskBtn is clicked, so both answers are in place when the tasks page asks for them.
        server.logIn();
        // done_task_ids holds 7, 8 and the unknown 99, and the page must pass over 99 without
        // failing; the empty credit_today is expected to show as "0".
        server.answer("user/credit_task", "{\"code\":0,\"info\":{\"credit\":130,\"credit_today\":\"\",\"done_task_ids\":[7,8,99]}}");
        // Three log entries arrive newest first, and the third one carries a negative credit; that
        // row is checked below for its sign and for a shortened time.
        server.answer("credit_log", "{\"code\":0,\"info\":[{\"desc\":\"start\",\"ctime\":\"2026-12-16 08:00:00\",\"credit\":10},"
                + "{\"desc\":\"read\",\"ctime\":\"2026-12-15 09:00:00\",\"credit\":5},{\"desc\":\"gift\",\"ctime\":\"2026-11-02 10:00:00\",\"credit\":-20}]}");
        index.findViewById(R.id.taskBtn).performClick();
        // getNextStartedActivity hands back the intent the click started, so the tasks screen is
        // built from exactly what the app sent.
        MyTaskActivity_ tasks = Robolectric.buildActivity(MyTaskActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        await(() -> tasks.creditText.getText().toString().equals("130"));
        assertEquals("0", tasks.creditTodayText.getText().toString());
        // Task 7 is the one the start-task test reports, so its presence in done_task_ids makes
        // the start-app icon use the done drawable.
        assertEquals(R.drawable.succed_pgmy, shadowOf(tasks.startAppIcon.getDrawable()).getCreatedFromResId());
        tasks.findViewById(R.id.scoreDetailText).performClick();
        MyCodeListActivity_ log = Robolectric.buildActivity(MyCodeListActivity_.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        ListView list = log.listView.getRefreshableView();
        // getCount also counts footer rows such as a load-more view, so they are subtracted to
        // compare only the three log entries.
        await(() -> list.getCount() - list.getFooterViewsCount() == 3);
        // Position 2 is the third entry, the -20 credit; passing a null convertView makes the
        // adapter inflate a fresh row.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("-20", ((TextView) row.findViewById(R.id.codeText)).getText().toString());
        // The full timestamp is shown cut to month-day and hour:minute, with the year and seconds
        // dropped.
        assertEquals("11-02 10:00", ((TextView) row.findViewById(R.id.timeText)).getText().toString());
    }

    /** Offline, the points page and its log show their retry views; back online, retrying loads the page. */
    @Test
    public void pointsPagesRetryWhenOffline() throws Exception {
        server.logIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved before it is cleared, so it can be put back later to
        // bring the app online again.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyTaskActivity_ tasks = Robolectric.buildActivity(MyTaskActivity_.class, new Intent(app, MyTaskActivity_.class)).setup().get();
        View retry = tasks.findViewById(R.id.loading_view_error);
        await(retry::isShown);
        MyCodeListActivity_ log = Robolectric.buildActivity(MyCodeListActivity_.class, new Intent(app, MyCodeListActivity_.class)).setup().get();
        // The log screen is built while still offline and shows its own tryAgainView instead of
        // the tasks page's loading error view.
        await(() -> log.tryAgainView.getVisibility() == View.VISIBLE);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Clicking the same retry view on the tasks page reloads it once online; no credit_task
        // answer is registered in this test, so "120" is what LoginServer replies on its own.
        retry.performClick();
        await(() -> tasks.creditText.getText().toString().equals("120"));
    }

    /** An error answer to the log ends the pull-down indicator, so a later pull can refresh. */
    @Test
    public void aFailedPointsLogEndsTheRefreshIndicator() throws Exception {
        server.logIn();
        // A negative code is an error answer, with a text info in place of the list.
        server.answer("credit_log", "{\"code\":-2,\"info\":\"busy\"}");
        MyCodeListActivity_ log = Robolectric.buildActivity(MyCodeListActivity_.class, new Intent(app, MyCodeListActivity_.class)).setup().get();
        await(() -> server.request("credit_log") != null);
        // Waiting only for the request to arrive is not enough, so settle also lets the error
        // handling finish before the header state is read.
        StandIn.settle();
        // RESET is the idle state, so a later pull can start a new refresh.
        assertEquals(ILoadingLayout.State.RESET, log.listView.getHeaderLoadingLayout().getState());
    }

    /** On start the app reports the start task once a day and shows the points won. */
    @Test
    public void startTaskEarnsPointsOncePerDay() throws Exception {
        server.logIn();
        server.answer("complete_credit_task", "{\"code\":0,\"info\":{\"credit\":10}}");
        Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup();
        // Advancing the main looper by one second lets work that the index screen scheduled
        // shortly after start run before the test waits for the toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latest toast must be the custom one with a winText view; a plain toast would not
        // match.
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView().findViewById(R.id.winText) != null);
        assertEquals("+10", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.winText)).getText().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.netease.iplay.EVENT_CREDIT_TASK_CHANGE".equals(i.getAction())));
        // a second start the same day reports nothing
        Robolectric.buildActivity(IndexTabActivity_.class, new Intent(app, IndexTabActivity_.class)).setup();
        StandIn.settle();
        // Exactly one report for task_id=7 across both starts shows that the second start on the
        // same day sent nothing.
        assertEquals(1, server.count("complete_credit_task?task_id=7"));
    }
}
