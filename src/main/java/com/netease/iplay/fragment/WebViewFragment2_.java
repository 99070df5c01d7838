/*
 * Subclass of WebViewFragment2 that supplies its view and wiring. In onCreate it reads WEBVIEW_URL
 * from the arguments into url. In onCreateView it inflates fragment_webview if the base class
 * returned no view. Once the view exists, it binds progressView, errorView and webView and calls
 * initWebView. Because the arguments are read in onCreate, url is set before initWebView opens it.
 */
package com.netease.iplay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.iplay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("JavascriptInterface")
public final class WebViewFragment2_
	extends WebViewFragment2
	implements HasViews, OnViewChangedListener
{

	private View rootView;
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment registers with whichever notifier is current, so viewHelper is swapped in
		// for registration and the previous notifier restored afterwards.
		OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		injectDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
	}

	@Override
	public View findViewById(int id) {
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			// Fallback layout; attachToRoot is false because the fragment manager adds the view.
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void injectDependencies(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadArgs();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged, which binds views and starts loading.
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// All three fields must be set before initWebView, which uses webView and, on progress,
		// progressView.
		progressView = hasViews.findViewById(R.id.aboveView);
		errorView = hasViews.findViewById(R.id.tryAgainView);
		webView = (WebView) hasViews.findViewById(R.id.webView1);
		// Tapping the error view reloads the current page.
		if (errorView != null) {
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					reload();
				}

			});
		}
		initWebView();
	}

	/**
	 * With no arguments, or no WEBVIEW_URL key, url stays null and initWebView skips the initial
	 * open.
	 */
	private void loadArgs() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("WEBVIEW_URL")) {
				url = args.getString("WEBVIEW_URL");
			}
		}
	}

}
