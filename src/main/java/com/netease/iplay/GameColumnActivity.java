/*
 * Screen of game columns split into two tabs by source type. loadCategories first asks for a
 * cached response ("only-if-cached" with max-stale 1209600 seconds, which is 14 days). If the
 * cache gives entries, they are shown at once and a network request is queued from the main
 * thread; its result updates the existing adapter. Otherwise a no-cache call is made at once and
 * its result shown. showCategories builds a pager adapter over the two source-type groups and
 * attaches the tab layout to the pager.
 */
package com.netease.iplay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.netease.iplay.adapter.JingXuanPagerAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import android.support.design.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class GameColumnActivity extends BaseActivity {

    private JingXuanPagerAdapter adapter;

    protected void afterViews() {

        loadCategories();
    }
    protected void refreshAdapter() {
        if(adapter!=null) {
            // Runs on the change broadcast from GameColumnActivity_ and calls the pager adapter's
            // releaseAdapters. It does nothing before showCategories has created an adapter.
            adapter.releaseAdapters();
        }
    }
    ViewPager viewPager;
    TabLayout tabLayout;
    protected ImageView backButton;

    protected void loadCategories() {
        //读取缓存
        List<JingXuanEntity> entities = null;
        try {
            // The Cache-Control value lets the cache answer without the network; a failure is only
            // logged and leaves entries null.
            entities = API.executeCall(ApiClient.getApiService().getJingxuanCategory("only-if-cached, max-stale=1209600"));
        } catch (IplayException e) {
            e.printStackTrace();
        }
        if(entities != null && entities.size() != 0) {
            showCategories(entities);
            // The network refresh is started from the main thread, while loadCategories itself may
            // run on a worker thread.
            MyApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    API.enqueueCall(ApiClient.getApiService().getJingxuanCategory("no-cache"), new ApiCallback<List<JingXuanEntity>>() {
                        @Override
                        public void onSuccess(List<JingXuanEntity> entities) {
                            // An empty or null refresh leaves the cached data on screen.
                            if (entities == null || entities.size() == 0) {
                                return;
                            }
                            if (adapter != null) {
                                // The existing adapter is updated through updateLists instead of
                                // calling showCategories again.
                                adapter.updateLists(groupBySourceType(entities));
                            }
                        }

                        @Override
                        public void onError(IplayException e) {

                        }
                    });
                }
            });
        } else  {
            try {
                // On a cache miss the no-cache call runs on the current thread; if it throws, the
                // exception is only printed and nothing is shown.
                entities = API.executeCall(ApiClient.getApiService().getJingxuanCategory("no-cache"));
                showCategories(entities);
            } catch (IplayException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private List<JingXuanEntity> filterBySourceType(List<JingXuanEntity> entities, String sourceType) {
        List<JingXuanEntity> list = new ArrayList<>();
        if (entities == null || entities.size() <= 0) return list;
        for (int i = 0; i < entities.size(); i++) {
            // getSourceType() + "" turns the value into a string, so a source type of 1 matches
            // "1".
            if (sourceType.equals(entities.get(i).getSourceType() + "")) {
                list.add(entities.get(i));
            }
        }
        return list;
    }

    protected void showCategories(List<JingXuanEntity> entities) {
        // Each call replaces the adapter. The first tab gets source type 0 and the second source
        // type 1.
        adapter = new JingXuanPagerAdapter(this, groupBySourceType(entities));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }

    public List<List<JingXuanEntity>> groupBySourceType(List<JingXuanEntity> entities) {
        // The result always has two groups, either of which may be empty. For example, types [0,
        // 1, 0, 2] give [[0, 0], [1]]; the entry of type 2 is in neither group.
        List<List<JingXuanEntity>> list = new ArrayList<>();
        List<JingXuanEntity> listTemp0 = filterBySourceType(entities, "0");
        List<JingXuanEntity> listTemp1 = filterBySourceType(entities, "1");
        list.add(listTemp0);
        list.add(listTemp1);
        return list;
    }

    void closeActivity(){
        finish();
    }
}
