package com.netease.iplay.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.netease.iplay.common.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	/** Longest side, in pixels, of an image prepared for upload. */
	private static final int MAX_SIDE = 1280;

	public static <T extends View> T findCachedView(View convertView, int id) {
		return ViewHolderUtil.findCachedView(convertView, id);
	}

	/**
	 * Decodes the image, halving its size until both sides fit in MAX_SIDE.
	 */
	public static Bitmap loadScaledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void saveAsJpeg(Bitmap bitmap, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			AppLog.error("saveAsJpeg " + file + ": " + e);
		}
	}

	/**
	 * The file path behind a file or media-store uri; null for a null uri or an unknown row.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) return uri.getPath();
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
