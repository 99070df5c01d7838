/*
 * Shows the locally stored news favorites in a pull-to-refresh list, paging them in memory 20 at a
 * time. loadLocalNews reads every favorite into allNews and copies the first page into shownNews,
 * which the adapter displays; scrolling to the end copies further pages, and pulling down clears
 * both lists and reloads. refreshView binds the adapter, switches the loading view, sets slot 0 of
 * MyCollectActivity.rightBtnVisible and posts a CollectChangeEvent. A PageEvent for position 0
 * toggles edit mode, and a tap opens the news by docid through UrlRouter.
 */
package com.netease.iplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.iplay.MyCollectActivity;
import com.netease.iplay.R;
import com.netease.iplay.adapter.CallbackBaseAdapter.ItemCountListener;
import com.netease.iplay.adapter.FavNewsAdapter;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.entity.FavNewsEntity;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.UrlRouter;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.MyPullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MyNewsColFragment extends BaseRetainFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected LoadingView loadingView;

    private MyPullToRefreshListView pullListView;
    private FavNewsAdapter adapter;
    /**
     * Every favorite from FavoriteStore; shownNews is the prefix of it that the adapter displays.
     */
    private ArrayList<FavNewsEntity> allNews;
    private ArrayList<FavNewsEntity> shownNews = new ArrayList<FavNewsEntity>();
    private int pageSize = 20;
    /**
     * 1-based count of pages copied into shownNews, each holding up to pageSize items.
     */
    private int currentPage = 1;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_news_col, null);
        pullListView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
        pullListView.getRefreshableView().setDividerHeight(0);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setHasMoreData(true);
        
        pullListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both lists must be empty before loadLocalNews, which appends to shownNews and
                // would otherwise duplicate rows.
                currentPage = 1;
                if(allNews!=null)
                    allNews.clear();
                shownNews.clear();
                pullListView.setScrollLoadEnabled(true);
                pullListView.setHasMoreData(true);
                loadLocalNews();
                refreshView();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With 45 favorites, the first pull goes to page 2 and copies items 20 to 39; the
                // second goes to page 3, copies 40 to 44, reaches index 45 and disables scroll
                // loading. With exactly 40, the second pull fails this test and disables it
                // instead.
                if(allNews.size()>currentPage*pageSize){
                    currentPage++;
                    for(int i=shownNews.size();i<currentPage*pageSize;i++){
                        if(i>=allNews.size()){
                            pullListView.setScrollLoadEnabled(false);
                            pullListView.setHasMoreData(false);
                            break;
                        }
                        shownNews.add(allNews.get(i));
                    }
                }else{
                    pullListView.setScrollLoadEnabled(false);
                    pullListView.setHasMoreData(false);
                }
                adapter.notifyDataSetChanged();
                pullListView.onPullUpRefreshComplete();
            }
        });
        
        pullListView.getRefreshableView().setOnItemClickListener(this);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);

        loadingView.setNoContentTxt("好文章，要收藏！");
        
        EventBus.getDefault().register(this);
        loadLocalNews();

        refreshView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadLocalNews() {
        allNews = FavoriteStore.getNewsFavorites(MyNewsColFragment.this.getActivity());
        // More than 20 shows only the first page; otherwise all are shown and scroll loading is
        // turned off, since no further page exists.
        if(allNews.size()>pageSize){
            for(int i=0;i<pageSize;i++){
                shownNews.add(allNews.get(i));
            }
        }else{
            for(FavNewsEntity entity:allNews){
                shownNews.add(entity);
            }
            pullListView.setScrollLoadEnabled(false);
            pullListView.setHasMoreData(false);
        }
        // The adapter is reused across pull-down refreshes and pointed at the same shownNews list
        // each time.
        if(adapter == null){
            adapter = new FavNewsAdapter(this.getActivity());
        }
        adapter.setFavNews(shownNews);
        adapter.setItemCountListener(new ItemCountListener() {

            @Override
            public void onItemCountChanged(int count) {

                // Only a count of zero reacts, hiding page 0's right button and showing
                // no-content.
                if (count == 0) {
                    MyCollectActivity.rightBtnVisible.put(0,false);
                    loadingView.showNoContent();
                }
            }
        });
    }

    private void refreshView() {
        pullListView.getRefreshableView().setAdapter(adapter);
        // The CollectChangeEvent tells EventBus subscribers whether any favorite is listed; the
        // empty case shows no-content after 1000 ms.
        if (shownNews == null || shownNews.size() == 0) {
            EventBus.getDefault().post(new CollectChangeEvent(false));
            MyCollectActivity.rightBtnVisible.put(0,false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    loadingView.showNoContent();
                }
            }, 1000);

        } else {
            EventBus.getDefault().post(new CollectChangeEvent(true));
            MyCollectActivity.rightBtnVisible.put(0,true);
            loadingView.showContent();
        }
        
      // Also runs on the first load from onInitView, when no pull is in progress.
      pullListView.onPullDownRefreshComplete();

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Taken from the adapter, so position matches the displayed shownNews rows.
        FavNewsEntity favNews = adapter.getNews(position);
        IndexNewsEntity entity = new IndexNewsEntity();
        entity.setDocid(favNews.docid);
        UrlRouter.openIndexNews(getActivity(), entity, false);
    }

    public void onEvent(final MyCollectActivity.PageEvent event) {

        // Position 0 is this page in MyCollectActivity's PageEvent.
        if (event.position == 0) {
            // 如果当前页是收藏页面
            adapter.toggleEditMode();
        }
    }   

    public class CollectChangeEvent {
        public boolean hasItems;
        public CollectChangeEvent(boolean hasItems){
            this.hasItems = hasItems;
        }
    }
}
