/*
 * Shows a web page in a WebViewFragment_ from the layout. afterViews looks up the fragment if it
 * is not set yet, and loads url only when url is non-empty.
 */
package com.netease.iplay;

import android.text.TextUtils;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.WebViewFragment_;

public class ForumWebviewActivity extends BaseActivity {

    protected String url;


    protected WebViewFragment_ webViewFragment;

    protected void afterViews() {
        if (webViewFragment == null) {
            webViewFragment = (WebViewFragment_) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        }

        if (!TextUtils.isEmpty(url)) {
            webViewFragment.loadUrl(url);
        }
    }

}
