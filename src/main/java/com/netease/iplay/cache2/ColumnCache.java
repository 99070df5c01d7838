/*
 * Stores columns with an added flag and a position. findAdded and findNotAdded split the table by
 * that flag, and updateOrder writes both lists back after they are rearranged.
 */
package com.netease.iplay.cache2;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.db.BaseDao;
import com.netease.iplay.entity.ColumnEntity;

import java.util.List;

public class ColumnCache extends BaseDao<ColumnEntity, String> {

	private static ColumnCache instance = null;
	
	private ColumnCache()
	{
		super(AppSettings.getDatabase());
	}
	
	private static ColumnCache getInstance()
	{
		if(instance == null)
			instance = new ColumnCache();
		return instance;
	}
	
	public static List<ColumnEntity> findAdded()
	{
		// Sorts by can_edit first, so lower can_edit values come before higher ones, then by
		// column_index within each group.
		return getInstance().query(null, "added = ?  ", new String[]{"1"}, null, null, "can_edit asc,column_index asc", null);
	}
	
	public static List<ColumnEntity> findNotAdded()
	{
		return getInstance().query(null, "added = ?  ", new String[]{"0"}, null, null, null, null);
	}
	
	public static void insertOne(ColumnEntity e)
	{
		getInstance().insert(e);
	}
	
	public static void updateOrder(List<ColumnEntity> added, List<ColumnEntity> notAdded)
	{
		ColumnCache dao = getInstance();
		if(added != null)
		{
			// Positions follow list order from 0: for added [A, B, C] the rows get index 0, 1 and
			// 2, while notAdded rows keep their stored index.
			int index = 0;
			for(ColumnEntity e : added)
			{
				e.setIndex(index);
				e.setAdded(true);
				dao.update(e);
				index++;
			}
		}
		if(notAdded != null)
		{
			for(ColumnEntity e : notAdded)
			{
				e.setAdded(false);
				dao.update(e);
			}
		}
	}
}
