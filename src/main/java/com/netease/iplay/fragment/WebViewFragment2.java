/*
 * Simpler WebView host that exposes itself to page scripts as "app". The page client handles every
 * link itself: back.html and back/ finish the activity, login.html opens the login screen, and any
 * other URL goes through open, which loads it in this same view. open sets url only on the first
 * call. When the page calls onJsIsReady, the user's account is sent to setEmail only if the
 * current page has the same host as url.
 */
package com.netease.iplay.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.iplay.LoginActivity_;
import com.netease.iplay.base.BaseFragment;
import com.netease.iplay.common.AppSettings;

@SuppressLint("JavascriptInterface")
public class WebViewFragment2 extends BaseFragment {

	protected WebView webView = null;
	protected View progressView = null;
	protected View errorView = null;

	protected String url;

	protected void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new ChromeClient());
		// Appends " iplay" to the default user agent.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " iplay");
		webView.setWebViewClient(new PageClient());
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Page scripts reach onJsIsReady through the object named app.
		webView.addJavascriptInterface(this, "app");
		if (!TextUtils.isEmpty(url)) {
			open(url);
		}
	}

	public void reload() {
		webView.reload();
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressView.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@JavascriptInterface
	public void onJsIsReady() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				if (WebViewFragment.isSameHost(webView.getUrl(), url)) {
					runJs("javascript:setEmail('" + AppSettings.getUserInfo().getAccount() + "')");
				}
			}
		});
	}

	private void runJs(final String js) {
		// Posts the javascript: load to the WebView's queue so it runs on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	private class PageClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith("back.html")) {
				getActivity().finish();
			} else if (url.endsWith("back/")) {
				getActivity().finish();
			} else if (url.endsWith("login.html")) {
				startActivity(new Intent(getActivity(), LoginActivity_.class));
			} else {
				open(url);
			}
			return true;
		}
	}

	public void open(String url) {
		// Only the first URL opened becomes url, the host reference for onJsIsReady.
		if (TextUtils.isEmpty(this.url)) {
			this.url = url;
		}
		loadUrl(url, false);
	}

	public void loadUrl(String url, boolean hasCookie) {
		// Shows progressView only when hasCookie is true; ChromeClient hides it at 100%.
		if (hasCookie) {
			progressView.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(url);
	}

}
