package com.netease.iplay;

import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.MyCardFragment;

public class MineCardActivity extends BaseActivity {

	protected TextView titleView;

	protected MyCardFragment cardFragment;

	protected void afterViews() {
		if (cardFragment == null) {
			cardFragment = (MyCardFragment) getSupportFragmentManager()
					.findFragmentById(R.id.myCardFragment);
		}
		titleView.setText(getString(R.string.myCard));
	}

	protected void closeScreen() {
		MineCardActivity.this.finish();
	}
}
