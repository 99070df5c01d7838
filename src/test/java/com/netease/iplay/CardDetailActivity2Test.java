/*
 * Robolectric tests of CardDetailActivity2_, opened with a TERM_ID extra against a StandIn server
 * whose answers are keyed by path and query, such as "detail?term_id=11". A card with several
 * terms shows one tab and one pager page per term. The page() helper finds the fragment of the
 * current pager item by its "position" argument. The tests await the asynchronous loads, then
 * check texts and the intents the screen starts.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.dialog.ShareDialogActivity;
import com.netease.iplay.entity.TaoHaoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDetailActivity2Test {
    private StandIn server;
    private CardDetailActivity2_ detail;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, plus the phone-state and storage permissions granted up front.
        server = new StandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A card's terms as tabs, open on its own; scavenge a code, see the winners, other cards of the game, share. */
    @Test
    public void termsScavengeWinnersOthersShare() throws Exception {
        // Opened with "11", but the answer names term 21 with seq 2 among terms of seq 1 and 2, so
        // two tabs are expected, with the pager on item 1.
        server.answer("detail?term_id=11", "{\"code\":0,\"info\":{\"seq\":2,\"term_id\":\"21\",\"card_id\":\"11\",\"card_name\":\"Starter pack\","
                + "\"game_name\":\"Game A\",\"status\":404,\"card_detail_info\":\"gold\",\"card_guide_info\":\"use it\","
                + "\"terms\":[{\"id\":20,\"seq\":1},{\"id\":21,\"seq\":2}],\"cards_with_same_game\":[{\"term_id\":\"31\",\"card_name\":\"Other pack\"}]}}");
        // The scavenge request is keyed by term 21, taken from the detail answer rather than from
        // the opened id.
        server.answer("taohao?term_id=21", "{\"code\":0,\"info\":{\"username\":\"u\",\"data\":\"KEY-123\",\"use_count\":2}}");
        open("11");
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.indicator);
        // Waits for both tabs to exist and for the current page's content to be shown.
        await(() -> tabs.getTabCount() == 2 && page() != null && page().findViewById(R.id.scrollview).isShown());
        // The second tab's title is the termTitle string filled in with seq 2.
        assertEquals(detail.getString(R.string.termTitle, 2), tabs.getTabAt(1).getText());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Starter pack", text(page().findViewById(R.id.cardType)));
        assertEquals("未参与，可淘号", text(page().findViewById(R.id.statusBtn)));

        page().findViewById(R.id.linearStatus).performClick();
        // The scavenge result arrives asynchronously, so the test peeks until an activity has been
        // started before taking its intent.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaohaoActivity_.class.getName(), next.getComponent().getClassName());
        // The code from the answer's data field travels in the TAOHAO extra.
        assertEquals("KEY-123", ((TaoHaoEntity) next.getSerializableExtra("TAOHAO")).getData());

        page().findViewById(R.id.rlPublish).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(WinnersListActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("21", next.getStringExtra("TERM_ID"));

        ListView others = (ListView) page().findViewById(R.id.myListView);
        // The first row of cards_with_same_game opens its term_id "31".
        others.performItemClick(others.getChildAt(0), 0, 0);
        assertEquals("31", shadowOf(detail).getNextStartedActivity().getStringExtra("TERM_ID"));

        detail.findViewById(R.id.imageViewShare).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), next.getComponent().getClassName());
        // The short link is expected to start with the card id 11 and then the seq 2.
        assertTrue(next.getStringExtra("SHORT_URL").startsWith("http://share.example/ka/11/2"));
    }

    /** Without terms one page and no tabs; expired and sold-out states; an unknown card shows no content. */
    @Test
    public void singleTermStatesAndMissingCard() throws Exception {
        server.answer("detail?term_id=61", "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"61\",\"card_id\":\"6\",\"card_name\":\"Old pack\",\"status\":305}}");
        // The id is given as "61.0", while the answer is registered under term_id=61.
        open("61.0");
        await(() -> page() != null && page().findViewById(R.id.scrollview).isShown());
        // With no terms list in the answer, the tab strip llTop is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.llTop).getVisibility());
        assertEquals("已过期", text(page().findViewById(R.id.tvReceive)));
        assertEquals(View.GONE, page().findViewById(R.id.linearStatus).getVisibility());

        server.answer("detail?term_id=62", "{\"code\":0,\"info\":{\"seq\":1,\"term_id\":\"62\",\"card_id\":\"6\",\"card_name\":\"Hot pack\",\"status\":304,\"expire_time\":\"2030-01-01\"}}");
        open("62");
        await(() -> page() != null && page().findViewById(R.id.scrollview).isShown());
        assertEquals("已领完，可淘号", text(page().findViewById(R.id.statusBtn)));
        // The deadline text joins its label and the date with two non-breaking spaces.
        assertEquals("有效期至\u00a0\u00a02030-01-01", text(page().findViewById(R.id.deadLine)));

        // A nonzero code is expected to leave the LoadingView on its no-content text.
        server.answer("detail?term_id=63", "{\"code\":1001,\"info\":\"gone\"}");
        open("63");
        // The null check is needed because the overlay's view may not exist until the activity's
        // layout has loaded.
        await(() -> detail.findViewById(R.id.loading_view_no_content) != null && detail.findViewById(R.id.loading_view_no_content).isShown());
    }

    private void open(String termId) {
        detail = Robolectric.buildActivity(CardDetailActivity2_.class, new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity2_.class)
                .putExtra("TERM_ID", termId)).setup().get();
    }

    private View page() {
        // Returns null until the fragment for the current item has been created, so callers check
        // for null before using the page.
        int current = ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("position") == current) {
                return page.getView();
            }
        }
        return null;
    }

    private static String text(View view) {
        // The cast requires a TextView, as every id passed in by these tests refers to.
        return ((TextView) view).getText().toString();
    }
}
