/*
 * Keeps a local table of followed entries, each keyed by an id plus a mobile-game flag stored as
 * "1" or "0". All public methods are static and go through one lazily created instance bound to
 * the database from AppSettings, so callers never construct it. replaceAll wipes and refills the
 * table, while saveIfAbsent and deleteEntity change one row at a time, matched on the same
 * id-and-flag pair.
 */
package com.netease.iplay.cache2;

import android.database.sqlite.SQLiteDatabase;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.db.BaseDao;
import com.netease.iplay.entity.AttentionEntity;

import java.util.List;

public class AttentionCache extends BaseDao<AttentionEntity, String> {

	private static AttentionCache instance;

	public AttentionCache()
	{
		super(AppSettings.getDatabase());
	}

	private static AttentionCache getInstance()
	{
		if(instance == null)
			instance = new AttentionCache();
		return instance;
	}

	/**
	 * Clears every row before inserting, so the table ends up holding exactly the given list; an
	 * empty list leaves it empty.
	 */
	public static void replaceAll(List<AttentionEntity> list)
	{
		AttentionCache dao = getInstance();
		dao.deleteAll();
		for(AttentionEntity e : list)
		{
			dao.insert(e);
		}
	}

	public static List<AttentionEntity> findByMobileGame(Boolean isMobileGame)
	{
		AttentionCache dao = getInstance();
		String where = null;
		String[] where_params = null;
		// A null flag leaves the where clause and its parameters null, so the query returns all
		// rows whatever their flag.
		if(isMobileGame != null)
		{
			where = "is_mobile_game= ?";
			if(isMobileGame)
				where_params = new String[]{"1"};
			else
				where_params = new String[]{"0"};
		}
		return dao.query(null, where, where_params, null, null, null, null);
	}

	public static int countAll()
	{
		// Counts by loading every row and taking the list size; a null result counts as 0.
		List<AttentionEntity> list = getInstance().findAll();
		if(list != null)
			return list.size();
		else
			return 0;
	}

	public static AttentionEntity findEntity(String id, boolean is_mobile_game)
	{
		AttentionCache dao = getInstance();
		// Matches both columns, so the same id followed as a mobile game and as a non-mobile one
		// are two separate rows.
		List<AttentionEntity> list = dao.query(null, "id=? and is_mobile_game= ?", is_mobile_game ? new String[]{id,"1"} : new String[]{id,"0"}, null, null, null, null);
		return list != null & list.size() >0 ? list.get(0):null;
	}

	public static boolean exists(String id, boolean is_mobile_game)
	{
		return findEntity(id, is_mobile_game)!= null;
	}

	public static void deleteEntity(AttentionEntity entity)
	{
		AttentionCache dao = getInstance();
		SQLiteDatabase db = dao.getDbHelper().getWritableDatabase();
		db.delete(dao.getTableName(), "id=? and is_mobile_game= ?", 
				entity.getIs_mobile_game() ?new String[]{entity.getId(), "1"}:new String[]{entity.getId(),"0"});
	}

	/**
	 * Inserts only when no row has this id with this flag, so calling it twice for the same entity
	 * leaves one row.
	 */
	public static void saveIfAbsent(AttentionEntity entity)
	{
		if(!exists(entity.getId(), entity.getIs_mobile_game()))
		{
			getInstance().insert(entity);
		}
	}

}
