// Stands in for xUtils' DefaultDownloader (com.lidroid.xutils.bitmap.download): fetches an image
// URL into the stream BitmapUtils caches it in.
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DefaultDownloader {

    /**
     * Returns the number of bytes written, or -1 when the download failed.
     */
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        try {
            InputStream in = new URL(uri).openStream();
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    total += len;
                }
                return total;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
