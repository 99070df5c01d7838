/*
 * Hosts a pager of collection pages with a shared edit button. Per-page state sits in two maps
 * keyed by page index: editing belongs to the instance, rightBtnVisible is static. The right
 * button posts a PageEvent for the current page on EventBus and toggles that page's edit mode,
 * which hides the tabs and locks paging until editing ends. A page change rereads both maps to set
 * the button's label and visibility, and a CollectChangeEvent shows or hides the button directly.
 * afterViews registers with EventBus and onDestroy unregisters.
 */
package com.netease.iplay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.iplay.adapter.MyColPagerAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.MyNewsColFragment;
import com.netease.iplay.widget.viewpager.UnScrollableViewPager;
import android.support.design.widget.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 我的收藏
 */

public class MyCollectActivity extends BaseActivity {

    protected UnScrollableViewPager pager;
    protected TabLayout tabLayout;
    protected ImageButton closeBtn;
    protected TextView rightBtn;

    private MyColPagerAdapter adapter;

    /**
     * Edit mode per page index 0 to 2; any other index gets null here and throws when unboxed in
     * the listeners below.
     */
    private HashMap<Integer, Boolean> editing = new HashMap<>();
    /**
     * Static and public, so it outlives this instance; afterViews refills it and onDestroy
     * clears it.
     */
    public static HashMap<Integer, Boolean> rightBtnVisible = new HashMap<>();

    protected void afterViews() {
        EventBus.getDefault().register(this);
        // Seeds keys 0, 1 and 2 before any listener can read them.
        editing.put(0, false);
        editing.put(1, false);
        editing.put(2, false);

        rightBtnVisible.put(0, false);
        rightBtnVisible.put(1, false);
        rightBtnVisible.put(2, false);
        adapter = new MyColPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the pager's current item, so both maps must hold a key for it.
                if (editing.get(pager.getCurrentItem())){
                    rightBtn.setText("完成");
                }else {
                    rightBtn.setText("编辑");
                }
                if (rightBtnVisible.get(pager.getCurrentItem())){
                    rightBtn.setVisibility(View.VISIBLE);
                }else {
                    rightBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before the state below flips, so receivers get the page whose edit mode
                // is changing.
                EventBus.getDefault().post(new PageEvent(pager.getCurrentItem()));
                // Example: page 1 not editing; a click sets 完成, hides the tabs, stops paging and
                // stores editing[1] = true; the next click restores 编辑, the tabs and paging and
                // stores false.
                if (editing.get(pager.getCurrentItem())) {
                    rightBtn.setText("编辑");
                    if (rightBtnVisible.get(pager.getCurrentItem()))
                        rightBtn.setVisibility(View.VISIBLE);
                    else
                        rightBtn.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    pager.setPagingEnabled(true);
                } else {
                    rightBtn.setText("完成");
                    tabLayout.setVisibility(View.GONE);
                    pager.setPagingEnabled(false);
                }
                editing.put(pager.getCurrentItem(), !editing.get(pager.getCurrentItem()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rightBtnVisible.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Changes only the button, not rightBtnVisible, so a later page change sets visibility from
     * the map again.
     */
    public void onEvent(MyNewsColFragment.CollectChangeEvent event) {
        if (event.hasItems)
            rightBtn.setVisibility(View.VISIBLE);
        else
            rightBtn.setVisibility(View.GONE);

    }

    /**
     * Inner, non-static class carrying the page index that was current when the right button was
     * clicked.
     */
    public class PageEvent {
        public int position;

        public PageEvent(int position) {
            this.position = position;
        }
    }
}
