package com.netease.iplay.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip kept in the assets, such as the page templates.
 */
public class ResourceUnzipper {

	private Context context;

	public ResourceUnzipper(Context context) {
		this.context = context;
	}

	/**
	 * Unpacks the asset name + ".zip" into destDir. With skipExisting, files already there are
	 * kept; otherwise every entry is written anew.
	 */
	public void extract(String name, String destDir, boolean skipExisting) throws IOException {
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(name + ".zip"));
		try {
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (skipExisting && file.exists()) continue;
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					for (int n; (n = zip.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
