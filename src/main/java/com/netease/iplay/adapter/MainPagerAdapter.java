/*
 * Serves a fixed set of three fragment pages to a ViewPager. Indexes 0, 1 and 2 each get a new
 * fragment of a different class, with the index stored under the "position" argument. getPageTitle
 * returns a fixed title for the same three indexes.
 */
package com.netease.iplay.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.iplay.fragment.MyAttentionGameFragment_;
import com.netease.iplay.fragment.MyForunColFragment_;
import com.netease.iplay.fragment.MySelectFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		// Must stay in step with the cases in getItem and getPageTitle, which return null for any
		// other index.
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new MySelectFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new MyAttentionGameFragment_();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("position", position);
			fragment.setArguments(bundle1);
			break;
		case 2:
			fragment = new MyForunColFragment_();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("position", position);
			fragment.setArguments(bundle2);
			break;
		default:
			break;
		}
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = null;
		switch (position) {
		case 0:
			title = "精选";
			break;
		case 1:
			title = "游戏";
			break;
		case 2:
			title = "社区";
			break;
		default:
			break;
		}
		return title;
	}

}
