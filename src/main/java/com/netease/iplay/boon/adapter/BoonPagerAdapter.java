/*
 * Provides a two-page pager. Page 0 is a MyCardFragment and page 1 a MyBoonFragment, each given
 * its page index under the "position" argument, and each page has a fixed title.
 */
package com.netease.iplay.boon.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.iplay.boon.MyBoonFragment;
import com.netease.iplay.fragment.MyCardFragment;

public class BoonPagerAdapter extends FragmentPagerAdapter {

	public BoonPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Bundle bundle = null;
		// Positions other than 0 and 1 return null; getCount keeps the pager from asking for them.
		switch (position) {
		case 0:
			fragment = new MyCardFragment();
			bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new MyBoonFragment();
			bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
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
			title = " 礼包 ";
			break;
		case 1:
			title = "积分福利";
			break;

		default:
			break;
		}

		return title;

	}
}
