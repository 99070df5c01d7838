/*
 * Tests the forum board search screen, SearchBbsActivity_, against a StandIn server whose answers
 * are registered under fragments of the request. A search is fired by setting the keyword box and
 * sending IME_ACTION_SEND, and await then polls until text finds the expected subject. The first
 * test checks the request, the thread a click opens, the empty-result message and the keyword
 * suggestions on a fresh screen. The second test checks that a new search replaces the earlier
 * results. Each test creates its own server, and tearDown stops it.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static com.netease.iplay.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchBbsActivityTest {
    private StandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void boardSearchListsFoundThreadsOpensOneAndKeepsTheKeywords() throws Exception {
        server = new StandIn();
        // Two threads are listed with "First again" second, so waiting for that subject means both
        // rows have rendered.
        server.answer("srchtxt=First", "{'variables':{'threadlist':[{'tid':'11','subject':'First thread','author':'ann','replies':'3','lastpost':'1500000000'},"
                + "{'tid':'14','subject':'First again','author':'cat','replies':'1','lastpost':'1500000000'}]}}");
        server.answer("srchtxt=zzz", "{'variables':{'threadlist':[]}}");
        // The board id "201" in forum_fid is expected to reach the query as srchfid[]=201.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBbsActivity_.class).putExtra("forum_fid", "201");
        final SearchBbsActivity_ activity = Robolectric.buildActivity(SearchBbsActivity_.class, intent).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.editTextKey);
        input.setText("First");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> text(activity.resultListView, "First again") != null);

        // The request must carry the keyword, page 1 and the board's fid together, proving the
        // search is limited to this board and starts at the first page.
        assertNotNull(server.request("module=search", "srchtxt=First&page=1&srchfid[]=201"));
        ListView results = activity.resultListView.getRefreshableView();
        // Child 0 is the first thread, with tid 11, which the opened intent must carry as its
        // serializable "thread" extra.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumThreadDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("11", ((ForumThreadEntity) opened.getSerializableExtra("thread")).getTid());

        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // An empty threadlist shows the no-result text in loadingView instead of rows.
        await(() -> text(activity.loadingView, "没有找到相关帖子") != null);
        assertNotNull(server.request("srchtxt=zzz&page=1&srchfid[]=201"));

        // A fresh screen built from the same intent lists both earlier keywords as suggestions, so
        // the keywords outlive the screen that searched them.
        SearchBbsActivity_ again = Robolectric.buildActivity(SearchBbsActivity_.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.suggestionLayout.getVisibility());
        assertNotNull(text(again.suggestionListView, "First"));
        assertNotNull(text(again.suggestionListView, "zzz"));
    }

    @Test
    public void aSecondSearchShowsOnlyItsOwnThreads() throws Exception {
        server = new StandIn();
        server.answer("srchtxt=First", "{'variables':{'threadlist':[{'tid':'11','subject':'First thread','author':'ann','replies':'3','lastpost':'1500000000'}]}}");
        server.answer("srchtxt=Second", "{'variables':{'threadlist':[{'tid':'21','subject':'Second thread','author':'bob','replies':'2','lastpost':'1500000000'}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchBbsActivity_.class).putExtra("forum_fid", "201");
        final SearchBbsActivity_ activity = Robolectric.buildActivity(SearchBbsActivity_.class, intent).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.editTextKey);
        input.setText("First");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> text(activity.resultListView, "First thread") != null);
        input.setText("Second");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waiting for the second subject and then clicking child 0 expects tid 21, so the first
        // search's thread must no longer head the list.
        await(() -> text(activity.resultListView, "Second thread") != null);
        ListView results = activity.resultListView.getRefreshableView();
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals("21", ((ForumThreadEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("thread")).getTid());
    }
}
