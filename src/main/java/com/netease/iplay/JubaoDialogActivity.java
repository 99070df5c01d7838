/*
 * A dialog-style screen that lets the user pick one of four report reasons and returns it to the
 * caller as the "jubao" extra with RESULT_OK; any touch that reaches the activity itself closes
 * it.
 */
package com.netease.iplay;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.netease.iplay.base.BaseActivity;

public class JubaoDialogActivity extends BaseActivity {
	
	private String[] reasons = new String[] { "营销诈骗", "淫秽色情", "地域攻击", "其他理由" };
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	protected void onReportReasonClick(View v){
		Intent intent = new Intent();
		String reason = "";
		// Ids other than the four leave reason empty, so the caller still gets the extra, holding
		// an empty string.
		switch (v.getId()) {
		case R.id.jubao1:
			reason = reasons[0];
			break;
		case R.id.jubao2:
			reason = reasons[1];
			break;
		case R.id.jubao3:
			reason = reasons[2];
			break;
		case R.id.jubao4:
			reason = reasons[3];
			break;
		}
		intent.putExtra("jubao", reason);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
}
