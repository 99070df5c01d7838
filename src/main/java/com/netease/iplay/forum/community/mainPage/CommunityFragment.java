/*
 * Builds the community screen: a TabLayout bound to a ViewPager with three pages, which are the
 * recommend page, the user's own forum page and the forum map. The inner pager adapter creates
 * each page fragment by position, and the tab titles come from titleResIds. onInitView must run
 * before selectTab, because selectTab uses the viewPager field it sets.
 */
package com.netease.iplay.forum.community.mainPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.forum.community.map.CommunityMapFragment;
import com.netease.iplay.forum.community.mine.MyBbsFragement;
import com.netease.iplay.forum.community.recommend.CommunityRecommendFragment;
import android.support.design.widget.TabLayout;

/**
 * 帖子
 */
public class CommunityFragment extends BaseRetainFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CommunityPagerAdapter pagerAdapter;

    /**
     * The length of this array sets the page count, so it must stay in step with the cases in
     * CommunityPagerAdapter.getItem and with the TAB_ constants.
     */
    private int[] titleResIds = {R.string.community_recommend,
            R.string.community_mine, R.string.community_map};

    /**
     * These values are the pager positions used by the switch in getItem and accepted by
     * selectTab.
     */
    public static int TAB_RECOMMEND = 0;
    public static int TAB_MINE = 1;
    public static int TAB_MAP = 2;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The value 1 is TabLayout's fixed mode, so the three tabs share the bar width and do not
        // scroll.
        tabLayout.setTabMode(1);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set before this call.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * 选择tab项
     * @param tabIndex
     */
    public void selectTab(int tabIndex) {
        // The bounds 0 and 2 match the three pages, and any other index is ignored instead of
        // being passed to the pager.
        if (tabIndex > 2 || tabIndex < 0) {
            return;
        }
        viewPager.setCurrentItem(tabIndex, true);
    }


    /**
     * FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment for
     * that position yet, so each page is created at most once while it is kept.
     */
    class CommunityPagerAdapter extends FragmentPagerAdapter {
        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CommunityRecommendFragment.newInstance();
                    break;
                case 1:
                    fragment = MyBbsFragement.newInstance();
                    ((MyBbsFragement) fragment).setCommunityFragment(CommunityFragment.this);
                    break;
                case 2:
                    fragment = CommunityMapFragment.newInstance();
                    break;
            }
            // Any position other than 0, 1 or 2 returns null.
            return fragment;
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }
    }

}
