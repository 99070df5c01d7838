/*
 * Hosts the gift screen: a tabbed pager from IndexPagerAdapter plus buttons for search, close,
 * followed games, the user's card box and the exchange centre. When the user is logged in, the
 * followed-games list is fetched during view creation and on reload(). A successful response
 * replaces the contents of AttentionCache. Actions that need an account go through
 * NetworkUtils.checkLogin first. onActivityResult opens a screen chosen by request code, but only
 * when the result is RESULT_OK.
 */
package com.netease.iplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.AttentionGameActivity_;
import com.netease.iplay.MineCardActivity_;
import com.netease.iplay.R;
import com.netease.iplay.SearchGiftPacActivity_;
import com.netease.iplay.adapter.IndexPagerAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.ExchangeActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.NetworkUtils;
import android.support.design.widget.TabLayout;

import java.util.List;

import org.json.JSONArray;

public class GiftFragment extends BaseRetainFragment implements View.OnClickListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private IndexPagerAdapter pagerAdapter;
	private View exchangeButton;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gift, null);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
		rootView.findViewById(R.id.search).setOnClickListener(this);
		rootView.findViewById(R.id.closeBtn).setOnClickListener(this);// 关闭按钮
		rootView.findViewById(R.id.focuscard).setOnClickListener(this);// 关注游戏
		rootView.findViewById(R.id.cardbox).setOnClickListener(this);// 我的卡包
		exchangeButton = rootView.findViewById(R.id.exchangeBtn);
		exchangeButton.setOnClickListener(this);// 兑换中心
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		pagerAdapter = new IndexPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager builds the tabs from the pager adapter's pages and keeps tab
		// selection and paging in step.
		tabLayout.setupWithViewPager(viewPager);

		// loadFollowedGames repeats this check, so reload() does nothing while logged out.
		if (AppSettings.isLoggedIn()) {
			loadFollowedGames();
		}

		return rootView;
	}

	void reload() {
		loadFollowedGames();
	}

	protected void loadFollowedGames() {
		if (AppSettings.isLoggedIn()) {
			ApiResult result = Requests.user_follow_game.executeGet();
			// Only code 0 replaces the cache with the parsed list; any other code leaves the
			// cached followed games unchanged.
			switch (result.code) {
				case 0:
					List<AttentionEntity> cards = JsonUtil.toList((JSONArray) result.info, AttentionEntity.class);
					AttentionCache.replaceAll(cards);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Separate ifs match each click against every id; the exchange button is matched by
		// reference instead of by id.
		if (v.getId() == R.id.search) {
			startActivity(new Intent(getActivity(), SearchGiftPacActivity_.class));
		}
		if (v.getId() == R.id.focuscard) {
			// The screen opens only when checkLogin returns true.
			if (NetworkUtils.checkLogin(getActivity())) {
				startActivity(new Intent(getActivity(), AttentionGameActivity_.class));
			}
		}
		if (v.getId() == R.id.cardbox) {
			if (NetworkUtils.checkLogin(getActivity())) {
				startActivity(new Intent(getActivity(), MineCardActivity_.class));
			}
		}
		if (v.getId() == R.id.closeBtn) {// 关闭
			getActivity().finish();
		}

		if (v == exchangeButton) {// 兑换中心
			if (NetworkUtils.checkLogin(getActivity())) {
				startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and request codes other than 1 to 3, start nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					startActivity(new Intent(getActivity(), CardActivity_.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(), ExchangeActivity.class));
					break;
				case 3:
					startActivity(new Intent(getActivity(), AttentionGameActivity_.class));
					break;
			}
		}
	}
}
