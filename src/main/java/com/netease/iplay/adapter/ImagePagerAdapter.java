/*
 * Pager of full-screen images built on StringPagerAdapter, where each page string is an image URL.
 * Each page inflates item_big_pic and loads the URL through the shared xUtils BitmapUtils. It then
 * finds the downloaded file in the disk cache and gives it to a GifImageView by URI, so animated
 * images can play, with a PhotoViewAttacher for zooming. A LoadingView shows the content on
 * success and an error view otherwise, and its retry hook repeats the same load. Taps on the page
 * or on the zoomed image go to the ImageClickListener with the page position.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.netease.iplay.R;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends StringPagerAdapter {
	
	public interface ImageClickListener {
		void onImageClick(int position);
	}

	private ImageClickListener imageClickListener;
	/**
	 * Shared loader from AppSettings; the callbacks also read its disk cache to find the
	 * downloaded file.
	 */
	BitmapUtils imageLoader = AppSettings.getBitmapUtils();
	public ImagePagerAdapter(Context context) {
		super(context);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_big_pic, null);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imageClickListener != null) {
					imageClickListener.onImageClick(position);
				}
				
			}
		});
		final GifImageView smallGifView = (GifImageView) v.findViewById(R.id.big_pic);
		final LoadingView loadingView = (LoadingView) v.findViewById(R.id.loadingview);
		// A page whose URL is blank gets no load and no retry hook, and it is returned without
		// being added to the container.
		if (!HtmlUtil.isBlank(pages.get(position))) {
			loadingView.setOnRetryListener(new LoadingView.RetryListener() {
				
				@Override
				public void onRetry() {
					imageLoader.display(smallGifView, pages.get(position), new BitmapLoadCallBack<GifImageView>() {
						@Override
						public void onLoadCompleted(GifImageView view, final String url, Bitmap bitmap, BitmapDisplayConfig data, BitmapLoadFrom from) {
							PhotoViewAttacher mAttacher;
							
							// The attacher is made inside the load callback, so zoom and tap
							// handling start only once an image has arrived; update is called
							// after setImageURI so it picks up the new drawable.
							mAttacher = new PhotoViewAttacher(smallGifView);
							mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

								@Override
								public void onViewTap(View view, float x, float y) {
									if (imageClickListener != null) {
										imageClickListener.onImageClick(position);
									}

								}
							});

					        // The cached file is set by URI instead of using the decoded bitmap,
					        // so GifImageView can play animated content.
					        File file = imageLoader.getBitmapFileFromDiskCache(url);
					        
					        if (file != null && file.exists()) {
								Uri uri = Uri.fromFile(file);
								if (uri == null) {
										loadingView.showError();
								}else {
									smallGifView.setImageURI(uri);
									loadingView.showContent();
									mAttacher.update();
								}
							}else {
								loadingView.showError();
							}
						}
						
						@Override
						public void onLoadFailed(GifImageView view, String url, Drawable drawable) {
							loadingView.showError();
						}
					});
				}
			});
        	// The first load; the retry listener above runs this same flow again after an error.
        	imageLoader.display(smallGifView, pages.get(position), new BitmapLoadCallBack<GifImageView>() {
				@Override
				public void onLoadCompleted(GifImageView view, final String url, Bitmap bitmap, BitmapDisplayConfig data, BitmapLoadFrom from) {
					PhotoViewAttacher mAttacher;
					
					mAttacher = new PhotoViewAttacher(smallGifView);
					mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

						@Override
						public void onViewTap(View view, float x, float y) {
							if (imageClickListener != null) {
								imageClickListener.onImageClick(position);
							}

						}
					});

			        // A null URL and a missing cache file both end in the error view.
			        if (url==null) {
					    loadingView.showError();
			        }else {
			        	// Show the image from the disk cache once it has been downloaded
			        	File file = imageLoader.getBitmapFileFromDiskCache(url);
			        	if (file != null && file.exists()) {
							Uri uri = Uri.fromFile(file);
							smallGifView.setImageURI(uri);
					        loadingView.showContent();
					        mAttacher.update();
						}else {
							loadingView.showError();
						}
					}
				}
				
				@Override
				public void onLoadFailed(GifImageView view, String url, Drawable drawable) {
					loadingView.showError();
				}
			});
		
		container.addView(v);
        }
		return v;
	}

	public void setListener(ImageClickListener mImageClickListener) {
		this.imageClickListener = mImageClickListener;
	}

}
