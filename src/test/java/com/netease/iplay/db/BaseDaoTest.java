package com.netease.iplay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.iplay.entity.AttentionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    @Test
    public void storesTheColumnsOfAnAnnotatedEntityAndFindsThemAgain() {
        AppDatabaseHelper helper = new AppDatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 1,
                new Class<?>[]{AttentionEntity.class});
        BaseDao<AttentionEntity, String> dao = new BaseDao<AttentionEntity, String>(helper) {};
        AttentionEntity game = new AttentionEntity();
        game.setId("42");
        game.setName("n");
        game.setFollower_num(7L);
        game.setIs_mobile_game(true);
        game.setIs_follow_game(true);
        dao.insert(game);

        // AttentionCache looks rows up with the flag as "1"
        List<AttentionEntity> rows = dao.query(null, "id=? and is_mobile_game= ?", new String[]{"42", "1"}, null, null, null, null);
        assertEquals(1, rows.size());
        assertEquals("n", rows.get(0).getName());
        assertEquals(Long.valueOf(7), rows.get(0).getFollower_num());
        assertTrue(rows.get(0).getIs_mobile_game());
        assertNull(rows.get(0).getIs_follow_game());

        game.setName("m");
        dao.update(game);
        assertEquals("m", dao.findAll().get(0).getName());
        assertEquals("attention", dao.getTableName());
    }
}
