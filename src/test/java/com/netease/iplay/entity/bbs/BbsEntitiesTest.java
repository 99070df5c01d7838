package com.netease.iplay.entity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.netease.iplay.forum.community.map.BbsColumnEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BbsEntitiesTest {

    @Test
    public void parsesNoticesAndDropsANotevarThatIsNoObject() {
        NoteEntity note = NoteEntity.json2NoteEntity(
                "{\"uid\":\"7\",\"dateline\":\"1400000000\",\"notevar\":{\"tid\":\"12\",\"pid\":\"34\",\"subject\":\"s\"}}");
        assertEquals("7", note.getUid());
        assertEquals("12", note.getNotevar().getTid());
        assertEquals("34", note.getNotevar().getPid());
        assertNull(NoteEntity.json2NoteEntity("{\"uid\":\"7\",\"notevar\":[]}").getNotevar());
        assertNull(NoteEntity.json2NoteEntity("not json"));
    }

    @Test
    public void copiesABoardIntoAColumnAndAThreadIntoAFavourite() {
        ForumEntity forum = new Gson().fromJson(
                "{\"fid\":\"36\",\"name\":\"n\",\"icon\":\"i\",\"todayposts\":\"5\"}", ForumEntity.class);
        BbsColumnEntity column = ForumEntity.copy2Bbs(forum);
        assertEquals(36, column.getFid());
        assertEquals("n", column.getModelName());
        assertEquals("i", column.getIconUrl());
        assertEquals(5, column.getTodayPosts());

        ForumThreadEntity thread = new ForumThreadEntity();
        thread.setTid("9");
        thread.setAuthorid("3");
        thread.setSubject("t");
        FavThreadEntity fav = FavThreadEntity.thread2FavThread(thread);
        assertEquals("9", fav.getId());
        assertEquals("3", fav.getUid());
        assertEquals("t", fav.getTitle());
        assertEquals(thread, ForumThreadEntity.fav2ForumThread(fav));
    }
}
