/*
 * Registers the file as a new media-store image row by path and name, then opens a stream on that
 * row's uri, so the caller writes the image bytes through the content resolver.
 */
package com.netease.iplay.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens a stream to an image file through the media store, for when the file cannot be written
 * directly.
 */
public class ImageOutputStreamProvider {

	private ContentResolver resolver;
	private File file;

	public ImageOutputStreamProvider(ContentResolver resolver, File file) {
		this.resolver = resolver;
		this.file = file;
	}

	@SuppressWarnings("deprecation")
	public OutputStream openOutputStream() throws IOException {
		ContentValues values = new ContentValues();
		// DATA is a deprecated column, which the suppressed warning above covers.
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// insert gives null when no row can be made; that is reported as FileNotFoundException
		// with the path. Each call inserts a new row.
		if (uri == null) throw new FileNotFoundException(file.getAbsolutePath());
		return resolver.openOutputStream(uri);
	}
}
