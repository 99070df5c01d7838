/*
 * Hosts a web page fragment with a title bar, a close view and a share entry, and reloads the page
 * when a login broadcast arrives. loadPage finds the fragment if needed, shows the default title,
 * and loads the override URL when one is set, or url otherwise. Sharing opens WebDialogActivity_
 * with request code 1, and a RESULT_OK from it runs loadPage again; request codes 17 to 19 are
 * passed on to the fragment. The setters ignore empty values, so only clearFields resets the
 * default title, override URL, description and image to empty strings.
 */
package com.netease.iplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.fragment.WebViewFragment_;

public class WebViewActivity extends BaseActivity {
	protected String url;
	protected String title;
	protected String desc;
	protected String imageUrl;
	protected WebViewFragment_ webViewFragment;
	protected TextView titleView;
	protected TextView turnOffView;
	protected String defaultTitle;
	protected String pageTitle;
	/**
	 * A non-empty value replaces url in loadPage, startShareActivity and showShareDialog.
	 */
	private String overrideUrl = null;

	public String getOverrideUrl() {
		return overrideUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.netease.iplay.EVENT_LOGIN");
		registerReceiver(loginReceiver, filter);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy before the parent teardown. The null
	 * check covers a broadcast that arrives before loadPage has looked up the fragment.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("com.netease.iplay.EVENT_LOGIN".equals(intent.getAction())) {
				if (webViewFragment != null)
					webViewFragment.reload();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	protected void loadPage() {
		if (webViewFragment == null) {
			this.webViewFragment = (WebViewFragment_) getSupportFragmentManager()
					.findFragmentById(R.id.webViewFragment);
		}

		// An empty default title leaves whatever titleView already shows.
		if (!TextUtils.isEmpty(defaultTitle)) {
			titleView.setText(defaultTitle);
		}

		// With an empty url nothing loads even if an override is set; for example, url "" with
		// override "x" loads nothing.
		if (!TextUtils.isEmpty(url)) {
			if(TextUtils.isEmpty(getOverrideUrl())){
				webViewFragment.loadUrl(url);
			} else {
				webViewFragment.loadUrl(getOverrideUrl());
			}
		}
	}
	
	public void clearFields() {
		this.defaultTitle   = "";
		this.overrideUrl = "";
		this.desc           = "";
		this.imageUrl       = "";
	}
	
	public void setDefaultTitle(String text) {
		if (!TextUtils.isEmpty(text)) {
			defaultTitle = text;
		}
	}
	
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
	}
	
	public void setOverrideUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			overrideUrl = url;
		}
	}

	/**
	 * Unlike the other setters, this one writes straight to the view and accepts empty text.
	 */
	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setDesc(String desc) {
		if (!TextUtils.isEmpty(desc)) {
			this.desc = desc;
		}
	}

	public void setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			this.imageUrl = imageUrl;
		}
	}

	protected void updateTurnOffVisibility() {
		// The boolean from the fragment's goBack decides the view's state: true shows it, and
		// false makes it INVISIBLE, which still keeps its space in the layout.
		if (webViewFragment.goBack()) {
			turnOffView.setVisibility(View.VISIBLE);
		} else {
			turnOffView.setVisibility(View.INVISIBLE);
		}
	}

	protected void closeActivity() {
		finish();
	}

	protected void startShareActivity() {
		Intent intent = new Intent(this, WebDialogActivity_.class);
		intent.putExtra("w_url", TextUtils.isEmpty(getOverrideUrl()) ? url : getOverrideUrl());
		// A non-empty title wins over the default title, and the same rule applies in
		// showShareDialog.
		intent.putExtra("WEBVIEW_TITLE", TextUtils.isEmpty(title) ? defaultTitle : title);
		intent.putExtra("WEBVIEW_DESC", desc);
		intent.putExtra("WEBVIEW_IMG", imageUrl);
		startActivityForResult(intent, 1);
	}

	public void showShareDialog(int method) {
		DialogHelper.shareWebForResult(this, TextUtils.isEmpty(getOverrideUrl()) ? url : getOverrideUrl(),
				TextUtils.isEmpty(title) ? defaultTitle : title, desc, imageUrl,method);
	}

	protected void onActivityResult(int requesCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requesCode, resultCode, intent);
		switch (requesCode) {
		case 1:
			// web页面分享
			if (resultCode == RESULT_OK) {
				loadPage();
			}
			break;
		case 17:
		case 18:
		case 19:
			if (webViewFragment != null) {
				this.webViewFragment.handleActivityResult(requesCode, resultCode, intent);
			}
			break;
		}
	}
}
