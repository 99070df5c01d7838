package com.netease.iplay;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.iplay.adapter.MainPagerAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.MySelectFragment;
import android.support.design.widget.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MyAttentionActivity extends BaseActivity {

	// 各页面是否显示编辑按钮
	public static HashMap<Integer, Boolean> pageEditStates = new HashMap<Integer, Boolean>();

	protected TabLayout tabLayout;
	protected ViewPager pager;
	protected TextView editButton;
	protected ImageButton closeButton;

	int startPosition;

	private MainPagerAdapter pagerAdapter;

	private HashMap<Integer, Boolean> pageEditingFlags = new HashMap<Integer, Boolean>();

	protected void afterViews() {

		EventBus.getDefault().register(this);

		pageEditingFlags.put(0, false);
		pageEditingFlags.put(1, false);
		pageEditingFlags.put(2, false);

		pageEditStates.put(0, false);
		pageEditStates.put(1, false);
		pageEditStates.put(2, false);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {

				if (pageEditingFlags.get(pager.getCurrentItem()))
					editButton.setText("完成");
				else
					editButton.setText("编辑");

				if (pageEditStates.get(pager.getCurrentItem()))
					editButton.setVisibility(View.VISIBLE);
				else
					editButton.setVisibility(View.GONE);

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		tabLayout.setupWithViewPager(pager);
		startPosition = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(startPosition);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventBus.getDefault()
						.post(new PositionEvent(pager.getCurrentItem()));

				if (pageEditingFlags.get(pager.getCurrentItem())) {
					editButton.setText("编辑");
					if (pageEditStates.get(pager.getCurrentItem()))
						editButton.setVisibility(View.VISIBLE);
					else
						editButton.setVisibility(View.GONE);

					tabLayout.setVisibility(View.VISIBLE);
				} else {
					editButton.setText("完成");
					tabLayout.setVisibility(View.GONE);
				}
				pageEditingFlags.put(pager.getCurrentItem(), !pageEditingFlags
						.get(pager.getCurrentItem()));

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageEditStates.clear();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	public void onEvent(MySelectFragment.CollectChangeEvent collectChangeEvent) {
		if (collectChangeEvent.hasItems) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			pageEditingFlags.put(pager.getCurrentItem(), false);
			editButton.setText("编辑");
			tabLayout.setVisibility(View.VISIBLE);
			if (pageEditStates.get(pager.getCurrentItem()))
				editButton.setVisibility(View.VISIBLE);
			else
				editButton.setVisibility(View.GONE);

		}
	}
	
	public static class PositionEvent {
		public int position;

		public PositionEvent(int position) {
			this.position = position;
		}
	}
}
