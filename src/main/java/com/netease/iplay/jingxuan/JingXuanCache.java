/*
 * Keeps a map from topic id to newest doc, one map per user. Each map is stored in a DiskCache
 * under "TOPIC_NEWEST_DOC", in a folder named after the username, or "iplay" when no user name is
 * set. The static block registers a login/logout receiver and loads the map on first use of the
 * class; each of those events reloads it for the new user. putNewestDoc rewrites the whole map to
 * disk on every call.
 */
package com.netease.iplay.jingxuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.util.DiskCache;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JingXuanCache {

    /**
     * Both fields are replaced together by reloadCache and always point to the same user's folder.
     */
    private static DiskCache diskCache;
    private static Map<String, String> newestDocs;

    // 登录/注销时按当前用户重新加载缓存
    private static BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if(action.equals("com.netease.iplay.EVENT_LOGIN")
                    || action.equals("com.netease.iplay.EVENT_LOGOUT")) {
                reloadCache();
            }

        }

    };

    static {
        IntentFilter filter = new IntentFilter("com.netease.iplay.EVENT_LOGIN");
        filter.addAction("com.netease.iplay.EVENT_LOGOUT");
        // Registered on the application for the whole process, so switching accounts is seen even
        // before the next read.
        MyApplication.getInstance().registerReceiver(loginReceiver, filter);
        reloadCache();
    }

    private static void reloadCache() {
        String username = null;
        UserInfoEntity userInfoEntity = AppSettings.getUserInfo();
        if(userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getUsername())) {
            username = userInfoEntity.getUsername();
        } else {
            // Shared folder name used when no user is logged in or the username is empty.
            username = "iplay";
        }
        diskCache = DiskCache.get(new File(CachePaths.topicNewestDocPath+"/"+username));
        // A missing or unreadable entry gives null and is replaced by an empty map, so lookups
        // never meet a null map.
        newestDocs = (Map<String, String>) diskCache.getAsObject("TOPIC_NEWEST_DOC");
        if(newestDocs == null) {
            newestDocs = new HashMap<String, String>();
        }
    }

    public static void putNewestDoc(String topicId,String newestDoc) {
        // Empty ids or docs are dropped before anything is stored or written.
        if(TextUtils.isEmpty(topicId) || TextUtils.isEmpty(newestDoc)){
            return;
        }
        newestDocs.put(topicId, newestDoc);
        diskCache.put("TOPIC_NEWEST_DOC", (Serializable) newestDocs);
    }

    public static String getNewestDoc(String topicId){
        // Returns null for a topic that was never stored.
        return newestDocs.get(topicId);
    }
}
