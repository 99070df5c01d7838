/*
 * Shows the forum map: a grid of category titles, recommended columns and expand rows, with a
 * header that shows the online user count. The load listener fetches the bbs list, first from the
 * HTTP cache and then from the network. It flattens the list into MapItems through buildMapItems,
 * which also fills columnsByType with the columns hidden behind each expand row. A click on an
 * expand row replaces it with those hidden columns, and a click on a column row opens that forum's
 * detail screen.
 */
package com.netease.iplay.forum.community.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.common.ForumMapStore;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.detail.ForumDetailActivity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.GridDividerItemDecoration;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 论坛地图
 */
public class CommunityMapFragment extends LazyFragment {

    private CompositeRecyclerView recyclerView;
    private BbsMapAdapter mapAdapter;
    private TextView onlineNumView;
    /**
     * Maps a category type id to its hidden columns. buildMapItems clears and refills it on every
     * load, and the expand click reads it.
     */
    private SparseArray<List<MapItem>> columnsByType = new SparseArray<>();
    private GridDividerItemDecoration dividerDecoration;

    public static CommunityMapFragment newInstance() {
        CommunityMapFragment fragment = new CommunityMapFragment();
        return fragment;
    }

    public CommunityMapFragment() {
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_map, container, false);

        recyclerView = (CompositeRecyclerView) view.findViewById(R.id.mapRecyclerView);
        recyclerView.setLoadListener(loadListener);
        recyclerView.setGrayHeader();
        dividerDecoration = new GridDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(dividerDecoration);

        mapAdapter = new BbsMapAdapter(getActivity());
        // The click position and the row type are both read through the adapter, so each click
        // works on the current row list, including rows inserted by an earlier expand.
        mapAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                int viewType = mapAdapter.getDataViewType(position);
                MapItem item = (MapItem) mapAdapter.getItem(position);
                if (viewType == BbsMapAdapter.TYPE_EXPAND) {
                    int typeId = item.getTypeId();
                    List<MapItem> columns = columnsByType.get(typeId);
                    // The expand row is removed first and the columns are inserted at the same
                    // position, so they appear where the expand row was. Because the expand row is
                    // gone afterwards, its type cannot be expanded twice.
                    mapAdapter.remove(position);
                    mapAdapter.insertAll(position, columns);
                } else if (viewType == BbsMapAdapter.TYPE_ITEM) {
                    Analytics.getTracker().trackEvent("BbsChoose", null, item.getColumn().getModelName());
                    Intent intent = new Intent(getActivity(), ForumDetailActivity.class);
                    // The fid is passed as a String extra.
                    intent.putExtra("forum_fid", item.getColumn().getFid()+"");
                    startActivity(intent);
                }
            }
        });

        View headerView = inflater.inflate(R.layout.community_map_header, container, false);
        onlineNumView = (TextView) headerView.findViewById(R.id.personNum);
        // Attaches the header view that holds the online count, which onPageEnd fills in.
        recyclerView.setHeaderView(headerView, true);

        recyclerView.setAdapter(mapAdapter);

        return view;
    }

    @Override
    protected void onLazyLoad() {
        // The first load is triggered by the lazy-load callback rather than in onInitView.
        recyclerView.refresh();
    }

    @Override
    protected void onLazyStop() {
        super.onLazyStop();
        // The view may already be gone, so it is checked for null, and the list refreshes only
        // when it reports stale data.
        if (recyclerView != null && recyclerView.isDataStale()) {
            recyclerView.refresh();
        }
    }

    private CompositeRecyclerView.LoadListener loadListener = new CompositeRecyclerView.DefaultLoadListener<MapItem>() {

        // The count keeps the last parsed value, or 0 if none was parsed yet, when a response has
        // no variables.
        private int onlineUserNum;

        @Override
        public List<MapItem> loadLocal(int page, int pageSize, int skip) throws IplayException {
            // The Cache-Control value reads only from the HTTP cache and accepts entries up to
            // 1209600 seconds old, which is 14 days.
            List<BbsListEntity> list = API.executeCall(ApiClient.getApiService().getBbsList("only-if-cached, max-stale=1209600"));
            return buildMapItems(list);
        }

        @Override
        public List<MapItem> loadRemote(int page, int pageSize, int skip) throws IplayException {
            BbsResponseEntity onlineUserNumResponse = BbsApi.getInstance().getOnlineUserNum();
            if (onlineUserNumResponse != null && onlineUserNumResponse.getVariables() != null) {
                // A value that is not numeric throws NumberFormatException out of loadRemote.
                onlineUserNum = Integer.parseInt(onlineUserNumResponse.getVariables().getOnlineusernum());
            }
            // The no-cache directive makes the request revalidate with the server instead of using
            // a stored copy.
            List<BbsListEntity> list = API.executeCall(ApiClient.getApiService().getBbsList("no-cache"));
            return buildMapItems(list);
        }

        @Override
        public void onPageEnd(boolean lastPage) {
            // The map is a single page, so after each load the count is shown, the list is marked
            // as having no more data and the refresh header is hidden.
            onlineNumView.setText(getString(R.string.nPerson, onlineUserNum));
            recyclerView.setNoMoreData();
            recyclerView.getRefreshHeader().setVisibility(View.GONE);
        }

        private List<MapItem> buildMapItems(List<BbsListEntity> list) {
            List<MapItem> mapItems = new ArrayList<>();
            HashMap<String, BbsColumnEntity> columnMap = new HashMap<>();
            // Clearing here means every expand row refers only to columns from the current load.
            columnsByType.clear();

            // Integer.MIN_VALUE makes the first category always differ, so it always gets a title
            // row.
            int preTypeId = Integer.MIN_VALUE;
            for (int i = 0; i < list.size(); i++) {
                BbsListEntity entity = list.get(i);
                int currentTypeId = entity.getType().getId();
                String typeName = entity.getType().getTypeName();
                // A title row is added only when the type id changes from the previous entity, so
                // consecutive entities of one type share a single title.
                if (currentTypeId != preTypeId) {
                    mapItems.add(new MapItem(null, currentTypeId, BbsMapAdapter.TYPE_TITLE, typeName));
                    preTypeId = currentTypeId;
                }
                List<BbsColumnEntity> columnEntities = entity.getDetailList();
                List<MapItem> fixedItems = new ArrayList<>();
                int expandNum = 0;
                for (BbsColumnEntity columnEntity : columnEntities) {
                    // Every column is stored under its fid, including columns with weight 0 that
                    // are never shown.
                    columnMap.put(String.valueOf(columnEntity.getFid()), columnEntity);
                    String url = columnEntity.getIconUrl();
                    MapItem item;
                    // Columns with weight 0 are left out of the rows and out of the expand lists.
                    if (columnEntity.getWeight() != 0) {
                        // Columns with recommendList equal to 1 are shown directly, and all other
                        // weighted columns wait behind the expand row.
                        if (columnEntity.getRecommendList() == 1) {
                            item = new MapItem(columnEntity, currentTypeId, BbsMapAdapter.TYPE_ITEM, typeName);
                            mapItems.add(item);
                        } else {
                            item = new MapItem(columnEntity, currentTypeId, BbsMapAdapter.TYPE_ITEM, typeName);
                            fixedItems.add(item);
                            expandNum++;
                        }
                    }
                }
                // For example, type 5 with columns A (recommended), B and C gives the rows title,
                // A and expand, and columnsByType[5] becomes [B, C]. A later entity with type 5
                // adds its hidden columns to that list and adds no second expand row.
                if (expandNum > 0) {
                    List<MapItem> existing = columnsByType.get(currentTypeId);
                    if (existing != null) {
                        existing.addAll(fixedItems);
                    } else {
                        columnsByType.put(currentTypeId, fixedItems);
                        mapItems.add(new MapItem(null, currentTypeId, BbsMapAdapter.TYPE_EXPAND, typeName));
                    }
                }
            }

            // The whole fid-to-column map is saved on each build, whether the data came from the
            // cache or the network.
            ForumMapStore.getInstance().save(columnMap);
            return mapItems;
        }
    };

}
