/*
 * Keeps the user's favorite news items, image sets, forums and threads as JSON arrays in shared
 * preferences, each list under its own key. It also holds a one-time flag for the exchange page
 * and a login session string. Each list getter parses the stored JSON with Gson, falls back to an
 * empty list and drops entries whose id is empty, so callers get a non-null list. Add and remove
 * methods read the whole list through the matching getter, change it in memory and write the
 * entire list back as JSON under the same key the getter reads.
 */
package com.netease.iplay.store;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.entity.bbs.FavForum;
import com.netease.iplay.entity.bbs.FavThreadEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteStore extends PrefStore{

    /**
     * Entries with a null or empty docid are removed only from the returned list; the stored JSON
     * keeps them until a later add or remove writes the filtered list back.
     */
    public static ArrayList<FavNewsEntity> getNewsFavorites(Context context){
       Gson gson = new Gson();
        String favlistStr = getString2(context,"news_fav","");
        // An empty stored string parses to null here, and the check below turns that into an empty
        // list.
        ArrayList<FavNewsEntity> favlist = gson.fromJson(favlistStr,new TypeToken<List<FavNewsEntity>>(){}.getType());
        if(favlist==null){
            favlist = new ArrayList<FavNewsEntity>();
        }
        Iterator<FavNewsEntity> it = favlist.iterator();
        while (it.hasNext()){
            FavNewsEntity e = it.next();
            if(TextUtils.isEmpty(e.docid)){
                it.remove();
            }
        }
        return favlist;
    }

    public static void addNewsFavorite(Context context,String docid,String title){
        Gson gson = new Gson();
        ArrayList<FavNewsEntity> entityList = getNewsFavorites(context);
        if(entityList==null){
            entityList = new ArrayList<FavNewsEntity>();
        }

        /** 如果已经存在不做任何动作 **/
        for(FavNewsEntity entity: entityList){
            // The stored docid cannot be null here because the getter removed such entries. A
            // duplicate returns without writing, so the existing entry keeps its old title. A null
            // docid argument never matches and is appended, but the next read drops it again.
            if(entity.docid.equals(docid)){
                return;
            }
        }

        FavNewsEntity entity = new FavNewsEntity();
        entity.docid = docid;
        entity.title = title;
        entityList.add(entity);
        // The whole list, with the new entry at the end, replaces the previous JSON under
        // news_fav.
        putString2(context,"news_fav",gson.toJson(entityList));
    }

    public static void removeNewsFavorite(Context context,String docid){
        Gson gson = new Gson();
        ArrayList<FavNewsEntity> entityList = getNewsFavorites(context);
        if(entityList==null){
            entityList = new ArrayList<FavNewsEntity>();
        }

        /** 移除docid的entity **/
        Iterator<FavNewsEntity> it = entityList.iterator();
        while(it.hasNext()){
            // Every entry with that docid is removed, not just the first; when none match, the
            // unchanged list is still written back.
            if(it.next().docid.equals(docid)){
                it.remove();
            }
        }

        putString2(context,"news_fav",gson.toJson(entityList));
    }

    public static void clearNewsFavorites(Context context){
        // Writes an empty string instead of removing the key; getNewsFavorites reads that back as
        // an empty list.
        putString2(context,"news_fav","");
    }

    /**
     * Works like getNewsFavorites, but entries are kept or dropped by picSetId under the
     * imgset_fav key.
     */
    public static ArrayList<FavImgSetEntity> getImgSetFavorites(Context context){
        Gson gson = new Gson();
        String favlistStr = getString2(context,"imgset_fav","");
        ArrayList<FavImgSetEntity> favlist = gson.fromJson(favlistStr,new TypeToken<List<FavImgSetEntity>>(){}.getType());
        if(favlist==null){
            favlist = new ArrayList<FavImgSetEntity>();
        }
        Iterator<FavImgSetEntity> it = favlist.iterator();
        while(it.hasNext()){
            FavImgSetEntity e = it.next();
            if(TextUtils.isEmpty(e.picSetId))it.remove();
        }
        return favlist;
    }

    public static void addImgSetFavorite(Context context,FavImgSetEntity e){
       // Copies the entity's fields into the full overload, which builds and stores a new entity;
       // the one passed in is not stored.
       addImgSetFavorite(context,e.picSetId,e.docid,e.title,e.coverPic,e.picNum);
    }

    public static void addImgSetFavorite(Context context,String picSetId,String docid,String title,String coverPic,int picNum){
        Gson gson = new Gson();
        ArrayList<FavImgSetEntity> entityList = getImgSetFavorites(context);
        if(entityList==null){
            entityList = new ArrayList<FavImgSetEntity>();
        }
        for(FavImgSetEntity entity: entityList){
            // Duplicates are judged by picSetId only, so an existing entry keeps its old docid,
            // title, cover and picture count.
            if(entity.picSetId.equals(picSetId)){
                return;
            }
        }
        FavImgSetEntity entity = new FavImgSetEntity();
        entity.docid = docid;
        entity.picSetId = picSetId;
        entity.coverPic = coverPic;
        entity.picNum = picNum;
        entity.title = title;
        entityList.add(entity);
        putString2(context,"imgset_fav",gson.toJson(entityList));

    }

    public static void removeImgSetFavorite(Context context,String picSetId){
        Gson gson = new Gson();
        ArrayList<FavImgSetEntity> entityList = getImgSetFavorites(context);
        if(entityList==null){
            entityList = new ArrayList<FavImgSetEntity>();
        }

        /** 移除picSetId的entity **/
        Iterator<FavImgSetEntity> it = entityList.iterator();
        while(it.hasNext()){
            // Removes all entries with this picSetId and always rewrites the list, even when
            // nothing matched.
            if(it.next().picSetId.equals(picSetId)){
                it.remove();
            }
        }

        putString2(context,"imgset_fav",gson.toJson(entityList));
    }

    public static void clearImgSetFavorites(Context context){
        putString2(context,"imgset_fav","");
    }

    /**
     * Forum favorites are only read in this class. Besides dropping entries with an empty id, the
     * loop sets favid to "-1" on any entry whose favid is empty in the returned list. For example,
     * an entry stored without a favid comes back with favid "-1".
     */
    public static ArrayList<FavForum> getForumFavorites(Context context){
        Gson gson = new Gson();
        String favlistStr = getString2(context,"forum_fav","");
        ArrayList<FavForum> favlist = gson.fromJson(favlistStr,new TypeToken<List<FavForum>>(){}.getType());
        if(favlist==null){
            favlist = new ArrayList<FavForum>();
        }
        for(Iterator<FavForum> it=favlist.iterator();it.hasNext();){
            FavForum entity = it.next();
            if(TextUtils.isEmpty(entity.getId()))it.remove();
            if(TextUtils.isEmpty(entity.getFavid()))entity.setFavid("-1");
        }
        return favlist;
    }
    
    /**
     * Applies the same normalization as the forum getter to thread favorites under thread_fav.
     */
    public static ArrayList<FavThreadEntity> getThreadFavorites(Context context){
        Gson gson = new Gson();
        String favListStr = getString2(context, "thread_fav", "");
        ArrayList<FavThreadEntity> favList = gson.fromJson(favListStr,new TypeToken<List<FavThreadEntity>>(){}.getType());
        if (favList == null) {
            favList = new ArrayList<FavThreadEntity>();
        }
        for (Iterator<FavThreadEntity> it = favList.iterator(); it.hasNext();) {
            FavThreadEntity entity = it.next();
            if (TextUtils.isEmpty(entity.getId())) it.remove();
            if (TextUtils.isEmpty(entity.getFavid())) entity.setFavid("-1");
        }
        return favList;
    }
    
    public static void addThreadFavorite(Context context, FavThreadEntity e){
        Gson gson = new Gson();
        ArrayList<FavThreadEntity> entityList = getThreadFavorites(context);
        if (entityList == null) {
            entityList = new ArrayList<FavThreadEntity>();
        }
        
        for (FavThreadEntity entity : entityList) {
            // Duplicates are matched by id; when no match is found, e itself is added to the list
            // and serialized.
            if (entity.getId().equals(e.getId())) {
                return;
            }
        }
        
        entityList.add(e);
        putString2(context, "thread_fav",gson.toJson(entityList));
    }
    
    public static void removeThreadFavorite(Context context, FavThreadEntity e){
        Gson gson = new Gson();
        ArrayList<FavThreadEntity> entityList = getThreadFavorites(context);
        if (entityList == null) {
            entityList = new ArrayList<FavThreadEntity>();
        }
        
        Iterator<FavThreadEntity> it = entityList.iterator();
        while (it.hasNext()) {
            // Only the id of e is compared, so any entity carrying the same id removes the stored
            // one.
            if (it.next().getId().equals(e.getId())) {
                it.remove();
            }
        }
        
        putString2(context, "thread_fav", gson.toJson(entityList));
    }
    
    /**
     * An empty or missing list gives false; otherwise the result is true as soon as one stored
     * thread has this id.
     */
    public static boolean hasThreadFavorite(Context context, String id){
        ArrayList<FavThreadEntity> entityList = getThreadFavorites(context);
        if (entityList == null || entityList.size() == 0) {
            return false;
        }
        
        Iterator<FavThreadEntity> it = entityList.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(id)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * The flag reads as true while absent, so only the first call returns true and sets it to
     * false. Every later call returns false until the preference is removed.
     */
    public static boolean consumeFirstExchangeEntry(Context context){
        if(getBoolean2(context, "first_enter_exchange_page",true)){
            putBoolean2(context,"first_enter_exchange_page",false);
            return true;
        }else{
            return false;
        }
    }

    public static void setLoginSession(Context context, String loginSession){
        putString2(context, "login_session", loginSession);
    }
    
    public static String getLoginSession(Context context){
        // The default here is null, so callers get null rather than an empty string when no
        // session was ever stored.
        return getString2(context, "login_session", null);
    }
    
}
