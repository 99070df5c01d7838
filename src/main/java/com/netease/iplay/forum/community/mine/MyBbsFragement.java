/*
 * Shows the user's forum columns in one recycler view that switches between two adapters. Each
 * load fetches the forum list from the HTTP cache or the network and merges it with the columns
 * saved in BbsColumnCache. With nothing saved, it offers the six heaviest columns to collect
 * through FavForumAdapter; otherwise it shows the saved columns, refreshed from the server,
 * through the drag-sortable BbsShowAdapter. The load listener records which case applies in
 * hasCache, and onPageStart reads it to pick the adapter and the hint. A string event on the
 * EventBus triggers a reload, so subscribing in onCreate and unsubscribing in onDestroy must stay
 * paired.
 */
package com.netease.iplay.forum.community.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.cache.BbsColumnCache;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.community.mainPage.CommunityFragment;
import com.netease.iplay.forum.community.map.BbsColumnEntity;
import com.netease.iplay.forum.community.map.BbsListEntity;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBbsFragement extends LazyFragment {
    private static final String logTag = MyBbsFragement.class.getSimpleName();

    private CompositeRecyclerView bbsListView;
    private BbsShowAdapter showAdapter;
    private FavForumAdapter collectAdapter;
    private RelativeLayout sortLayout;
    private TextView collectHint;
    private HeaderFooterAdapter.OnItemClickListener showClickListener;
    private HeaderFooterAdapter.OnItemClickListener collectClickListener;

    private LinearLayout recordLayout;
    /**
     * How many times the sort hint has been shown, read once from preferences in onCreate.
     */
    private int showCount;
    private CommunityFragment communityFragment;

    public static Fragment newInstance() {
        MyBbsFragement fm = new MyBbsFragement();
        return fm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        showCount = AppPrefs.getSortHintCount(getActivity());
    }


    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_bbs_refactor, container, false);
        recordLayout = (LinearLayout) v.findViewById(R.id.record);
        recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyBrowseRecordActivity.class);
                getActivity().startActivity(intent);
            }
        });

        sortLayout = (RelativeLayout) v.findViewById(R.id.rl_sort);

        // Inflated without a parent and handed to the list as its header; collectHint inside it is
        // the text that the collect-state listener rewrites.
        View headerView = inflater.inflate(R.layout.item_header_mybbs, null);
        collectHint = (TextView) headerView.findViewById(R.id.collect_hint);

        bbsListView = (CompositeRecyclerView) v.findViewById(R.id.crv_bbs);
        bbsListView.setGrayHeader();
        bbsListView.setHeaderView(headerView, true);
        bbsListView.resetDragState();
        bbsListView.setLoadListener(loadListener);

        collectAdapter = new FavForumAdapter(getActivity());
        collectClickListener = new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The data ends with a null placeholder for the find-more row, so the last
                // position opens the community tab instead of a forum; an empty list is ignored.
                List<BbsColumnEntity> datas = collectAdapter.getData();
                if (datas == null || datas.size() == 0) {
                    return;
                }
                if (position == datas.size() - 1) {
                    // last item is the "find more" entry
                    if (communityFragment != null) {
                        communityFragment.selectTab(2);
                    }
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", datas.get(position).getModelName());
                    Analytics.getInstance().trackEvent("BbsMyForum", map);

                    // show bbs details
                    Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
                    // The fid is passed as a string, built by concatenating it to an empty string.
                    intent.putExtra("forum_fid", "" + datas.get(position).getFid());
                    startActivity(intent);
                }
            }
        };
        collectAdapter.setOnItemClickListener(collectClickListener);
        collectAdapter.setStateListener(new FavForumAdapter.OnEmptyStateListener() {
            @Override
            public void onStateChanged(boolean collectFlag) {
                // True arrives when the collect counter reaches 1, false when it returns to 0.
                if (collectFlag) {
                    collectHint.setText(R.string.pull_to_refresh_bbs_collect);
                } else {
                    collectHint.setText(R.string.no_bbs_collected);
                }
            }
        });

        showAdapter = new BbsShowAdapter(getActivity(), this);
        showClickListener = new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Unlike the collect list, no position is treated specially here.
                List<BbsColumnEntity> datas = showAdapter.getData();
                Analytics.getInstance().trackEventWithLabel("BbsMyForum", null, datas.get(position).getModelName());

                Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
                intent.putExtra("forum_fid", "" + datas.get(position).getFid());
                startActivity(intent);
            }
        };

        showAdapter.setOnItemClickListener(showClickListener);

        // Starts the first load as soon as the view exists; onLazyLoad starts another each time
        // lazy loading fires.
        bbsListView.refresh();
        return v;
    }

    @Override
    protected void onLazyLoad() {
        bbsListView.refresh();
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        // When the list reports stale data, leaving the page scrolls it back to the top.
        if(bbsListView!=null && bbsListView.isDataStale()){
            bbsListView.scrollToTop();
        }
    }

    private CompositeRecyclerView.LoadListener<BbsColumnEntity> loadListener =
            new CompositeRecyclerView.DefaultLoadListener<BbsColumnEntity>() {

        // Set by buildColumns during a load and read by onPageStart; true means no columns were
        // saved and the collect list is shown.
        private boolean hasCache;

        @Override
        public List<BbsColumnEntity> loadLocal(int pageIndex, int count, int total) throws IplayException {
            // The only-if-cached directive with max-stale asks for the locally cached response,
            // accepting it even when stale within that limit, without contacting the server.
            List<BbsListEntity> datas = API.executeCall(ApiClient.getApiService().getBbsList("only-if-cached, max-stale=1209600"));
            return buildColumns(datas);
        }

        @Override
        public List<BbsColumnEntity> loadRemote(int pageIndex, int count, int total) throws IplayException {
            // no-cache makes the response be validated with the server before use.
            List<BbsListEntity> datas = API.executeCall(ApiClient.getApiService().getBbsList("no-cache"));
            return buildColumns(datas);
        }

        @Override
        public void onPageStart() {
            // Both branches set the adapter, so the list that the last buildColumns chose is the
            // one displayed; the collect branch also resets the counter so the hint reads as
            // nothing collected.
            if (hasCache) {
                sortLayout.setVisibility(View.GONE);
                collectHint.setVisibility(View.VISIBLE);
                collectAdapter.setState(0);
                bbsListView.setAdapter(collectAdapter);
            } else {
                showSortHint();
                collectHint.setVisibility(View.GONE);
                bbsListView.setAdapter(showAdapter);
            }
        }

        @Override
        public void onPageEnd(boolean hasLoadCache) {
            bbsListView.getRefreshHeader().setVisibility(View.GONE);
        }

        private List<BbsColumnEntity> buildColumns(List<BbsListEntity> datas) {
            List<BbsColumnEntity> showDatas = new ArrayList<BbsColumnEntity>();
            // Flattens every group's columns into one list.
            for (BbsListEntity entity: datas) {
                showDatas.addAll(entity.getDetailList());
            }

            Log.i(logTag, "Version : " + DeviceInfo.getAppVersionName(getActivity()));
            List<BbsColumnEntity> cacheDatas = BbsColumnCache.getColumns(getActivity());
            // Example: with no saved columns and ten fetched, they are sorted by weight, the first
            // six are taken, and a null is appended as the find-more row.
            if (cacheDatas == null || cacheDatas.size() == 0) {
                Collections.sort(showDatas, new ByWeightComparator());
                if (showDatas.size() > 6) {
                    cacheDatas = showDatas.subList(0, 6);
                } else {
                    cacheDatas = showDatas;
                }

                hasCache = true;
                cacheDatas.add(null);
            } else {
                // Each saved column is swapped for the server's equal entry so its fields are
                // current while the saved order stays; a column the server no longer lists stays
                // as saved, and the merged list is written back.
                for (int i = 0; i < cacheDatas.size(); i++) {
                    int index = showDatas.indexOf(cacheDatas.get(i));
                    if (index >= 0) {
                        cacheDatas.set(i, showDatas.get(index));
                    }
                }
                BbsColumnCache.saveColumns(cacheDatas);
                hasCache = false;
            }

            return cacheDatas;
        }
    };

    public void setSortVisibility(int visibility) {
        sortLayout.setVisibility(visibility);
    }

    public void showSortHint() {
        // Example: a stored count of 0, 1 or 2 shows the hint and stores the count plus one; 3 or
        // more keeps it hidden.
        if (showCount <= 2) {
            sortLayout.setVisibility(View.VISIBLE);
            AppPrefs.setSortHintCount(getActivity(), showCount + 1);
        } else {
            sortLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for posted strings; only the named attention-change event reloads the
     * list.
     */
    public void onEvent(String event) {
        if ("com.netease.iplay.EVENT_ATTENTION_BBS_CHANGE".equals(event)) {
            bbsListView.refresh();
        }
    }

    public void setCommunityFragment(CommunityFragment fragment) {
        this.communityFragment = fragment;
    }

    /**
     * To sort BbsColumn Entity data by weight
     */
    class ByWeightComparator implements Comparator {
        /**
         * Orders by descending weight: for weights 5 and 9, compare(5, 9) gives 9 - 5 = 4, so the
         * weight-9 column sorts first.
         */
        @Override
        public int compare(Object entity1, Object entity2) {
            BbsColumnEntity b1 = (BbsColumnEntity) entity1;
            BbsColumnEntity b2 = (BbsColumnEntity) entity2;
            return b2.getWeight() - b1.getWeight();
        }
    }
}
