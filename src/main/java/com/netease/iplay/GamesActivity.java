/*
 * Lists games in three groups and marks the ones the user follows. loadGames fetches the game list
 * and then the follow list. The follow list comes from the server when logged in, replacing the
 * local AttentionCache, or from that cache when logged out or when the server call fails.
 * showGames fills the adapter; onLoadFailed swaps the loading view for a retry view.
 * onAttentionChanged refreshes only the follow marks, from the cache.
 */
package com.netease.iplay;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.adapter.GameAttentionAdapter2;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.GameListEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesActivity extends BaseActivity
{
	protected ListView listView;
	protected View mainBody;
	protected View aboveView;
	protected View loadingView;
	protected View tryAgainView;
	protected TextView rightBtn;
	protected TextView titleText;

	private GameAttentionAdapter2 adapter;
	private GameListEntity gameList;

	protected void initViews(){
		// The body stays hidden until showGames has data.
		mainBody.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		adapter = new GameAttentionAdapter2(this);

		listView.setAdapter(adapter);
		titleText.setText(getTitle());

		rightBtn.setText("我的游戏");

		loadGames();
	}
	protected void onAttentionChanged(Intent intent) 
	{
		// getClass() gives the runtime class, so the name compared with EVENT_FROM is that of the
		// running subclass, and events this screen sent itself are ignored.
		if (!getClass().getSimpleName().equals(
				intent.getStringExtra("EVENT_FROM"))) 
		{
			List<AttentionEntity> list = AttentionCache.findByMobileGame(null);
			adapter.setAttentionList(list);
			adapter.notifyDataSetChanged();
		}
	}
	protected void closeActivity()
	{
		finish();
	}
	protected void openMyGames(){
		startActivity(new Intent(this, MyGamesActivity_.class));
	}

	protected void openSearch(){
		startActivity(new Intent(this, SearchGameActivity_.class));
	}
	protected void onRetry(){
		loadingView.setVisibility(View.VISIBLE);
		tryAgainView.setVisibility(View.GONE);

		loadGames();
	}

	protected void loadGames(){
		// Cleared before the request, so it never holds a list from an earlier load while this one
		// is running.
		gameList = null;

		ApiResult result = Requests.game_list.executeGet();
		switch (result.code)
		{
			// 请求成功
			case 0:
				// 解析游戏数据
				GameListEntity data = JsonUtil.toBean((JSONObject) result.info, GameListEntity.class);
				gameList = data;

				boolean dbCache = false;
				List<AttentionEntity> attentions = null;

				if (AppSettings.isLoggedIn())
				{
					ApiResult result2 = Requests.user_follow_game.executeGet();
					switch (result2.code)
					{
						// 请求成功
						case 0:
							// 解析关注列表
							List<AttentionEntity> data2 = JsonUtil.toList((JSONArray) result2.info, AttentionEntity.class);
							attentions = data2;

							// 更新数据库缓存
							AttentionCache.replaceAll(data2);
							break;

						default:
							// A failed follow-list call still shows the games, with marks from the
							// cache.
							dbCache = true;
					}
				} else
				{
					dbCache = true; // 未登录，使用本地数据库
				}

				if (dbCache)
				{
					attentions = AttentionCache.findByMobileGame(null);
				}

				showGames(gameList, attentions);
				break;

			default:
				onLoadFailed(result);
		}
	}

	protected void showGames(GameListEntity data, List<AttentionEntity> attentions)
	{
		aboveView.setVisibility(View.GONE);
		mainBody.setVisibility(View.VISIBLE);
		// Follow marks are set before the entities. replaceEntities sets the first group, the
		// special-zone and chosen groups follow through AdapterUtil in that order, and a single
		// notify ends the update.
		adapter.setAttentionList(attentions);
		adapter.replaceEntities(data.getNtes_games());
		AdapterUtil.addItems(adapter, data.getSpecial_zone_games());
		AdapterUtil.addItems(adapter, data.getChosen_games());
		adapter.notifyDataSetChanged();
	}
	protected void onLoadFailed(ApiResult result){
		// Only loadingView is hidden here; aboveView stays up and tryAgainView appears for
		// onRetry.
		loadingView.setVisibility(View.GONE);
		tryAgainView.setVisibility(View.VISIBLE);
		Toaster.showNetworkFailTextToast(this, result.getMsg());
	}

}
