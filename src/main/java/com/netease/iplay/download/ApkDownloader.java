/*
 * Downloads one URL to a local file path on a background thread and reports start, progress,
 * finish and error to a DownloadListener2 on the main thread. The worker thread never calls the
 * listener directly; it posts Message objects tagged with the DOWNLOAD_* codes to a main-looper
 * Handler, which calls the listener. The downloading flag, checked and set under the instance's
 * monitor, stops a second download on the same instance from starting until the running worker
 * clears it in its finally block. getInstance hands out one lazily created shared instance.
 */
package com.netease.iplay.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.analytics.Analytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApkDownloader {

    /**
     * Read by the handler when each message is delivered, not when it was posted, so whichever
     * listener is set at that moment (through setListener or a later accepted download) gets the
     * callback.
     */
    private DownloadListener2 listener;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private volatile static ApkDownloader sInstance;
    /**
     * True from the moment download accepts a request until the worker's finally block; only
     * changed while holding this instance's monitor.
     */
    private volatile boolean downloading = false;

    /**
     * Running byte total written by the worker thread; reset to 0 when a transfer starts and after
     * an IOException.
     */
    private int downloadedBytes;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Each case checks the listener for null; a what code not listed here is ignored.
            switch (msg.what) {
                case DOWNLOAD_START:
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                case DOWNLOAD_ERROR:
                    // Carries the IOException posted by the worker; its message may be null.
                    Exception e = (Exception) msg.obj;
                    if (listener != null) {
                        listener.onError(e, e.getMessage());
                    }
                    break;
                case DOWNLOAD_PROGRESS:
                    if (listener != null) {
                        // arg1 is the reported content length (-1 when the server sends none) and
                        // arg2 the bytes written so far.
                        listener.onProgress(msg.arg1, msg.arg2);
                    }
                    break;
            }
        }
    };

    public void setListener(DownloadListener2 l) {
        listener = l;
    }

    public static ApkDownloader getInstance() {
        if (sInstance == null) {
            synchronized (ApkDownloader.class) {
                if (sInstance == null) {
                    sInstance = new ApkDownloader();
                }
            }
        }
        return sInstance;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void download(final String url, final String filename, final DownloadListener2 l) {
        // A null or empty argument only records an analytics event and returns, with no callbacks
        // and no change to the flag or listener.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            map.put("filename", filename);
            Analytics.getTracker().trackEvent("updateFailed", map);
            return;
        }
        // Check and set happen under one lock, so of two concurrent callers only one starts; the
        // rejected caller's listener is never installed and hears nothing.
        synchronized (this) {
            if (downloading) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("info", "apk file is downloading");
                Analytics.getTracker().trackEvent("updateFailed", map);
                return;
            } else {
                downloading = true;
            }
        }
        // Assigned only after the request is accepted, so a rejected call does not take callbacks
        // away from the running download.
        listener = l;
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    // Posted before the URL is parsed, so a malformed URL (a
                    // MalformedURLException, which is an IOException) gives onStart followed by
                    // onError.
                    Message.obtain(handler, DOWNLOAD_START).sendToTarget();
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    // Connect and read each time out after 20 seconds; a timeout is an IOException
                    // and takes the error path.
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);

                    is = conn.getInputStream();
                    int length = conn.getContentLength();
                    downloadedBytes = 0;
                    os = new FileOutputStream(filename);

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(is);

                    // A read may return fewer than 1 MiB, and one progress message is posted per
                    // read; for example reads of 1048576, 1048576 and 524288 bytes give arg2
                    // values 1048576, 2097152 and 2621440.
                    byte[] buffer = new byte[1024 * 1024];
                    int b = 0;
                    while ((b = bufferedInputStream.read(buffer)) != -1) {
                        downloadedBytes += b;
                        bufferedOutputStream.write(buffer, 0, b);
                        Message.obtain(handler, DOWNLOAD_PROGRESS, length, downloadedBytes)
                                .sendToTarget();
                    }
                    // Needed because the finally block closes only the raw stream, never the
                    // buffered wrapper, so without this the last partly filled buffer would not
                    // reach the file.
                    bufferedOutputStream.flush();

                    Message.obtain(handler, DOWNLOAD_FINISH).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    Analytics.getTracker().trackException(e);
                    Message.obtain(handler, DOWNLOAD_ERROR, e).sendToTarget();
                    downloadedBytes = 0;
                } finally {
                    // Closes the raw streams; a failure on close is only printed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared in finally under the same lock used in download, so a new request is
                    // accepted after success, after an IOException, or after any other throwable.
                    synchronized (ApkDownloader.this) {
                        downloading = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Message.what codes switched on by the handler; they must stay distinct.
     */
    public static final int DOWNLOAD_START = 256;
    public static final int DOWNLOAD_FINISH = 257;
    public static final int DOWNLOAD_ERROR = 258;
    public static final int DOWNLOAD_PROGRESS = 259;

    /**
     * Every callback runs on the main thread; onProgress gets (total, downloaded) in the same
     * order as arg1 and arg2.
     */
    public static interface DownloadListener2 {
        public void onStart();

        public void onProgress(int totalDownloadBytes, int hasDownloadedBytes);

        public void onError(Exception e, String errorMsg);

        public void onFinish();
    }
}
