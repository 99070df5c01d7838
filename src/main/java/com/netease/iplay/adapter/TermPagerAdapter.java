/*
 * Builds one detail fragment for each term in the given list, passing the term id as a string and
 * the page index. Only the page matching the constructor's position also receives the already
 * loaded TermDetailEntity; the other pages get just the id. Titles come from a formatted string
 * resource with a 1-based page number.
 */
package com.netease.iplay.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.iplay.R;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.entity.TermEntity;
import com.netease.iplay.fragment.CardDetailFragment_;

import java.util.List;

public class TermPagerAdapter extends FragmentPagerAdapter {
	private List<TermEntity> terms;
	private int selectedPosition;
	private TermDetailEntity termDetail;

	public TermPagerAdapter(FragmentManager fm, List<TermEntity> terms, int position, TermDetailEntity termDetail) {
		super(fm);
		this.terms = terms;
		this.selectedPosition = position;
		this.termDetail = termDetail;
	}

	@Override
	public Fragment getItem(int position) {
		CardDetailFragment_ fragment = new CardDetailFragment_();
		Bundle bundle = new Bundle();
		bundle.putString("termId", terms.get(position).getId() + "");
		if (selectedPosition == position) {
			bundle.putSerializable("termDetailEntity", termDetail);
		}
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return terms.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 is formatted as 1, position 1 as 2, and so on.
		return MyApplication.getInstance().getString(R.string.termTitle, position + 1);
	}

}
