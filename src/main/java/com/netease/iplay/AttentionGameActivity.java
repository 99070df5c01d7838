/*
 * Shows cards for the games the user follows, using two chained requests. loadFollowedGames
 * fetches the followed-game list. showFollowedGames then either shows the empty-games layout or
 * calls loadCardList, whose cards showCardList puts into the adapter. A nonzero code from either
 * request goes to showError. The load methods make blocking network calls and the show methods
 * touch views, so they rely on AttentionGameActivity_ to run them on a background thread and the
 * main thread respectively; pull-down and refresh() restart the chain.
 */
package com.netease.iplay;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.adapter.CardAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.List;

import org.json.JSONArray;

public class AttentionGameActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected CardPullToRefreshListView gameListView;
    protected RelativeLayout backLayout;
    protected TextView addGameButton;

    protected View aboveView;

    LinearLayout noCardLayout;

    RelativeLayout noGameLayout;

    protected View tryAgainView;

    /**
     * Last card list fetched; it is replaced on each successful card request.
     */
    List<CardEntity> cardList;

    private CardAdapter adapter;

    // Called by AttentionGameActivity_ once the views are bound.
    void setupViews() {
        // Only pull-down refresh is wired; the pull-up handler below is empty.
        gameListView.setPullLoadEnabled(false);
        gameListView.setPullRefreshEnabled(true);

        // The adapter starts empty and is filled only by showCardList.
        adapter = new CardAdapter(this, 1, false);
        gameListView.getRefreshableView().setAdapter(adapter);
        gameListView.getRefreshableView().setOnItemClickListener(this);

        loadFollowedGames();

        gameListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFollowedGames();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    // Run on a background thread by AttentionGameActivity_.
    void loadFollowedGames() {
        ApiResult result = Requests.user_follow_game.executeGet();
        switch (result.code) {
            case 0:
                // result.info is cast to JSONArray, so a success response must carry an array
                // here.
                showFollowedGames(JsonUtil.toList((JSONArray) result.info, AttentionEntity.class));
                break;
            default:
                showError(result);
        }
    }

    // Posted to the main thread by AttentionGameActivity_.
    void showFollowedGames(List<AttentionEntity> gameList) {
        // Ends the pull-down spinner on both branches, including an empty list.
        gameListView.onPullDownRefreshComplete();
        aboveView.setVisibility(View.GONE);
        tryAgainView.setVisibility(View.GONE);
        // Only whether the list is empty matters here: the followed games themselves are not
        // displayed, and their cards are requested instead.
        if (gameList != null && gameList.size() > 0) {
            noGameLayout.setVisibility(View.GONE);
            noCardLayout.setVisibility(View.GONE);
            loadCardList();
        } else {
            // With no followed games the list is hidden; showCardList makes it visible again after
            // a later non-empty load.
            gameListView.setVisibility(View.GONE);
            noGameLayout.setVisibility(View.VISIBLE);
            noCardLayout.setVisibility(View.GONE);
        }

    }

    // Run on a background thread by AttentionGameActivity_.
    void loadCardList() {
        ApiResult result = Requests.follow_game_card_list.executeGet();
        switch (result.code) {
            case 0:
                cardList = JsonUtil.toList((JSONArray) result.info, CardEntity.class);
                showCardList(cardList);
                break;
            default:
                showError(result);
        }
    }

    // Posted to the main thread by AttentionGameActivity_.
    void showCardList(List<CardEntity> cardList) {
        // Both branches clear the adapter, so a refresh replaces the old cards instead of
        // appending to them.
        if (cardList != null && cardList.size() > 0) {
            adapter.clear();
            gameListView.setVisibility(View.VISIBLE);
            noGameLayout.setVisibility(View.GONE);
            noCardLayout.setVisibility(View.GONE);

            AdapterUtil.addItems(adapter, cardList);
            adapter.notifyDataSetChanged();
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            noGameLayout.setVisibility(View.GONE);
            noCardLayout.setVisibility(View.VISIBLE);
        }
    }

    // Posted to the main thread by AttentionGameActivity_.
    protected void showError(ApiResult result) {
        gameListView.onPullDownRefreshComplete();
        switch (result.code) {
            // Codes 1001 and 1002 show the try-again view without an alert; any other code hides
            // aboveView and alerts the server's message.
            case 1001:
            case 1002:
                tryAgainView.setVisibility(View.VISIBLE);
                break;
            default:
                aboveView.setVisibility(View.GONE);
                alert(result.getMsg());
        }
    }

    void openDefaultGame() {
        startActivity(new Intent(this, DefaultGameActivity_.class));
    }

    /**
     * Opens the same screen as openDefaultGame; AttentionGameActivity_ binds this one to the add
     * icon and the other to the add text.
     */
    void openDefaultGameFromIcon() {
        startActivity(new Intent(this, DefaultGameActivity_.class));
    }

    void closePage() {
        finish();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardEntity card = (CardEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, CardDetailActivity2_.class);
        // The card id is passed as a string extra; for example, id 42 becomes TERM_ID "42".
        intent.putExtra("TERM_ID", "" + card.getId());
        startActivity(intent);
    }

    // Called when the followed games change.
    void refresh() {
        loadFollowedGames();
    }

}
