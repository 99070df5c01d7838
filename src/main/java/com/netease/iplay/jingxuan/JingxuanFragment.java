/*
 * Shows the user's collected topics or, when there are none, a few suggested topics beneath a
 * header of news banners. loadCallback loads from cache or network, chooses the data source and
 * sets showingCategories. onPageStart then attaches listAdapter or categoryAdapter. onPageEnd
 * fills the header and starts UpdateTopicsTask, which writes per-topic update counts into
 * listAdapter's entries. A receiver registered in onCreateView and removed in onDestroyView
 * reloads the list on login, logout and collection changes.
 */
package com.netease.iplay.jingxuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.netease.analytics.Analytics;
import com.netease.iplay.GameColumnActivity_;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.artilce.ArticleListActivity;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.entity.TopicUpdateEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JingxuanFragment extends LazyFragment {

    private CompositeRecyclerView recyclerView;
    private JingXuanAddAdapter listAdapter;
    private JingxuanCategoryAdapter categoryAdapter;
    private JingxuanHeaderView headerView;
    private UpdateTopicsTask updateTask;

    private HeaderFooterAdapter.OnItemClickListener itemClickListener;
    /**
     * showingCategories is written by both load methods and read by onPageStart, so the adapter
     * choice follows whichever load ran last.
     */
    private CompositeRecyclerView.LoadListener loadCallback = new CompositeRecyclerView.DefaultLoadListener<JingXuanEntity>() {
        // Both the cached and the network header news are kept; onPageEnd prefers the network
        // copy.
        private List<NewsItemEntity> cachedHeaderNews;
        private List<NewsItemEntity> remoteHeaderNews;
        private boolean showingCategories;

        @Override
        public List<JingXuanEntity> loadLocal(int refreshType, int page, int offset) throws IplayException {
            // The HTTP cache directive answers only from cache and accepts responses up to 1209600
            // seconds (14 days) stale, so this path needs no network.
            cachedHeaderNews = API.executeCall(ApiClient.getApiService().getJingxuanHeaderNews(
                    "only-if-cached, max-stale=1209600"));
            List<JingXuanEntity> data;
            if(AppSettings.isLoggedIn()){
                data = API.executeCall(ApiClient.getApiService().getSelectedCollList(
                    "only-if-cached, max-stale=1209600", 1, 100));
                // An empty server list for a logged-in user falls back to the local store.
                if(data == null || data.size() == 0)
                    data = JingxuanCollectStore.getCollects();
            }else{
                data = JingxuanCollectStore.getCollects();
            }
            // With nothing collected, suggested categories are shown instead, trimmed by
            // selectTopics to three source-type-0 and two source-type-1 entries.
            if(data == null || data.size() <= 0){
                data = API.executeCall(ApiClient.getApiService().getJingxuanCategory(
                        "only-if-cached, max-stale=1209600"));
                if (data != null) data = selectTopics(data, 3, 2);
                showingCategories = true;
            }else{
                showingCategories = false;
            }
            if(data != null){
                // Because getCollects and selectTopics return new lists, the stored list never
                // receives this null.
                data.add(null);// add footer
            }
            return data;

        }

        @Override
        public List<JingXuanEntity> loadRemote(int refreshType, int page, int offset) throws IplayException {
            List<JingXuanEntity> categories;
            try {
                // A header failure is only printed, so topics still load. remoteHeaderNews then
                // keeps its value from the previous load.
                remoteHeaderNews = API.executeCall(ApiClient.getApiService().getJingxuanHeaderNews(
                        "no-cache"));
            } catch (IplayException e) {
                e.printStackTrace();
            }
        	List<JingXuanEntity> data;
            if(AppSettings.isLoggedIn()){
                data = API.executeCall(ApiClient.getApiService().getSelectedCollList(
                        "no-cache", 1, 100));
                // When the server has no list but the local store does, the local topics are
                // uploaded as JSON in one batch and shown.
                if(data == null || data.size() == 0){
                    data = JingxuanCollectStore.getCollects();
                    if(data != null && data.size() != 0){
                        Gson gson = new Gson();
                        Requests.collect_cate_batch.executePost("data", gson.toJson(data));
                    }
                }else{//同步之前的订阅
                    // When the server has a list, each entry is marked collected and the server
                    // list replaces the local store.
                    for (JingXuanEntity entity : data) {
                        entity.setCollectState(1);
                    }
                    JingxuanCollectStore.replaceCollects(data);
                }
            }else{
                data = JingxuanCollectStore.getCollects();
            }
            if(data != null && data.size() > 0){
                showingCategories = false;
            }else {
                categories = API.executeCall(ApiClient.getApiService().getJingxuanCategory(
                            "no-cache"));
                // A null category response leaves data null, so no footer is appended.
                data = categories != null ? selectTopics(categories, 3, 2) : null;
                showingCategories = true;
            }
            if (data != null) data.add(null);
            return data;
        }

        @Override
        public void onPageStart() {
            // The no-topic hint is shown only above the suggested categories.
            if(showingCategories){
                recyclerView.setAdapter(categoryAdapter);
                headerView.setNoTopicVisible(true);
            }else{
                recyclerView.setAdapter(listAdapter);
                headerView.setNoTopicVisible(false);
            }
        }

        @Override
        public void onPageEnd(boolean success) {
            if (success) {
                startUpdateTask();
                recyclerView.setNoMoreData(); // 去掉前后上拉提示
                // The refresh header is hidden only after a successful load.
                recyclerView.getRefreshHeader().setVisibility(View.GONE);
            }
            // If neither news list has content, setData ignores it and the old banners stay.
            if (remoteHeaderNews != null) {
                headerView.setData(remoteHeaderNews);
            } else {
                headerView.setData(cachedHeaderNews);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Login and logout events reload everything; the two change events reload only when an
        // adapter is attached.
        IntentFilter filter = new IntentFilter("com.netease.iplay.EVENT_LOGIN");
        filter.addAction("com.netease.iplay.EVENT_LOGOUT");
        filter.addAction("com.netease.iplay.EVENT_CATECOLL_CHANGE");
        filter.addAction("com.netease.iplay.EVENT_CATE_CHANGE");
        getActivity().registerReceiver(updateReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so each created view registers the
        // receiver once.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (updateTask != null) {
            // A pending update is cancelled so it can't touch the views after the fragment is
            // gone.
            updateTask.cancel(true);
            updateTask = null;
        }
        super.onDestroy();
    }


    public static Fragment newInstance() {
        Fragment newFrag = new JingxuanFragment();
        return newFrag;
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jingxuan_copy, container, false);
        recyclerView = (CompositeRecyclerView) view.findViewById(R.id.compositeRecyclerView);
        recyclerView.setGrayHeader();
        recyclerView.setLoadListener(loadCallback);
        headerView = new JingxuanHeaderView(getContext());
        recyclerView.setHeaderView(headerView,true);

        listAdapter = new JingXuanAddAdapter(getActivity());
        itemClickListener = new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The last row opens GameColumnActivity_. The other rows log analytics and open
                // ArticleListActivity with the entity as a Serializable extra.
                if (listAdapter.isLastItem(position)) {
                    Intent intentPlex = new Intent(getContext(), GameColumnActivity_.class);
                    startActivity(intentPlex);
                } else {
                    Analytics.getInstance().trackEvent("SingleColumn");
                    Analytics.getInstance().trackLabeledEvent("SingleColumnClick", listAdapter.getItem(position).getTopicName(), null);
                    Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                    intent.putExtra("JingXuanEntity", (Serializable) listAdapter.getItem(position));
                    getActivity().startActivity(intent);
                }
            }
        };
        listAdapter.setOnItemClickListener(itemClickListener);

        categoryAdapter = new JingxuanCategoryAdapter(getActivity());
        categoryAdapter.setModeChangeListener(new JingxuanCategoryAdapter.OnModeChangeListener() {
            @Override
            public void onModeChange(boolean newMode) {
                // true comes on the first collect and switches the hint to the pull-to-refresh
                // prompt. false comes when the count is zero.
                if (newMode) {
                    headerView.setNoTopicText(R.string.pull_to_refresh_collect);
                } else {
                    headerView.setNoTopicText(R.string.no_topic_collected);
                }
            }
        });
        // Same routing as the list click, without the analytics events.
        categoryAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    if(categoryAdapter.isLastItem(position)){
            			Intent intentPlex=new Intent(getContext(),GameColumnActivity_.class);
            			startActivity(intentPlex);
                    }else {
                        Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                        intent.putExtra("JingXuanEntity", (Serializable) categoryAdapter.getItem(position));
                        getActivity().startActivity(intent);
                    }
                }
         });



        return view;
    }

    @Override
    protected void onLazyLoad() {
        recyclerView.refresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // A stale list is scrolled back to the top when the fragment becomes visible again.
        if (recyclerView != null && recyclerView.isDataStale()) {
            recyclerView.scrollToTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update counts are refreshed on resume only while the collected-topic list is attached
        // and holds data.
        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof JingXuanAddAdapter)
                || listAdapter.getData() == null
                || listAdapter.getData().size() == 0) {
            return;
        }
        refreshData();
    }

    protected void refreshData() {
        startUpdateTask();
    }

    private void startUpdateTask() {
        // Only one update task runs at a time; a call while one is running does nothing.
        if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateTask = new UpdateTopicsTask(getActivity());
            updateTask.execute();
        }
    }

    private void updateTopics() {
        try {
            // Errors are logged, not rethrown, so a failed fetch leaves the existing counts
            // unchanged.
            List<TopicUpdateEntity> list = API.executeCall(ApiClient.getApiService().getUpdateTopic(buildTopicIdParam()));
            if (list != null && list.size() > 0) {
                for (TopicUpdateEntity entity : list) {
                    // Each returned update is applied to the first entry with an equal topic id.
                    // Updates with no matching entry are ignored; the null footer entry matches none.
                    for (JingXuanEntity jxEntity : listAdapter.getData()) {
                        if (jxEntity != null && jxEntity.getTopicId().equals(entity.getTid())) {
                            jxEntity.setUpdateNum(entity.getUpdateNum());
                           break;
                        }
                    }
                }
            }
        } catch (IplayException e) {
            AppLog.info("JingXuanFragment", "Update topic : " + e.toString());
        }

    }
    /**
     * Joins the topic ids with commas, adding "%7C" (an encoded "|") and the newest cached doc
     * when one exists. For example, topic 12 with doc D9 and topic 34 with none give "12%7CD9,34".
     * An empty list gives "".
     */
    private String buildTopicIdParam() {
        StringBuffer buffer = new StringBuffer();
        List<JingXuanEntity> entities = listAdapter.getData();
        if (entities != null && entities.size() != 0) {
            for (JingXuanEntity entity : entities) {
                if(entity != null){
                    String topicId = entity.getTopicId();
                    String newestDoc = JingXuanCache.getNewestDoc(entity.getTopicId());
                    buffer.append(topicId)
                        .append(TextUtils.isEmpty(newestDoc)?"":"%7C"+newestDoc)
                        .append(",");
                }
            }
        }
        String result = buffer.toString();
        // Removes the trailing comma left by the loop.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two change events do nothing until onPageStart has attached one of the adapters.
            String action = intent.getAction();
            if ("com.netease.iplay.EVENT_LOGIN".equals(action) || "com.netease.iplay.EVENT_LOGOUT".equals(action)) {
                recyclerView.refresh();
            } else if ("com.netease.iplay.EVENT_CATECOLL_CHANGE".equals(action) || "com.netease.iplay.EVENT_CATE_CHANGE".equals(action)) {
                if (recyclerView.getAdapter() instanceof JingXuanAddAdapter) {
                    recyclerView.refresh();
                }else if(recyclerView.getAdapter() instanceof JingxuanCategoryAdapter){
                    recyclerView.refresh();
                }
            }

        }
    };
    
    /**
     * Keeps input order, taking up to bbsCount type-0 and newsCount type-1 entries and skipping
     * other types. With (3, 2) and types [0,0,1,0,0,1,1], it takes the entries at indices 0, 1, 2,
     * 3 and 5 and then stops. Short input yields fewer entries.
     */
    private List<JingXuanEntity> selectTopics(List<JingXuanEntity> data, int bbsCount, int newsCount) {
        List<JingXuanEntity> _data = new ArrayList<JingXuanEntity>();
        int bbsCountSelected = 0;
        int newsCountSelected = 0;
        for(JingXuanEntity entity: data) {
            switch(entity.getSourceType()) {
            case 0:
                if(bbsCountSelected < bbsCount) {
                    _data.add(entity);
                    bbsCountSelected++;                    
                }
                break;
            case 1:
                if(newsCountSelected < newsCount) {
                    _data.add(entity);
                    newsCountSelected++;                    
                }
                break;
            }
            // Stops scanning once both quotas are filled.
            if(_data.size() == bbsCount + newsCount) {
                break;
            }
        }
        return _data;
    }

    class UpdateTopicsTask extends BaseAsyncTask<Void, Void, Void> {


        public UpdateTopicsTask(Context context) {
            super(context);

        }
        @Override
        protected Void runTask(Void... params) throws IplayException {
            updateTopics();
            return null;
        }

        @Override
        protected void onTaskResult(Void result) {
            // Redraws only if listAdapter is still attached; otherwise the new counts wait in the
            // entities.
            if (recyclerView.getAdapter() == listAdapter) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
