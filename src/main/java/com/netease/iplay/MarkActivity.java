/*
 * Rating screen for one card: the star view sets a level, and submitting sends double that level
 * as the rate for cardId, then reports success or an error by code.
 */
package com.netease.iplay;

import android.widget.LinearLayout;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.widget.StarMarkView;

public class MarkActivity extends BaseActivity {
	protected LinearLayout submitButton;
	protected StarMarkView starMarkView;
	protected String cardId;

	void afterViews() {
		starMarkView.setOnLevelChagne(new StarMarkView.OnLevelChangeListener() {
			@Override
			public void onLevelChange(int newLevel, int preLevel) {
				// A change whose previous level is -1 leaves the submit button as it is; later
				// changes turn it red.
				if (preLevel != -1)
					submitButton.setBackgroundResource(R.drawable.btn_red);
			}
		});
	}

	void closeActivity() {
		finish();
	}

	void onSubmitClick() {
		submitRating();
	}

	void submitRating() {
		// The level is doubled into the rate, e.g. 4 stars send 8; code 0 means success and any
		// other code goes to showRateError.
		int rating = starMarkView.getLevel() * 2;
		ApiResult result = Requests.rate_card.executePost("card_id", cardId, "rate", rating);
		switch (result.code) {
			case 0:
				onRateSuccess();
				break;
			default:
				showRateError(result);
				break;
		}
	}

	protected void onRateSuccess() {
		Toaster.showSuccessToastWithDuration(this, "评分成功！");
		finish();
	}

	protected void showRateError(ApiResult result) {
		switch (result.code) {
			// Code 1001 gets a fixed network message; other codes show the message carried by the
			// result.
			case 1001:
				Toaster.showFailToast(this, "传送门已经关闭，请尝试连接网络");
				break;
			default:
				Toaster.showNetworkFailTextToast(this, result.getMsg());
				break;
		}
	}
}
