/*
 * Uploads one image as a multipart form and reports progress and the outcome to a weakly held
 * listener. run scales the source file into a temporary JPEG, posts it with the fid, uid and hash
 * fields, and reads the response body as a numeric attachment id. A positive id is stored on the
 * UploadImageItem as an attach tag before success is posted to the main thread. A failed request,
 * a non-2xx status, a non-numeric body or an id of zero or less all lead to fail. Every path that
 * reaches the response callback deletes the temporary file.
 */
package com.netease.iplay.forum.publish;

import android.graphics.Bitmap;

import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.CachePaths;
import com.netease.iplay.retrofit.HttpUtils;
import com.netease.iplay.retrofit.helper.ProgressListener;
import com.netease.iplay.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ImageUploadTask implements Runnable {
    /**
     * onUploadStart and onProgress are called directly from the HttpUtils progress listener, on
     * whatever thread it uses. onUploadSuccess and onUploadFailed are always posted to the main
     * thread.
     */
    public interface UploadCallback {

        void onUploadFailed(String msg, UploadImageItem imageItem);

        void onProgress(long current, long total, UploadImageItem imageItem);

        void onUploadSuccess(UploadImageItem imageItem);

        void onUploadStart();
    }

    private File file;
    private String fid;
    private String uid;
    private String hash;

    /**
     * Held weakly, so the task does not keep the listener alive. If it was never set or has been
     * cleared, callbacks are skipped without error.
     */
    private WeakReference<UploadCallback> listenerRef;
    private UploadImageItem item;

    public void setListener(UploadCallback listener) {
        this.listenerRef = new WeakReference<UploadCallback>(listener);
    }

    /**
     * The file is the source image. The three strings go out as form fields, and the item is what
     * every callback reports, with its attachTag filled in on success.
     */
    public ImageUploadTask(File file, String hash, String fid, String uid, UploadImageItem item) {
        this.file = file;
        this.hash = hash;
        this.fid = fid;
        this.uid = uid;
        this.item = item;
    }

    @Override
    public void run() {
        upload(file);
    }

    protected void upload(File file) {
        List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
        params.add(new AbstractMap.SimpleEntry<String, String>("fid", fid));
        params.add(new AbstractMap.SimpleEntry<String, String>("uid", uid));
        params.add(new AbstractMap.SimpleEntry<String, String>("hash", hash));
        List<Map.Entry<String, File>> paths = new ArrayList<Map.Entry<String, File>>();
        // The temporary name is the current time in milliseconds plus "_tmp.jpg", e.g.
        // 1234_tmp.jpg, so each upload writes its own file.
        final File tmpFile = new File(CachePaths.uploadPath, System.currentTimeMillis() + "_tmp.jpg");
        // The uploaded file is this scaled, re-encoded JPEG copy, not the original.
        Bitmap bitmap = ImageUtils.loadScaledBitmap(file.getAbsolutePath());
        ImageUtils.saveAsJpeg(bitmap, tmpFile);
        paths.add(new AbstractMap.SimpleEntry<String, File>("Filedata", tmpFile));
        // upload
        AppLog.info("upload newBitmap : " + tmpFile.getAbsolutePath());
        try {
            // HttpUtils.upload declares IOException. If it throws here, the stack trace is printed
            // and no listener callback runs.
            HttpUtils.upload("https://bbs.forum.example/api/mobile/index.php?version=163&module=forumupload&version=163&charset=utf-8&type=image",
                    params, paths, new ProgressListener() {

                        @Override
                        public void onProgress(long current, long total, boolean done) {
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onProgress(current, total, item);
                            }

                        }

                        @Override
                        public void onStart() {
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onUploadStart();
                            }
                        }
                    }, new Callback() {

                        @Override
                        public void onFailure(Call request, IOException e) {
                            fail();
                        }

                        @Override
                        public void onResponse(Call request, Response response)
                                throws IOException {
                            // For a non-2xx response, the body is closed without being read and
                            // the upload counts as failed.
                            if (response.isSuccessful()) {
                                String result = response.body().string();
                                AppLog.info("upload result " + result);
                                try {
                                    // The body must parse as a long greater than zero. For
                                    // example, "0" or "-1" fails here and "abc" fails in the catch
                                    // below.
                                    if (Long.valueOf(result) <= 0) {
                                        fail();
                                        return;
                                    }
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                    fail();
                                    return;
                                }
                                AppLog.info("upload success");

                                // success
                                final String attachTag = "[attach]" + result + "[/attach]";
                                item.attachTag = attachTag;
                                tmpFile.delete();
                                MyApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listenerRef != null && listenerRef.get() != null) {
                                            listenerRef.get().onUploadSuccess(item);
                                        }
                                    }
                                });
                            } else {
                                response.close();
                                fail();
                            }
                        }

                        // The weak reference is checked before posting and again inside the
                        // Runnable, because it can be cleared in between. The temporary file is
                        // deleted whether or not a listener is notified.
                        private void fail() {

                            if (listenerRef != null && listenerRef.get() != null) {
                                MyApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadCallback listener = listenerRef.get();
                                        if (listener != null) {
                                            listener.onUploadFailed("", item);
                                        }
                                    }
                                });
                            }
                            AppLog.info("upload failed");
                            tmpFile.delete();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
