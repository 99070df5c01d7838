/*
 * Shows the user's saved forum threads in a pull-to-refresh list, one page of twenty at a time.
 * loadFavThreads reads every favorite from FavoriteStore into allThreads and appends the first
 * page to threads, which is the list handed to the adapter. A pull-up appends the next page from
 * allThreads. A pull-down or onResume clears both lists, resets pageIndex and loads again.
 * bindAdapter then attaches the adapter, switches between the content and the empty view, and sets
 * entry 2 of MyCollectActivity.rightBtnVisible. The fragment registers with EventBus in onInitView
 * and unregisters in onDestroy.
 */
package com.netease.iplay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.iplay.MyCollectActivity;
import com.netease.iplay.R;
import com.netease.iplay.adapter.CallbackBaseAdapter;
import com.netease.iplay.adapter.FavThreadAdapter;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.entity.bbs.FavThreadEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyThreadColFragment extends BaseRetainFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the caller attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_my_news_col, null);
        listView = (MyPullToRefreshListView) v.findViewById(R.id.listView);
        listView.getRefreshableView().setFooterDividersEnabled(true);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This is the same reset as onResume. threads must be emptied first because
                // loadFavThreads only appends to it.
                pageIndex = 1;
                if (allThreads != null)
                    allThreads.clear();
                threads.clear();
                listView.setScrollLoadEnabled(true);
                listView.setHasMoreData(true);
                loadFavThreads();
                bindAdapter();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page exists only if the cached list is longer than the pages already
                // shown. With 45 favorites: at pageIndex 1, 45 > 20, so pageIndex becomes 2 and
                // items 20 to 39 are added. At pageIndex 2, 45 > 40, so pageIndex becomes 3 and
                // items 40 to 44 are added. Then i reaches 45 and the else branch turns scroll
                // loading off.
                if (allThreads.size() > pageIndex * pageSize) {
                    pageIndex++;
                    // Starting at threads.size() continues from the last shown item, so rows
                    // already in the list are not added again.
                    for (int i = threads.size(); i < pageIndex * pageSize; i++) {
                        if (i < allThreads.size()) {
                            threads.add(allThreads.get(i));
                        } else {
                            listView.setScrollLoadEnabled(false);
                            listView.setHasMoreData(false);
                            break;
                        }
                    }
                } else {
                    listView.setScrollLoadEnabled(false);
                    listView.setHasMoreData(false);
                }
                // Redraws the rows and ends the footer's loading state in both branches.
                adapter.notifyDataSetChanged();
                listView.onPullUpRefreshComplete();
            }
        });
        listView.getRefreshableView().setOnItemClickListener(this);
        loadingView = (LoadingView) v.findViewById(R.id.loadingview);
        loadingView.setNoContentTxt("好帖子，要收藏！");
        // loadData has an empty body in this class.
        loadData();
        loadFavThreads();
        bindAdapter();
        // Registration lets onEvent receive PageEvent posts.
        EventBus.getDefault().register(this);
        return v;
    }

    private MyPullToRefreshListView listView;
    protected LoadingView loadingView;

    private FavThreadAdapter adapter;
    /**
     * pageSize is the page length and pageIndex is the number of pages currently copied into
     * threads.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    private ArrayList<FavThreadEntity> threads = new ArrayList<FavThreadEntity>();
    /**
     * Full favorites list, replaced on every load; null until loadFavThreads first runs.
     */
    private ArrayList<FavThreadEntity> allThreads;

    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the store each time the fragment returns to the foreground.
        pageIndex = 1;
        if (allThreads != null)
            allThreads.clear();
        threads.clear();
        listView.setScrollLoadEnabled(true);
        listView.setHasMoreData(true);
        loadFavThreads();
        bindAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadFavThreads() {
        allThreads = FavoriteStore.getThreadFavorites(getActivity());

        // With more than pageSize favorites, only the first twenty are copied and scroll loading
        // stays on. Otherwise all are copied and paging is switched off. For example, 12 favorites
        // gives one page and no footer.
        if (allThreads.size() > pageSize) {
            for (int i = 0; i < pageSize; i++) {
                threads.add(allThreads.get(i));
            }
        } else {
            for (FavThreadEntity thread : allThreads)
                threads.add(thread);

            listView.setScrollLoadEnabled(false);
            listView.setHasMoreData(false);
        }
        // The adapter is created once and reused across reloads.
        if (adapter == null) {
            adapter = new FavThreadAdapter(getActivity());
        }
        adapter.setThreads(threads);
        // If the adapter reports zero items, entry 2 of rightBtnVisible is hidden and the empty
        // view is shown.
        adapter.setItemCountListener(new CallbackBaseAdapter.ItemCountListener() {
            @Override
            public void onItemCountChanged(int count) {
                if (count == 0) {
                    MyCollectActivity.rightBtnVisible.put(2, false);
                    loadingView.showNoContent();
                }
            }
        });
    }

    private void bindAdapter() {
        listView.getRefreshableView().setAdapter(adapter);
        // An empty list hides the button at entry 2. The no-content view is shown after a 1000 ms
        // delay through a Handler on the calling thread's looper.
        if (threads == null || threads.size() == 0) {
            MyCollectActivity.rightBtnVisible.put(2, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.showNoContent();
                }
            }, 1000);

        } else {
            MyCollectActivity.rightBtnVisible.put(2, true);
            loadingView.showContent();
        }
        // Ends the pull-down indicator whether bindAdapter was called from a refresh, from
        // onInitView or from onResume.
        listView.onPullDownRefreshComplete();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ForumThreadDetailActivity.class);
        // position indexes threads directly. Each FavThreadEntity is converted to a
        // ForumThreadEntity before it goes into the extra.
        intent.putExtra("thread", ForumThreadEntity.fav2ForumThread(threads.get(position)));
        intent.putExtra("src", true);
        startActivity(intent);
    }

    /**
     * Only PageEvent position 2 toggles the adapter's edit mode, the same index this fragment
     * writes in rightBtnVisible.
     */
    public void onEvent(MyCollectActivity.PageEvent event) {
        if (event.position == 2)
            adapter.toggleEditMode();
    }
}
