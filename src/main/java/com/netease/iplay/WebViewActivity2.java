/*
 * Shows a title and opens url in the webViewFragment once the views are bound. afterViews expects
 * titleView to be set already and opens nothing when url is empty.
 */
package com.netease.iplay;

import android.text.TextUtils;
import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.WebViewFragment2_;

public class WebViewActivity2 extends BaseActivity {

	protected String title;
	protected String url;
	
	protected WebViewFragment2_ fragment;
	protected TextView titleView;
	
	protected void afterViews() {
		titleView.setText(title);
		// The fragment is looked up only once, and later calls reuse the cached reference.
		if(fragment == null) {
			this.fragment = (WebViewFragment2_) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
		}
		
		if(!TextUtils.isEmpty(url)) {
			fragment.open(url);
		}
	}
	
	protected void closeActivity() {
		finish();
	}
}
