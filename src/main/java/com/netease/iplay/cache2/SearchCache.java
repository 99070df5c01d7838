/*
 * Keeps search history rows, each with keywords and a type, in the app database through one lazily
 * created instance. saveSearch appends a row, findRecent reads back at most ten for a type, exists
 * checks for a keywords and type pair, and deleteByType clears one type's rows.
 */
package com.netease.iplay.cache2;

import android.database.sqlite.SQLiteDatabase;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.db.BaseDao;
import com.netease.iplay.entity.SearchEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchCache extends BaseDao<SearchEntity, String>{

	private static SearchCache instance;
	
	public SearchCache()
	{
		super(AppSettings.getDatabase());
	}
	
	private static SearchCache getInstance()
	{
		if(instance == null)
			instance = new SearchCache();
		return instance;
	}
	
	public static void saveSearch(SearchEntity entity)
	{
		SearchCache dao = getInstance();
		dao.insert(entity);
	}
	
	public static List<SearchEntity> findRecent(String type)
	{
		SearchCache dao = getInstance();
        List<SearchEntity> tmpList = dao.query(null, "type=?", new String[]{type}, null,
                null, null, null);
        List<SearchEntity> resultList = new ArrayList<SearchEntity>();
        // Reverses the order the query returned, so rows it returned last come first; with 15 rows
        // only the first 10 after reversing come back, as a view backed by tmpList.
        Collections.reverse(tmpList);
        if(tmpList.size() > 10){
        	return tmpList.subList(0, 10);
        }
        
        return tmpList;
	}
	
	public static void deleteByType(String type)
	{
		SearchCache dao = getInstance();
		// Deletes through a database handle opened here and closed right after the delete.
		SQLiteDatabase db = dao.openDatabase();
		db.delete(dao.getTableName(), "type=?", new String[]{type});
		db.close();
	}
	
	/**
	 * 判断是否存在
	 */
	public static boolean exists(String keywords,String type)
	{
		SearchCache dao = getInstance();
		// True when at least one row has both the same keywords and the same type.
		return dao.query(null, "keywords=? and type=?", new String[]{keywords,type}, null, null, null, null).size() >0;
	}
	
}
