package com.netease.iplay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.iplay.fragment.MyImgsetColFragment_;
import com.netease.iplay.fragment.MyNewsColFragment_;
import com.netease.iplay.fragment.MyThreadColFragment_;

/**
 * The three tabs of my collections: news, photo sets and threads. The positions are the ones the
 * fragments check in their PageEvent handlers.
 */
public class MyColPagerAdapter extends FragmentPagerAdapter {

	public MyColPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new MyNewsColFragment_();
		case 1:
			return new MyImgsetColFragment_();
		case 2:
			return new MyThreadColFragment_();
		default:
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "资讯";
		case 1:
			return "图集";
		case 2:
			return "帖子";
		default:
			return null;
		}
	}
}
