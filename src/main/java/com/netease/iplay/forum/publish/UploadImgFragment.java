/*
 * Manages the row of images attached to a reply, shown in a horizontal RecyclerView headed by an
 * add-image item. Each chosen file is decoded at a reduced size and its upload queued on a single
 * background thread. Upload callbacks from ImageUploadTask update each item's progress, status and
 * bitmap and refresh the added-image count text. cancelUploads stops the queue, empties the
 * adapter and deletes cached files. Listeners for adapter actions and upload events come from the
 * hosting activity in onAttach.
 */
package com.netease.iplay.forum.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseRetainFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadImgFragment extends BaseRetainFragment implements ImageUploadTask.UploadCallback {

    private RecyclerView recyclerView;
    private UploadImageAdapter adapter;
    private Bitmap addImageBitmap, failedImageBitmap;
    private int imageWidth, imageHeight;
    private List<UploadImageItem> images;
    private TextView imageCountText;
    private ImageUploadTask.UploadCallback uploadListener;
    private UploadImageAdapter.OnImageActionListener adapterListener;
    /**
     * One worker thread, so uploads run one at a time in submit order. Once shut down it is not
     * recreated, and the executor rejects later submits.
     */
    private ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    private String cacheDirName = "/iplay/uploadCache/";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity may implement either role or neither; a role it does not implement
        // leaves that listener null.
        if(activity instanceof UploadImageAdapter.OnImageActionListener) {
            adapterListener = (UploadImageAdapter.OnImageActionListener) activity;
        }
        if(activity instanceof ImageUploadTask.UploadCallback) {
            uploadListener = (ImageUploadTask.UploadCallback) activity;
        }
    }

    public static UploadImgFragment newInstance() {
        UploadImgFragment fragment = new UploadImgFragment();
        return fragment;
    }

    public UploadImgFragment() {

    }

    /**
     * True after cancelUploads.
     */
    public boolean isUploadStopped() {
        return uploadExecutor.isShutdown();
    }

    public void cancelUploads() {
        // shutdown lets running and queued uploads finish but accepts no new ones.
        uploadExecutor.shutdown();
        releaseBitmaps();
        clearCacheDir();
    }

    private void releaseBitmaps() {
        if (adapter != null) {
            adapter.clearItems();
        }
        // The add-image bitmap is not recycled here.
        if (failedImageBitmap != null) {
            failedImageBitmap.recycle();
        }
    }

    private void clearCacheDir() {
        if(getActivity() == null) return;
        File file;
        // Uses the external cache when external storage is mounted, otherwise the internal one;
        // only files directly inside the folder are deleted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(getActivity().getExternalCacheDir(), cacheDirName);
        } else {
            file = new File(getActivity().getCacheDir(), cacheDirName);
        }
        if (file != null && file.exists() && file.isDirectory()) {
            for (File file1 : file.listFiles())
                file1.delete();
        }
    }

    public int getImageCount() {
        // Depends on onInitView having created the adapter.
        return adapter.getPhotoCount();
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_img, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        addImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_pgbbs);
        failedImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.failed_pgbbs);
        // images is still null at this point; the real list, starting with the add-image item, is
        // handed over by setItems below.
        adapter = new UploadImageAdapter(getActivity(), images);
        adapter.setPlaceholderBitmap(failedImageBitmap);
        if(adapterListener != null) {
            adapter.setListener(adapterListener);
        }
        recyclerView.setAdapter(adapter);
        imageCountText = (TextView) view.findViewById(R.id.uploadImageNum);
        imageCountText.setText("已添加0张图片");
        // Target size used when sampling picked images down.
        imageWidth = getResources().getDimensionPixelOffset(R.dimen.upload_img_width);
        imageHeight = getResources().getDimensionPixelOffset(R.dimen.upload_img_height);
        images = new ArrayList<>();
        UploadImageItem item = new UploadImageItem();
        item.bitmap = addImageBitmap;
        images.add(item);
        adapter.setItems(images);
        return view;
    }

    /**
     * Reads the file twice: first only its bounds, to pick a sample size, then the pixels at that
     * size. If either read throws an IOException, it falls back to decoding the whole file at full
     * size.
     */
    private Bitmap decodeSampledBitmap(File imgFile) {
        try {
            InputStream in = new FileInputStream(imgFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;
            in.close();
            in = new FileInputStream(imgFile);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example with a 4000x3000 photo and a 200x150 target: the halves are 2000x1500, and the
        // factor doubles to 2, 4, 8 and 16. It stops at 16 because 1500 / 16 = 93 is not above
        // 150, so the decoded image is about 250 by 187.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both halved dimensions above the requested size
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public void uploadImage(File file, String uid, String tid, String pid) {
        // Decoding happens on the calling thread; only the upload is queued. A file that cannot be
        // decoded adds nothing and uploads nothing.
        Bitmap bitmap = decodeSampledBitmap(file);
        if(bitmap != null) {
            UploadImageItem i = new UploadImageItem();
            i.bitmap = bitmap;
            adapter.addItem(i);

            // The item travels with the task, so callbacks update the same adapter entry.
            ImageUploadTask task = new ImageUploadTask(file, pid, uid, tid, i);
            task.setListener(uploadListener);
            uploadExecutor.submit(task);
        }
    }

    public void onImageRemoved(UploadImageItem item) {
        // The failed-image bitmap is shared across items, so only an item's own bitmap is
        // recycled.
        if(item.bitmap != failedImageBitmap)
            item.bitmap.recycle();
        imageCountText.setText("已添加" + getImageCount() + "张图片");
    }

    public void removeImage(UploadImageItem item) {
        adapter.removeItem(item);
        imageCountText.setText("已添加" + getImageCount() + "张图片");
    }

    @Override
    public void onUploadSuccess(UploadImageItem item) {
        // Callbacks are dropped once the activity is gone or finishing, so no UI is touched after
        // that.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        imageCountText.setText("已添加" + getImageCount() + "张图片");
        // Status 2 on success, 3 on failure (see onUploadFailed); the adapter redraws the item
        // from these fields.
        item.status = 2;
        adapter.updateItem(item);
    }

    @Override
    public void onProgress(long total, long progress, UploadImageItem item) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Clamps to 1.0, which also covers a total of 0 without dividing; otherwise, for example,
        // 512 of 2048 bytes gives 0.25.
        if(progress >= total) {
            item.progress = 1.0f;
        } else {
            item.progress = (float)progress / total;
        }
        adapter.updateItem(item);
    }

    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadFailed(String msg, UploadImageItem item) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Frees the item's decoded image and shows the shared failed-image bitmap in its place.
        item.bitmap.recycle();
        item.bitmap = failedImageBitmap;
        item.status = 3;
        adapter.updateItem(item);
    }
}
