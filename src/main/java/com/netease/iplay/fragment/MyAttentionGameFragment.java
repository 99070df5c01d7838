/*
 * Shows the logged-in user's followed games in a list. Tapping a row opens the game's detail
 * screen; in edit mode a row can instead be unfollowed on the server. onInitView builds the view,
 * calls loadGames and subscribes to EventBus; fetchGames requests the list, stores it in
 * attentionList and passes it to showGames, which installs a new GameAdapter and switches the
 * LoadingView between content and no-content. The click listener, the adapter and its delete
 * handler all read the shared attentionList field. A PositionEvent for page 1 toggles edit mode,
 * and a successful unfollow removes the entry from AttentionCache and from the list.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.GameDetailActivity2_;
import com.netease.iplay.MyAttentionActivity;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.loadingview.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;

public class MyAttentionGameFragment extends BaseRetainFragment {
    protected ListView listView;
    protected GameAdapter adapter;
    protected LoadingView loadingView;
    /**
     * Replaced by each successful fetch and null before the first one; list positions in the
     * adapter and the click listener index straight into it.
     */
    List<AttentionEntity> attentionList;

    /**
     * Row positions match list indexes because the adapter shows one row per entry in order.
     * toggleEditMode detaches this listener while editing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AttentionEntity game = attentionList.get(position);
            getActivity().startActivity(new Intent(getActivity(), GameDetailActivity2_.class).putExtra("GAME", game));
        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_attention_games, null);
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        // Text the LoadingView shows in its no-content state.
        loadingView.setNoContentTxt("你还未关注任何游戏");
        loadGames();
        // The subscription that delivers onEvent lasts until onDestroy unregisters it.
        EventBus.getDefault().register(this);

        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    protected void loadGames() {
        fetchGames();
    }


    /**
     * Sends CollectChangeEvent(false) on EventBus, then requests the list again from the server.
     */
    protected void onAttentionChanged(Intent intent) {
        EventBus.getDefault().post(new MySelectFragment.CollectChangeEvent(false));
        fetchGames();
    }

    protected void fetchGames() {
        // When logged out nothing is requested, and a non-zero result code is ignored too; in both
        // cases the list and the view stay as they were.
        if (AppSettings.isLoggedIn()) {
            ApiResult result = Requests.user_follow_game.executeGet();
            switch (result.code) {
                case 0:
                    // On code 0 the info field is read as a JSON array and converted to entities,
                    // replacing the previous list.
                    attentionList = JsonUtil.toList((JSONArray) result.info, AttentionEntity.class);
                    showGames(attentionList);
                    break;
                default:
                    break;

            }
        }
    }


    protected void showGames(List<AttentionEntity> attentionList) {
        // A new adapter on every call, so editMode starts false again after each reload.
        adapter = new GameAdapter();
        listView.setAdapter(adapter);

        // page 1 of MyAttentionActivity is editable only when it has games
        if (attentionList == null || attentionList.size() == 0) {
            // Example: an empty or null list marks page 1 as not editable and shows the no-content
            // view after 1000 ms, while a list of three games marks it editable and shows content
            // at once.
            MyAttentionActivity.pageEditStates.put(1, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.showNoContent();
                }
            }, 1000);
        } else {
            MyAttentionActivity.pageEditStates.put(1, true);
            loadingView.showContent();
        }
    }

    /**
     * EventBus calls this for every PositionEvent; only position 1, this fragment's page, toggles
     * the adapter.
     */
    public void onEvent(MyAttentionActivity.PositionEvent event) {
        if (event.position == 1) {
            adapter.toggleEditMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the fragment's attentionList instead of keeping a copy, so removals show up after
     * notifyDataSetChanged.
     */
    class GameAdapter extends BaseAdapter {

        /**
         * When true, every row shows its delete button.
         */
        private boolean editMode = false;

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public int getCount() {
            return attentionList.size();
        }

        public AttentionEntity getEntity(int position) {
            return attentionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is replaced, not reused.
            convertView = View.inflate(getActivity(), R.layout.item_my_coll_game, null);
            ScaleAllImageView imageView = (ScaleAllImageView) ImageUtils.findCachedView(convertView,
                    R.id.imageView1);
            TextView tv = (TextView) ImageUtils.findCachedView(convertView,
                    R.id.gameTitleText);
            TextView del = (TextView) ImageUtils.findCachedView(convertView, R.id.del);
            ImageLoader.getInstance().display(
                    attentionList.get(position).getCover_pic_url(), imageView,
                    R.drawable.game_defult_pgcard);
            imageView
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            tv.setText(attentionList.get(position).getName());

            if (editMode) {
                del.setVisibility(View.VISIBLE);
            } else {
                del.setVisibility(View.GONE);
            }
            // The delete listener is attached in both modes, but the button can only be tapped
            // while visible in edit mode.
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entity is looked up when the button is tapped, using the position this
                    // row was built for.
                    final AttentionEntity entity = attentionList.get(position);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final ApiResult result;
                            // Mobile games send mobile_game_id and the others send game_id, both
                            // with type "2". The request runs on a new thread.
                            if (entity.getIs_mobile_game()) {
                                result = Requests.user_follow_game.executePost(
                                        "mobile_game_id", entity.getId(), "type", "2");
                            } else {
                                result = Requests.user_follow_game.executePost(
                                        "game_id", entity.getId(), "type", "2");
                            }
                            // Only code 0 passes the entity to the handler; any other code leaves
                            // the row in place and reports nothing.
                            switch (result.code) {
                                case 0:
                                    Message msgMessage = handler.obtainMessage();
                                    msgMessage.what = 0;
                                    msgMessage.obj = entity;
                                    handler.sendMessage(msgMessage);
                                    break;
                                default:
                                    break;
                            }

                        }

                    }).start();
                }
            });

            return convertView;
        }

        /**
         * A Handler built with no Looper is bound to the thread that creates the adapter, so list
         * removal and redraw run on that thread, not on the request thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (attentionList != null) {
                            AttentionEntity entity = (AttentionEntity) msg.obj;
                            AttentionCache.deleteEntity(entity);
                            // Removal matches the entity object sent in the message.
                            attentionList.remove(entity);
                            // Example: unfollowing the last remaining game drops the size to 0, so
                            // the no-content view appears and page 1 becomes non-editable.
                            if (attentionList.size() == 0) {
                                loadingView.showNoContent();
                                MyAttentionActivity.pageEditStates.put(1, false);

                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Entering edit mode detaches the row click listener so taps don't open detail screens;
         * leaving restores it. The redraw then shows or hides every delete button.
         */
        public void toggleEditMode() {
            if (editMode) {
                listView.setOnItemClickListener(itemClickListener);
            } else {
                listView.setOnItemClickListener(null);
            }
            editMode = !editMode;
            notifyDataSetChanged();
        }
    }

}
