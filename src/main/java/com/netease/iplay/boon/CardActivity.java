/*
 * Shows a tabbed pager with a close button. afterViews attaches a pager adapter, links the tabs to
 * the pager, and can switch to the second page on request. The view fields must be bound before
 * afterViews runs.
 */
package com.netease.iplay.boon;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.adapter.BoonPagerAdapter;

public class CardActivity extends BaseActivity {
    protected ImageButton closeButton;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    private BoonPagerAdapter adapter;

    protected void afterViews() {
        // Absent extra means false, so the pager stays on its first page.
        boolean is_boon = getIntent().getBooleanExtra("is_boon", false);
        adapter = new BoonPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        if (is_boon) {
            // Index 1 is the second page. The switch is posted on a handler for the current thread
            // and runs 100 ms after setup, not immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            }, 100);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
