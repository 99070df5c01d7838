/*
 * Offers share, refresh, copy, open-in-browser and cancel actions for a web page whose URL, title,
 * description and image come from intent extras. handleClick dispatches on the tapped view's id.
 * Refresh returns RESULT_OK to the caller, and any touch that no view consumes closes the screen.
 */
package com.netease.iplay;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.dialog.DialogHelper;

public class WebDialogActivity extends BaseActivity {
	private String url;
	private String title;
	private String desc;
	private String imageUrl;
	private ClipboardManager clipboardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		Intent intent  = getIntent();
		url = intent.getStringExtra("w_url");
		title = intent.getStringExtra("WEBVIEW_TITLE");
		desc  = intent.getStringExtra("WEBVIEW_DESC");
		imageUrl  = intent.getStringExtra("WEBVIEW_IMG");
	}
	/**
	 * Activity.onTouchEvent only receives touches that no view handled, so tapping outside the
	 * buttons finishes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.shareWeb:
			DialogHelper.shareWeb(this, url, title, desc, imageUrl);
			break;
		case R.id.refresh:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case R.id.copyWeb:
			// The confirmation dialog appears only when the clipboard afterwards holds non-empty
			// text.
			clipboardManager.setText(url);
			if (!TextUtils.isEmpty(clipboardManager.getText().toString())) {
				showCopiedDialog();
			}
			break;
		case R.id.openWeb:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	Handler handler = new Handler();

	protected void showCopiedDialog() {
		final Dialog dialog = new Dialog(this,R.style.common_dialog);
		dialog.setContentView(R.layout.toast_success_dialog_black);
		dialog.show();
		// The handler was created with the activity on the main thread, so the dialog is cancelled
		// there one second after it shows.
		handler.postDelayed(new Runnable() {
			public void run() {
				dialog.cancel();
			}
		}, 1000);
	}

}
