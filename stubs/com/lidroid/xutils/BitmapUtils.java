// Stands in for xUtils' BitmapUtils (com.lidroid.xutils): loads image URLs for views, keeping each
// downloaded file in a disk cache (cache folder "xBitmapCache", shared by all instances); decoding
// and the memory cache are handed to Picasso.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final File cacheDir;
    private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private DefaultDownloader downloader = new DefaultDownloader();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        this.cacheDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
        defaultDisplayConfig = config;
    }

    public void configDownloader(DefaultDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * A null callBack fails here once the result is posted to the main thread, unlike xUtils,
     * which falls back to a default callback that sets the image on the view. This stub also never
     * shows the config's loading drawable and never reports a memory-cache hit, which xUtils does.
     */
    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        executor.execute(new BitmapLoadTask<T>(container, uri, callBack));
    }

    /** The cached file of uri, or null when it has not been downloaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.exists() ? file : null;
    }

    /** Clears the memory cache. */
    public void clearMemoryCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                Picasso.with(context).invalidate(file);
            }
        }
    }

    /** Clears the disk cache. */
    public void clearDiskCache() {
        clearMemoryCache();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Clears uri from the memory cache. */
    public void clearMemoryCache(String uri) {
        Picasso.with(context).invalidate(cacheFile(uri));
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(uri).getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public class BitmapLoadTask<T extends View> implements Runnable {

        private final T container;
        private final String uri;
        private final BitmapLoadCallBack<T> callBack;
        private final BitmapDisplayConfig config = defaultDisplayConfig;

        BitmapLoadTask(T container, String uri, BitmapLoadCallBack<T> callBack) {
            this.container = container;
            this.uri = uri;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            File file = cacheFile(uri);
            BitmapLoadFrom from = file.exists() ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                if (from == BitmapLoadFrom.URI) {
                    cacheDir.mkdirs();
                    File part = new File(cacheDir, file.getName() + ".tmp");
                    OutputStream out = new FileOutputStream(part);
                    long length;
                    try {
                        length = downloader.downloadToStream(uri, out, this);
                    } finally {
                        out.close();
                    }
                    if (length < 0 || !part.renameTo(file)) {
                        part.delete();
                    }
                }
                if (file.exists()) {
                    bitmap = Picasso.with(context).load(file).get();
                }
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        callBack.onLoadCompleted(container, uri, result, config, loadFrom);
                    } else {
                        callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    }
                }
            });
        }
    }
}
