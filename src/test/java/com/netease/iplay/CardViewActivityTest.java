/*
 * Exercises the card centre: reaching it from the index screen's Me tab, its tabs of card lists,
 * opening a card, and retrying and paging a list. Each tab's list lives in a child fragment of
 * mGiftFragment. page() finds the one whose position argument matches and whose view exists, and
 * list() unwraps that fragment's pull-to-refresh view to its ListView. card() builds the card
 * JSON, and the row title appears as game name, two spaces, card name.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewActivityTest {
    private StandIn server;
    private CardViewActivity_ centre;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // Grants these permissions to the test application before any activity is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** From Me's card row, the recommended cards and a tab per platform; a card opens its detail and reads as seen; the card box asks to log in. */
    @Test
    public void browseCardsAndOpenOne() throws Exception {
        server.answer("recommend_card_list", "{\"code\":0,\"info\":[" + card(11, "Starter pack", "Game A") + "," + card(12, "Elite pack", "Game B") + "]}");
        // First page of the mobile-game list, shown in the tab at position 1.
        server.answer("is_mobile_game=1&page=1", "{\"code\":0,\"info\":[" + card(13, "Mobile pack", "Game C") + "]}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity_.class)).setup().get();
        index.findViewById(R.id.meRadio).performClick();
        index.findViewById(R.id.card).performClick();
        // The centre is built from the Intent the card row started, so it receives the same extras
        // the app would pass.
        centre = Robolectric.buildActivity(CardViewActivity_.class, shadowOf(index).getNextStartedActivity()).setup().get();
        TabLayout tabs = (TabLayout) centre.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(centre.getString(R.string.netease_game), tabs.getTabAt(3).getText());
        ListView recommended = list(0);
        // The list has one child beyond its card rows, so two cards give a count of 3 here and one
        // card gives 2 in the mobile tab.
        await(() -> recommended.getChildCount() == 3);
        assertEquals("Game A  Starter pack", title(recommended, 0));
        assertEquals("Game B  Elite pack", title(recommended, 1));

        tabs.getTabAt(1).select();
        await(() -> list(1) != null && list(1).getChildCount() == 2);
        assertEquals("Game C  Mobile pack", title(list(1), 0));

        // Clicking a row starts CardDetailActivity2_ with the card id as TERM_ID and then turns
        // its title to the read colour.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(CardDetailActivity2_.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("TERM_ID"));
        await(() -> ((TextView) recommended.getChildAt(0).findViewById(R.id.textViewTitle)).getCurrentTextColor()
                == centre.getResources().getColor(R.color.readed));

        // No login happens in this test, and the card box button starts EmptyActivity.
        centre.findViewById(R.id.cardbox).performClick();
        assertEquals(EmptyActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    /** A failed first page shows retry, which loads it; scrolling on asks for page 2. */
    @Test
    public void failedPageRetriesAndPages() throws Exception {
        // Tab 2 is loaded with is_mobile_game=0; its first page gets error code 1001 so the
        // loading view shows its error state.
        server.answer("is_mobile_game=0&page=1", "{\"code\":1001,\"info\":\"busy\"}");
        centre = Robolectric.buildActivity(CardViewActivity_.class, new Intent(RuntimeEnvironment.getApplication(), CardViewActivity_.class)).setup().get();
        ((TabLayout) centre.findViewById(R.id.tabLayout)).getTabAt(2).select();
        await(() -> page(2) != null && page(2).getView().findViewById(R.id.loading_view_error).isShown());

        StringBuilder cards = new StringBuilder();
        // Ten cards, ids 100 to 109, fill the first page so that scrolling to its end asks for
        // page 2.
        for (int i = 0; i < 10; i++) {
            cards.append(i == 0 ? "" : ",").append(card(100 + i, "Pack " + i, "Game " + i));
        }
        server.answer("is_mobile_game=0&page=1", "{\"code\":0,\"info\":[" + cards + "]}");
        server.answer("is_mobile_game=0&page=2", "{\"code\":0,\"info\":[" + card(200, "Last pack", "Game Z") + "]}");
        page(2).getView().findViewById(R.id.loading_view_error).performClick();
        // The adapter counts one item beyond the cards: 10 cards give 11, and page 2's single card
        // raises it to 12.
        await(() -> list(2).getAdapter().getCount() == 11);
        list(2).smoothScrollToPosition(10);
        await(() -> list(2).getAdapter().getCount() == 12);
        assertNotNull(server.request("is_mobile_game=0&page=2"));
    }

    private Fragment page(int position) {
        Fragment gift = centre.getSupportFragmentManager().findFragmentById(R.id.mGiftFragment);
        for (Fragment page : gift.getChildFragmentManager().getFragments()) {
            // A fragment whose view is null is skipped, so a tab not yet created yields null,
            // which the await conditions allow for.
            if (page.getArguments().getInt("position") == position && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    private ListView list(int position) {
        Fragment page = page(position);
        return page == null ? null : (ListView) ((PullToRefreshBase<?>) page.getView().findViewById(R.id.myPullToRefreshListView)).getRefreshableView();
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textViewTitle)).getText().toString();
    }

    private static String card(int id, String name, String game) {
        return "{\"id\":" + id + ",\"card_name\":\"" + name + "\",\"simple_description\":\"\",\"game\":{\"name\":\"" + game + "\"}}";
    }
}
