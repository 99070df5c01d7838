/*
 * Lists the topic sources the user follows, fetched with ApiClient.getTopicOrderSources, in a
 * drag-sortable list whose order is sent back to the server. loadData stores the result in
 * jingXuanList; refreshView then builds a JingXuanAdapter that reads that list, sets slot 0 of
 * MyAttentionActivity.pageEditStates, posts a CollectChangeEvent and replaces the
 * JingxuanCollectStore cache. Dragging reorders jingXuanList and calls syncOrder. Deleting in edit
 * mode cancels the follow on a worker thread and removes the row through the adapter's Handler. An
 * EVENT_CATECOLL_CHANGE broadcast clears and reloads the list, and a PositionEvent for position 0
 * toggles edit mode.
 */
package com.netease.iplay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.iplay.MyAttentionActivity;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.jingxuan.JingxuanCollectStore;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.widget.draglistview.DragSortListView;
import com.netease.iplay.widget.loadingview.LoadingView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySelectFragment extends BaseRetainFragment {
    protected LoadingView loadingView;

    private DragSortListView listView;
    private RelativeLayout emptyLayout;
    private JingXuanAdapter adapter;
    private IntentFilter filter;
    private boolean receiverRegistered;
    /**
     * Holds the count read from AppPrefs.getHintShowCount; while it is 2 or less, emptyLayout is
     * shown next to a non-empty list.
     */
    private int screenWidth;

    /**
     * Read and reordered directly by JingXuanAdapter; loadData replaces the reference with the
     * server's list, which can be null.
     */
    private List<JingXuanEntity> jingXuanList = new ArrayList<JingXuanEntity>();
    Gson gson = new Gson();

    private DragSortListView.OnItemMoveListener dropListener = new DragSortListView.OnItemMoveListener() {

        @Override
        public void onItemMoved(int from, int to) {
            // Moves the item by removing it and reinserting it at the target index: with A, B, C
            // and a move from 0 to 2, the list becomes B, C and then B, C, A. syncOrder then sends
            // that order.
            JingXuanEntity item = (JingXuanEntity) adapter.getItem(from);

            adapter.notifyDataSetChanged();
            adapter.removeItem(item);
            adapter.insertItem(item, to);

            syncOrder();
        }

    };
    /**
     * Clears the list so the adapter shows nothing, shows the loading view and refetches.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (jingXuanList != null) {
                jingXuanList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadingView.showLoading();
            loadData();
        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view; refreshView stores this value plus one. If the stored count starts
        // at 0, the views read 0, 1 and 2 and show the hint, and from the fourth view on the hint
        // is hidden.
        screenWidth = AppPrefs.getHintShowCount(getActivity());

        final View view = inflater.inflate(R.layout.myselect_fragment, null);
        listView = (DragSortListView) view.findViewById(R.id.sort_lv);
        listView.setDividerHeight(0);

        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rlMes);
        loadingView.setNoContentTxt("你还未关注任何精选栏目");
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {

            /**
             * 重新加载
             */
            @Override
            public void onRetry() {
                loadData();
            }
        });

        listView.setDropListener(dropListener);
        listView.setOnItemClickListener(itemClickListener);
        // While the hint applies, dragging hides emptyLayout and ending the drag shows it again.
        listView.setDragIsShow(new DragSortListView.DragShowListener() {

            @Override
            public void onDragShow(boolean isDrag) {

                if (screenWidth <= 2) {

                    if (!isDrag) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        loadData();

        EventBus.getDefault().register(this);

        // The receiverRegistered flag lets onDestroy and the delete handler unregister only while
        // the receiver is registered.
        filter = new IntentFilter("com.netease.iplay.EVENT_CATECOLL_CHANGE");
        getActivity().registerReceiver(changeReceiver, filter);
        receiverRegistered = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (receiverRegistered) {
            getActivity().unregisterReceiver(changeReceiver);
            receiverRegistered = false;
        }
    }

    void loadData() {
        ApiClient client = ApiClient.getInstance();
        // On success the returned list, possibly null or empty, replaces jingXuanList and
        // refreshView handles each case.
        client.getTopicOrderSources(1, 100, new JsonResponseCallback<List<JingXuanEntity>>() {

            @Override
            public void onError(Exception e, String msg) {
                loadingView.showError();
            }

            @Override
            public void onSuccess(List<JingXuanEntity> t) {
                jingXuanList = t;
                refreshView();
            }
        });
    }

    void refreshView() {

        // An empty or null list clears edit state slot 0, posts CollectChangeEvent(false) and
        // shows no-content after 1000 ms.
        if (jingXuanList == null || jingXuanList.size() == 0) {
            MyAttentionActivity.pageEditStates.put(0, false);
            EventBus.getDefault().post(new CollectChangeEvent(false));
            emptyLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    loadingView.showNoContent();
                }
            }, 1000);

        } else {
            EventBus.getDefault().post(new CollectChangeEvent(true));
            MyAttentionActivity.pageEditStates.put(0, true);
            loadingView.showContent();
            // A new adapter is built on every non-empty load, so edit mode starts off again.
            adapter = new JingXuanAdapter();
            listView.setAdapter(adapter);

            // Each load with content stores the count plus one; the field itself changes only on
            // the next onInitView.
            if (screenWidth > 2) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                AppPrefs.setHintShowCount(getActivity(), screenWidth + 1);
            }
            // 替换本地缓存
            JingxuanCollectStore.replaceCollects(jingXuanList);
        }
    }

    void syncOrder() {
        ApiClient client = ApiClient.getInstance();
        // On success other screens are told through EVENT_CATE_CHANGE, unless the activity has
        // finished. A failure shows the message with alert and leaves the dragged order in place
        // locally.
        client.sortTopicOrderSources(buildOrderJson(), new JsonResponseCallback<String>() {

            @Override
            public void onSuccess(String t) {

                if (!isActivityFinished()) {

                    getActivity().sendBroadcast(new Intent("com.netease.iplay.EVENT_CATE_CHANGE"));
                }
            }

            @Override
            public void onError(Exception e, String msg) {

                alert(msg);
            }

        });
    }

    /**
     * Maps each topic id to its 1-based position, so ids a, b, c give {a:1, b:2, c:3}. Because it
     * is a HashMap, the key order in the JSON may differ from the list order.
     */
    private String buildOrderJson() {
        Map<Object, Integer> orders = new HashMap<Object, Integer>();
        for (int i = 1; i <= jingXuanList.size(); i++) {
            orders.put(jingXuanList.get(i - 1).getId(), i);
        }

        return gson.toJson(orders);
    }

    private class JingXuanAdapter extends BaseAdapter implements View.OnClickListener {
        private boolean editMode = false;
        /**
         * Message what 0 comes from the delete thread, with the removed entity in obj, so the list
         * changes and broadcasts run on the Handler's thread instead of the worker.
         */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        if (jingXuanList != null) {
                            JingXuanEntity entity = (JingXuanEntity) msg.obj;
                            jingXuanList.remove(entity);

                            // Deleting the last entry switches to no-content, hides the hint and
                            // clears page 0's edit state.
                            if (jingXuanList.size() == 0) {
                                loadingView.showNoContent();
                                emptyLayout.setVisibility(View.GONE);
                                MyAttentionActivity.pageEditStates.put(0, false);
                            }

                            // While registered, the receiver is unregistered while the change
                            // broadcast is sent, then registered again with the same filter.
                            if (receiverRegistered) {
                                getActivity().unregisterReceiver(changeReceiver);
                            }
                            getActivity().sendBroadcast(new Intent(
                                    "com.netease.iplay.EVENT_CATECOLL_CHANGE"));
                            if (receiverRegistered) {
                                getActivity().registerReceiver(changeReceiver, filter);
                            }
                            notifyDataSetChanged();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        @Override
        public int getCount() {
            // Reads jingXuanList directly; refreshView creates an adapter only for a non-empty
            // list.
            return jingXuanList.size();
        }

        @Override
        public Object getItem(int position) {
            return jingXuanList.get(position);
        }

        public void insertItem(JingXuanEntity item, int to) {

            jingXuanList.add(to, item);
            notifyDataSetChanged();

        }

        public void removeItem(JingXuanEntity item) {
            jingXuanList.remove(item);
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.attention_select_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TextView titleTextView = holder.titleView;
            TextView sortTextView = holder.sortView;
            if (position == 0) {
                sortTextView.setVisibility(View.GONE);
            } else {

                sortTextView.setVisibility(View.GONE);
            }

            titleTextView.setText(jingXuanList.get(position).getTopicName());
            TextView delete = holder.deleteView;

            // The delete label appears only in edit mode; toggleEditMode refreshes the rows to
            // apply it.
            if (editMode) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entity is taken from the position bound when getView ran.
                    final JingXuanEntity entity = jingXuanList.get(position);

                    // 网络请求，删除并同步
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Requests cancelCollect = Requests.cancel_coll_cate;
                            // Only code 0 removes the local cache entry and notifies the handler;
                            // any other code leaves the list unchanged.
                            switch (cancelCollect.executePostReplaceParams(
                                    "sourceType", entity.getSourceType(),
                                    "topicId", entity.getTopicId()).code) {
                                case 0:// 成功
                                    JingxuanCollectStore.removeCollect(entity);

                                    Message msg = handler.obtainMessage();
                                    msg.what = 0;
                                    msg.obj = entity;
                                    handler.sendMessage(msg);

                                    break;

                            }

                        }
                    }).start();

                }
            });

            return convertView;

        }

        private class ViewHolder {
            TextView titleView;
            TextView sortView;
            TextView deleteView;

            ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_name);
                sortView = (TextView) view.findViewById(R.id.tvSort);
                deleteView = (TextView) view.findViewById(R.id.del);

            }

        }

        @Override
        public void onClick(View v) {

        }

        // 切换编辑模式
        public void toggleEditMode() {
            // Does nothing for a null or empty list. Entering edit mode hides the hint and
            // disables row taps; leaving it restores taps and shows the hint again while the count
            // is below 3.
            if (jingXuanList != null && jingXuanList.size() != 0) {
                if (editMode) {
                    if (screenWidth < 3) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    listView.setOnItemClickListener(itemClickListener);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setOnItemClickListener(null);
                }

                editMode = !editMode;

                notifyDataSetChanged();

            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            // The tapped entity is passed to ArticleListActivity as a Serializable extra under
            // JingXuanEntity.
            Intent intent = new Intent(getActivity(), ArticleListActivity.class);

            intent.putExtra("JingXuanEntity", (Serializable) jingXuanList.get(position));

            startActivity(intent);

        }

    };

    /**
     * Position 0 in MyAttentionActivity's PositionEvent is this page.
     */
    public void onEvent(final MyAttentionActivity.PositionEvent event) {

        if (event.position == 0) {

            adapter.toggleEditMode();

        }
    }

    /**
     * Posted by refreshView with hasItems set to whether jingXuanList has entries.
     */
    public static class CollectChangeEvent {
        public boolean hasItems;

        public CollectChangeEvent(boolean hasItems) {
            this.hasItems = hasItems;
        }
    }

}
