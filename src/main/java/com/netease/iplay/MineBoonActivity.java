package com.netease.iplay;

import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.MyBoonFragment;

public class MineBoonActivity extends BaseActivity {

	protected TextView titleView;

	protected MyBoonFragment boonFragment;

	protected void afterViews() {
		if (boonFragment == null) {
			boonFragment = (MyBoonFragment) getSupportFragmentManager()
					.findFragmentById(R.id.myBoonFragment);
		}
		titleView.setText(getString(R.string.myBoon));

	}

	protected void closeScreen() {
		finish();
	}
}
