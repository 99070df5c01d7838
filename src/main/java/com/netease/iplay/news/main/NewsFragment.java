/*
 * Shows one ViewPager page for each column that ColumnCache marks as added, with tabs linked to
 * the pager. loadColumns rebuilds the adapter from the cache. It runs again when the column screen
 * returns RESULT_OK, or on an empty first start after a background thread stores the server's
 * column list. Each page builds its own adapter and remote loader and refreshes as soon as it is
 * created. pages tracks the live pages by position so the local top broadcast can scroll the
 * current one to the top. The receiver is registered in onInitView and unregistered in onDestroy.
 */
package com.netease.iplay.news.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.ChannelActivity_;
import com.netease.iplay.R;
import com.netease.iplay.SearchNewsActivity_;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.cache2.ColumnCache;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.NewsItemRouter;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.List;

import org.json.JSONArray;

/**
 * 资讯: one page per added column, each a news list with pull to refresh and load more. The
 * column management and search screens are opened from the top bar.
 */
public class NewsFragment extends BaseRetainFragment {

    /**
     * Request code that onActivityResult matches to reload the columns.
     */
    private static final int REQUEST_CHANNEL = 1;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<ColumnEntity> columns;
    /**
     * Holds only the pages the ViewPager has created; entries are removed in destroyItem and
     * cleared when the adapter is replaced.
     */
    private SparseArray<CompositeRecyclerView> pages = new SparseArray<CompositeRecyclerView>();

    /**
     * IndexTabActivity sends this when the news tab is tapped twice.
     */
    private BroadcastReceiver topReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current index has no stored page if it was never created, hence the null check.
            CompositeRecyclerView page = pages.get(viewPager.getCurrentItem());
            if (page != null) {
                page.scrollToTop();
            }
        }
    };

    public static Fragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_main, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        view.findViewById(R.id.ivColumn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ChannelActivity_.class), REQUEST_CHANNEL);
            }
        });
        view.findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchNewsActivity_.class));
            }
        });
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topReceiver,
                new IntentFilter("com.netease.iplay.EVENT_MAIN_FRAGMENT_TOP"));
        loadColumns();
        // Both the added and the not-added lists being empty means the cache holds no columns at
        // all.
        if (columns.isEmpty() && ColumnCache.findNotAdded().isEmpty()) {
            // First start: the server's sorted column list fills ColumnCache.
            new Thread() {
                @Override
                public void run() {
                    ApiResult result = Requests.news_topic_category_list.executeGet();
                    // On any other result code nothing is stored and the pager stays empty.
                    if (result.code == ApiResult.SUCCESS) {
                        for (ColumnEntity e : JsonUtil.toList((JSONArray) result.info, ColumnEntity.class)) {
                            ColumnCache.insertOne(e);
                        }
                        // Views are touched only in the posted runnable, not on this worker
                        // thread.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                loadColumns();
                            }
                        });
                    }
                }
            }.start();
        }
        return view;
    }

    private void loadColumns() {
        // The added columns and their order become the tabs.
        columns = ColumnCache.findAdded();
        // The old pages belong to the old adapter; clearing them keeps the top broadcast from
        // scrolling a page that is no longer shown.
        pages.clear();
        viewPager.setAdapter(new ColumnPagerAdapter());
        // Linking again builds one tab per page title.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChannelActivity returns RESULT_OK only when the user's columns changed.
        if (requestCode == REQUEST_CHANNEL && resultCode == Activity.RESULT_OK) {
            loadColumns();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onInitView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topReceiver);
    }

    class ColumnPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // columns is assigned in loadColumns before any adapter is attached, so it is never
            // null here.
            return columns.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columns.get(position).getName();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ColumnEntity column = columns.get(position);
            CompositeRecyclerView page = new CompositeRecyclerView(getActivity());
            final NewsColumnAdapter adapter = new NewsColumnAdapter(getActivity());
            adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int itemPosition, View view) {
                    // position is the pager page and itemPosition is the row; both go to the
                    // router.
                    NewsItemRouter.openNewsItem(getActivity(), position, adapter.getItem(itemPosition), false);
                }
            });
            page.setAdapter(adapter);
            page.addItemDecoration(new NewsItemDecoration(getActivity()));
            page.setLoadListener(new CompositeRecyclerView.DefaultLoadListener<NewsItemEntity>() {
                @Override
                public List<NewsItemEntity> loadRemote(int page, int pageSize, int pageOffset) throws IplayException {
                    // The offset and size come from the list's paging; the column id selects which
                    // column's news is fetched.
                    return API.executeCall(ApiClient.getApiService().getNewsList("no-cache", pageOffset, pageSize, column.getId()));
                }
            });
            container.addView(page);
            pages.put(position, page);
            // Each page starts loading as soon as it is created, so a page that was destroyed
            // loads again when the user swipes back to it.
            page.refresh();
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing by position keeps pages in step with what the ViewPager holds.
            pages.remove(position);
        }
    }
}
