/*
 * Tests the gift search screen, SearchGiftPacActivity_, against a StandIn server created before
 * each test and stopped after it. A keyword with surrounding spaces is sent, and the test waits
 * until the sticky result list shows both cards. It then checks the counted header, the card
 * titles, the game header and the card detail a click opens. A second screen opened with open()
 * must list the trimmed keyword once in its history. A keyword containing & must reach the server
 * percent-encoded as a single value.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.leaf.lib.widget.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchGiftPacActivityTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A keyword finds cards and games under counted headers and goes into the history; a card opens its detail. */
    @Test
    public void searchCardsAndGames() throws Exception {
        // Two cards come under one game, and the second card's game has an empty name.
        server.answer("search?keyword=pack", "{\"code\":0,\"info\":{\"games\":[{\"id\":\"g1\",\"name\":\"Game A\",\"is_mobile_game\":true}],"
                + "\"terms\":[{\"id\":11,\"card_name\":\"Starter pack\",\"game\":{\"name\":\"Game A\"}},{\"id\":12,\"card_name\":\"Elite pack\",\"game\":{\"name\":\"\"}}]}}");
        SearchGiftPacActivity_ search = open();
        ((EditText) search.findViewById(R.id.editTextKey)).setText(" pack ");
        ((EditText) search.findViewById(R.id.editTextKey)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        View results = search.findViewById(R.id.stickyList);
        // Both the sticky list's visibility and the two rendered rows are waited for, because the
        // count and title checks read views that exist only after layout.
        await(() -> results.isShown() && ((ListView) search.findViewById(R.id.myLv)).getChildCount() == 2);
        ListView cards = (ListView) search.findViewById(R.id.myLv);
        assertEquals("2", ((TextView) search.findViewById(R.id.tvNum)).getText().toString());
        // A card title joins the game name and the card name with two spaces.
        assertEquals("Game A  Starter pack", ((TextView) cards.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Game A", ((TextView) search.findViewById(R.id.gameTitleText)).getText().toString());

        // Position 1 is the "Elite pack" card with id 12, which is passed on as the string extra
        // TERM_ID.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(CardDetailActivity2_.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("TERM_ID"));

        SearchGiftPacActivity_ again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llSearch).getVisibility());
        ListView history = (ListView) again.findViewById(R.id.lvSearch);
        assertEquals(1, history.getCount());
        assertEquals("pack", ((TextView) history.getChildAt(0).findViewById(R.id.tvKeyword)).getText().toString());

        // a keyword with a character that splits a query is sent whole
        ((EditText) again.findViewById(R.id.editTextKey)).setText("R&D");
        ((EditText) again.findViewById(R.id.editTextKey)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.settle();
        // The trailing " HTTP" requires that R%26D ends the request path, so a split query such as
        // keyword=R&D fails the match.
        assertTrue(server.request("search?keyword=R%26D HTTP") != null);
    }

    private SearchGiftPacActivity_ open() {
        return Robolectric.buildActivity(SearchGiftPacActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchGiftPacActivity_.class)).setup().get();
    }
}
