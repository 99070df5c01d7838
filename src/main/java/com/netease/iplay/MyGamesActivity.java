/*
 * Lists followed games (我关注的游戏) and lets them be unfollowed. afterViews sets up the title bar and
 * loading view and calls loadGames, which fetches the list, stores it in games and passes it to
 * showGames. GameAdapter reads the shared games list directly. toggleEdit flips both the
 * activity's and the adapter's editing flag to show or hide delete buttons. A delete sends an
 * unfollow request on a new thread; on success a handler message removes the game from the cache
 * and the list, refreshes the view and sends a broadcast.
 */
package com.netease.iplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.json.JSONArray;

/**
 * 我关注的游戏
 */
public class MyGamesActivity extends BaseActivity {

    protected TextView titleText;
    protected TextView rightBtn;
    protected ListView listView;
    protected GameAdapter adapter;
    protected LoadingView loadingView;

    /**
     * Null until the first successful load; the adapter, item clicks and the delete handler all
     * read this list.
     */
    List<AttentionEntity> games;
    private boolean editing;

    protected void afterViews() {
        titleText.setText(getTitle());
        // Hidden until showGames finds games, so toggleEdit cannot run before adapter and games
        // are set.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setText("编辑");
        rightBtn.setTextColor(Color.parseColor("#ee4b62"));

        loadingView.setNoContentTxt("你还未关注任何游戏");
        loadGames();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes games directly, since the adapter reports games.size()
                // items in list order.
                AttentionEntity entity = games.get(position);
                Intent intent = new Intent(MyGamesActivity.this, GameDetailActivity2_.class)
                        .putExtra("GAME", entity);
                startActivity(intent);
            }
        });
    }

    protected void toggleEdit() {
        if (editing) {
            // Leaving edit mode after the last game was deleted hides the button.
            if (games.size() == 0)
                rightBtn.setVisibility(View.GONE);
            editing = false;
            adapter.toggleDelete();
            rightBtn.setText("编辑");
        } else {
            editing = true;
            adapter.toggleDelete();
            rightBtn.setText("完成");
        }
    }

    protected void loadGames() {
        // When AppSettings.isLoggedIn() is false, or the code is not 0, nothing is shown and
        // loadingView keeps its current state.
        if (AppSettings.isLoggedIn()) {
            ApiResult result = Requests.user_follow_game.executeGet();
            switch (result.code) {
                case 0:
                    // Assigned to the field before showGames, because the adapter reads the field,
                    // not the argument.
                    games = JsonUtil.toList((JSONArray) result.info, AttentionEntity.class);
                    showGames(games);
                    break;
                default:
                    break;
            }
        }
    }

    protected void showGames(List<AttentionEntity> games) {
        // A new adapter on every call; its edit flag starts false.
        adapter = new GameAdapter();
        listView.setAdapter(adapter);

        if (games == null || games.size() == 0) {
            rightBtn.setVisibility(View.GONE);
            // The no-content view appears after a 1000 ms delay; this Handler uses the looper of
            // the calling thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingView.showNoContent();
                }
            }, 1000);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            loadingView.showContent();
        }
    }

    protected void close() {
        finish();
    }


    class GameAdapter extends BaseAdapter {
        private boolean editing = false;

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        @Override
        public int getCount() {
            return games.size();
        }

        public AttentionEntity getGame(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // convertView is ignored, so each call inflates a fresh row.
            View view = View.inflate(MyGamesActivity.this,
                    R.layout.item_my_coll_game, null);
            ScaleAllImageView logo = (ScaleAllImageView) ImageUtils.findCachedView(view,
                    R.id.imageView1);
            TextView name = (TextView) ImageUtils.findCachedView(view,
                    R.id.gameTitleText);
            TextView delete = (TextView) ImageUtils.findCachedView(view, R.id.del);
            ImageLoader.getInstance().display(games.get(position).getCover_pic_url(), logo, R.drawable.game_defult_pgcard);
            logo.setScaleType(ImageView.ScaleType.FIT_XY);
            name.setText(games.get(position).getName());
            if (editing)
                delete.setVisibility(View.VISIBLE);
            else {
                delete.setVisibility(View.GONE);
            }

            delete.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resolved at click time from the position captured when the row was built.
                    final AttentionEntity game = games.get(position);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult result = null;
                            // Mobile games are unfollowed by mobile_game_id, others by game_id;
                            // type "2" is sent in both cases.
                            if (game.getIs_mobile_game()) {
                                result = Requests.user_follow_game.executePost("mobile_game_id", game.getId(), "type", "2");
                            } else {
                                result = Requests.user_follow_game.executePost("game_id", game.getId(), "type", "2");
                            }
                            switch (result.code) {
                                case 0:
                                    // The game is handed to handler, because the list and views
                                    // must change on the thread that owns them, not on this
                                    // worker.
                                    Message message = handler.obtainMessage();
                                    message.what = 0;
                                    message.obj = game;
                                    handler.sendMessage(message);
                                    break;
                                // On failure nothing happens and the row stays.
                                default:
                                    break;
                            }
                        }
                    }).start();
                }
            });
            return view;
        }

        public void toggleDelete() {
            editing = !editing;
            notifyDataSetChanged();
        }

        /**
         * Created with the adapter, so it uses the looper of the thread that built it; in
         * MyGamesActivity_ that is the main thread, through showGames.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (games != null) {
                            AttentionEntity entity = (AttentionEntity) msg.obj;
                            AttentionCache.deleteEntity(entity);
                            // Removes by equals; msg.obj is the object taken from games, so the
                            // matching entry goes.
                            games.remove(entity);
                            if (games.size() == 0) {
                                loadingView.showNoContent();
                                // When the list empties, entry 1 of
                                // MyAttentionActivity.pageEditStates is set to false.
                                MyAttentionActivity.pageEditStates.put(1, false);
                            }
                            adapter.notifyDataSetChanged();
                            // Sends the attention-change broadcast after the list and cache are
                            // updated.
                            sendBroadcast(new Intent("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE").putExtra("EVENT_FROM", this.getClass().getSimpleName()));
                        }

                        break;

                    default:
                        break;
                }
            }
        };

    }

}
