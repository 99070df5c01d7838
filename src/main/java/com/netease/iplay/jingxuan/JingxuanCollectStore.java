/*
 * Holds the user's collected topics in a static in-memory list mirrored to a DiskCache entry under
 * "JINGXUAN_COLLECT". The static initializer loads the list once. Each successful change rewrites
 * the whole list to disk.
 */
package com.netease.iplay.jingxuan;

import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JingxuanCollectStore {

	private static DiskCache cacheStore;	
	private static List<JingXuanEntity> collects;
	
	static {
		initStore();
	}
	
	private static void initStore(){
		cacheStore = DiskCache.get(new File(CachePaths.jingxuanCollectPath + "/iplay"));
        collects = (List<JingXuanEntity>) cacheStore.getAsObject("JINGXUAN_COLLECT");
        if(collects == null){
        	// A missing cache entry starts an empty list, so the other methods never see null.
        	collects = new ArrayList<JingXuanEntity>();
        }
	}
	
	public static List<JingXuanEntity> getCollects() {
		// Returns a copy, so callers such as the fragment can append a null footer without
		// touching the stored list.
		return collects == null ? null : new ArrayList<JingXuanEntity>(collects);
	}
	
	public static void replaceCollects(List<JingXuanEntity> data){
		// A null or empty input is ignored, so the store can't be emptied this way.
		if(data != null && data.size() != 0){
			collects.clear();
			collects.addAll(data);
			saveCollects();
		}
	}
	
	public static boolean isCollected(JingXuanEntity entity){
		return entity == null ? false : collects.contains(entity);
	}
	
	public static void addCollect(JingXuanEntity entity){
		entity.setCollectState(1);
		// The new topic goes first, and every entry's sort number is reset to its index. For
		// example, adding N to [A,B] gives [N,A,B] numbered 0, 1 and 2.
		collects.add(0, entity);
		for(int i = 0; i < collects.size(); i++){
			collects.get(i).setSortNum(i);
		}
		saveCollects();
	}
	
	public static void removeCollect(JingXuanEntity entity){
		if(collects.remove(entity)){
			saveCollects();
		}
	}
	
	private static void saveCollects(){
		cacheStore.put("JINGXUAN_COLLECT", (Serializable) collects);
	}

}
