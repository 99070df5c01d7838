/*
 * Provides a pager with four tabs, each a new CardIndex2Fragment_ that learns which tab it is
 * through a "position" argument, and titles each tab from a string resource. The position
 * constants fix both the tab order and which title each tab gets.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.iplay.R;
import com.netease.iplay.fragment.CardIndex2Fragment_;

public class IndexPagerAdapter extends FragmentPagerAdapter{
	/**
	 * 推荐
	 */
    private  final static int RECOMMEND_POS = 0;
	/**
	 * 手游
	 */
    private  final static int MOBILE_GAME_POS = 1;
	/**
	 * 客户端游戏
	 */
    private  final static int CLIENT_GAME_POS = 2;
	/**
	 * 网易游戏
	 */
    private  final static int NETEASE_POS = 3;
	
	/**
	 * Must equal the number of title cases below; any position with no case gets a null title.
	 */
	private  final static int TAB_COUNT = 4;
	
	private Context mContext;
	
	public IndexPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when it has no fragment for that position yet,
		// so a fresh instance here does not replace a live one.
		CardIndex2Fragment_ fragment = new CardIndex2Fragment_();
		Bundle bundle = new Bundle();
		// The fragment receives its tab index only through this argument.
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
		switch (position) {
            case RECOMMEND_POS:
                title = mContext.getString(R.string.recommend);
                break;
            case MOBILE_GAME_POS:
                title = mContext.getString(R.string.mobile_game);
                break;
            case CLIENT_GAME_POS:
                title = mContext.getString(R.string.online_game);
                break;
            case NETEASE_POS:
                title = mContext.getString(R.string.netease_game);
                break;
            default:
        }
		return title;
	}

}
