/*
 * Follows or unfollows a game on a background thread and keeps the local attention cache and the
 * favorite-game setting in step with the server. executeFollow first checks a limit of 10 follows
 * locally, then posts the request with the game id. On success it updates the cache and settings
 * and sends broadcasts so listeners can refresh.
 */
package com.netease.iplay.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;

/**
 * 关注（取消关注）任务
 */
public class FollowTask extends AsyncTask<Void, Void, ApiResult> {
    protected Context context;
    protected AttentionEntity attention;
    protected boolean follow;   //是否是关注操作；取消关注操作为false

    public FollowTask(Context context, AttentionEntity attention, boolean follow) {
        this.context = context;
        this.attention = attention;
        this.follow = follow;
    }

    @Override
    protected ApiResult doInBackground(Void... params) {

        return executeFollow(params);
    }


    protected ApiResult executeFollow(Void... params) {
    	com.lidroid.xutils.util.LogUtils.d("关注总数量：" + AttentionCache.countAll());
        if(follow){
        	int allCount =  AttentionCache.countAll();
        	com.lidroid.xutils.util.LogUtils.d("关注总数量：" + allCount);
			// With 10 or more cached follows, no request is sent and code 2001 is returned, the
			// same code the -103 case below is mapped to.
			if(allCount >= 10)return ApiResult.info(2001);
        }
        String type = follow ? "1" : "2";
        String id = attention.getId();
        // Only the part before the first dot is sent, e.g. "123.0" becomes "123"; the cache and
        // settings calls below still use the full entity.
        if(id.contains(".")){
        	id = id.substring(0 , id.indexOf("."));
        }
        ApiResult result = null;
        // Mobile games send the id as mobile_game_id and other games as game_id; type is "1" to
        // follow and "2" to unfollow.
        if(attention.getIs_mobile_game()){    	
        	result = Requests.user_follow_game.executePost(new String[]{"mobile_game_id",id,"type",type});
        }else {  
        	result = Requests.user_follow_game.executePost(new String[]{"game_id",id,"type",type});
		}
        switch (result.code) {
            case -103:
                // Maps the server's follow-limit message to 2001 so callers handle it like the
                // local limit; other -103 messages keep their code.
                if("最多只能关注10个游戏".equals(result.info))
                	result.code = 2001;
                break;
            case 0:
            	boolean setBroad = false;
            	if (follow){
            		if(!AttentionCache.exists(attention.getId() , attention.getIs_mobile_game().booleanValue()))
            			AttentionCache.saveIfAbsent(attention);
            		
            		setBroad = AppSettings.isMyLove(attention);
            		if(setBroad){
            			AppSettings.setMyLove(attention);
            		}
            	}else {
            		// The favorite check runs before the entity is deleted from the cache, and a
            		// match clears the favorite setting.
            		setBroad =  AppSettings.isMyLove(attention);
            		AttentionCache.deleteEntity(attention);
            		
            		if(setBroad){
            			AppSettings.setMyLove((AttentionEntity)null);
            		}
				}
            	// Sent on each successful follow or unfollow, tagged with the sender's class name;
            	// the favorite-change broadcast below follows only when setBroad is true.
            	context.sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE")
                .putExtra("EVENT_FROM",context.getClass().getSimpleName()));
            	if(setBroad)context.sendBroadcast(new Intent("com.netease.iplay.EVENT_SET_MY_LOVE"));
            	
                break;

        }

        return result;
    }
}
