/*
 * Screen listing default games the user can follow, with links to search and to the user's own
 * games. afterViews builds the adapter from the cached attention list and starts loadGames, which
 * fetches the default game list and passes it to showGames, or passes the failed result to
 * onLoadError. showGames keeps at most seven entries the user does not yet follow. reloadOnEvent
 * refreshes the adapter from the cache when a change came from elsewhere. The views are bound, and
 * the threads chosen, by DefaultGameActivity_ before afterViews runs.
 */
package com.netease.iplay;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import com.netease.iplay.adapter.GameAttentionAdapter2;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.MyListView;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DefaultGameActivity extends BaseActivity{

    protected LoadingView loadingView;

    protected MyListView listView;

    private GameAttentionAdapter2 adapter;

    protected ScrollView scrollView;

    void afterViews() {
        adapter = new GameAttentionAdapter2(this);
        // The cache is queried with a null Boolean argument. The result is also kept in
        // attentionList.
        attentionList = AttentionCache.findByMobileGame((Boolean) null);
        adapter.setAttentionList(attentionList);
        listView.setAdapter(adapter);
        loadGames();
    }
    protected void reloadOnEvent(Intent intent) {
        // The extra is compared with the runtime class's simple name, so a change this screen
        // broadcast itself causes no reload. If the extra is missing, equals(null) is false and
        // the list is reloaded.
        if (!getClass().getSimpleName().equals(intent.getStringExtra("EVENT_FROM"))) {
            List<AttentionEntity> attentionList = AttentionCache.findByMobileGame((Boolean) null);
            adapter.setAttentionList(attentionList);
            adapter.notifyDataSetChanged();
        }
    }
    List<AttentionEntity> attentionList;
    void loadGames() {
        ApiResult res = Requests.game_default_list.executeGet();
        // Code 0 means res.info is parsed as a JSON array of attention entries. Any other code is
        // handled by onLoadError.
        switch (res.code) {
            case 0:
                List<AttentionEntity> attentions = JsonUtil.toList((JSONArray) res.info, AttentionEntity.class);
                showGames(attentions);
                break;
            default:
                onLoadError(res);
                break;
        }
    }

    private List<AttentionEntity> filterUnfollowed(List<AttentionEntity> list) {
        List<AttentionEntity> list2 = new ArrayList<AttentionEntity>();
        for(int i=0; i<list.size();i++){
            // Only entries the user does not follow are kept. For example, 10 entries with 2
            // followed leave 8, and the limit below cuts these to 7.
            if(!list.get(i).getIs_follow_game()){
                list2.add(list.get(i));
            }
        }
        if(list2.size()>7){
            // subList keeps the first seven in their original order, as a view backed by list2.
            list2 = list2.subList(0,7);
        }
        return list2;
    }
    protected void showGames(List<AttentionEntity> attentions) {
        loadingView.showContent();
        // A null or empty result clears the adapter and hides the whole scroll view instead of
        // showing an empty list.
        if (attentions == null || attentions.size() == 0) {
            adapter.clear();
            scrollView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            List<AttentionEntity> list = filterUnfollowed(attentions);
            adapter.replaceEntities(list);
        }
        // The adapter is notified in both branches, so the list redraws after either a clear or a
        // replace.
        adapter.notifyDataSetChanged();
    }

    protected void onLoadError(ApiResult res) {
        switch (res.code) {
            // Codes 1001 and 1002 only show the error view and leave the list as it is. Every
            // other code clears and hides the list and alerts the result message.
            case 1001:
            case 1002:
                loadingView.showError();
                break;
            default:
                loadingView.showContent();
                adapter.clear();
                scrollView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Only this default branch shows the server message to the user.
                alert(res.getMsg());
                break;
        }
    }
    void closeActivity(){
        finish();
    }
    void openMyGames(){
        startActivity(new Intent(this, MyGamesActivity_.class));
    }
    /**
     * openSearchGame, openSearchGameFromTag and openSearchGameFromBar all open the same screen;
     * each is wired to a different view.
     */
    void openSearchGame(){
        startActivity(new Intent(this, SearchGameActivity_.class));
    }
    void openSearchGameFromTag(){
        startActivity(new Intent(this, SearchGameActivity_.class));
    }
    void openSearchGameFromBar(){
        startActivity(new Intent(this, SearchGameActivity_.class));
    }
}
