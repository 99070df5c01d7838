package com.netease.iplay.util.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.retrofit.helper.PicassoDownloader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Shows images from urls in ImageViews through Picasso, with downloads cached on disk under
 * CachePaths.picassoCachePath. A null or empty url shows the placeholder, if any.
 */
public class ImageLoader {

	private static ImageLoader instance;
	private static boolean offlineMode = AppSettings.isDownloadImgOnlyWifi();

	private Picasso picasso;
	private Cache cache;

	private ImageLoader(Context context) {
		cache = new Cache(new File(CachePaths.picassoCachePath), 50 * 1024 * 1024);
		OkHttpClient client = new OkHttpClient.Builder().cache(cache).build();
		picasso = new Picasso.Builder(context).downloader(new PicassoDownloader(client)).build();
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader(MyApplication.getInstance());
		}
		return instance;
	}

	/**
	 * With onlyWifi, images are taken from the cache alone while not on Wi-Fi.
	 */
	public static void setOfflineMode(boolean onlyWifi) {
		offlineMode = onlyWifi;
	}

	private RequestCreator load(String url) {
		RequestCreator request = picasso.load(TextUtils.isEmpty(url) ? null : url);
		if (offlineMode && !AppSettings.isWifiConnected(MyApplication.getInstance())) {
			request.networkPolicy(NetworkPolicy.OFFLINE);
		}
		return request;
	}

	public void display(String url, ImageView view) {
		load(url).into(view);
	}

	/**
	 * The drawable shows while loading and when loading fails.
	 */
	public void display(String url, ImageView view, int placeholder) {
		load(url).placeholder(placeholder).error(placeholder).into(view);
	}

	public void display(String url, ImageView view, int placeholder, Transformation transformation) {
		load(url).placeholder(placeholder).error(placeholder).transform(transformation).into(view);
	}

	/**
	 * fit scales the image to the view's size; without fade the image appears at once.
	 */
	public void display(String url, ImageView view, boolean fit, boolean fade) {
		RequestCreator request = load(url);
		if (fit) request.fit();
		if (!fade) request.noFade();
		request.into(view);
	}

	/**
	 * The drawable shows while loading only.
	 */
	public void displayWithPlaceholder(String url, ImageView view, int placeholder) {
		load(url).placeholder(placeholder).into(view);
	}

	/**
	 * Drops the image from the memory cache, so the next display loads it again.
	 */
	public void invalidate(String url) {
		picasso.invalidate(url);
	}

	public void clearDiskCache() {
		try {
			cache.evictAll();
		} catch (IOException e) {
			AppLog.error("clearDiskCache: " + e);
		}
	}

	/**
	 * The url with spaces and non-ASCII characters percent-encoded, as a web page loads it.
	 */
	public static String rewriteUrl(String url) {
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=%~");
	}
}
