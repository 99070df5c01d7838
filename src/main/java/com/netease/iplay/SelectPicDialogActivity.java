/*
 * Lets the user take a photo or pick one from the gallery, and returns its file path. Each button
 * first requests permissions; once granted it starts the camera with request code 1 or the picker
 * with request code 2, and the result methods pass to handlePickedImage. That method resolves a
 * path, sets RESULT_OK with "KEY_PHOTO_PATH" when the path ends in a known image extension, and
 * finishes either way. imageUri carries the image location between openCamera and the result
 * handling.
 */
package com.netease.iplay;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.util.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPicDialogActivity extends BaseActivity {
    /**
     * Asked for before taking a photo: camera access plus external-storage writes, since the photo
     * is saved to shared storage.
     */
    private static final Map<String, String> cameraPermissions = new HashMap<>();
    static {
        cameraPermissions.put(Manifest.permission.CAMERA, "");
        cameraPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
    }

    /**
     * A gallery pick only needs external-storage access.
     */
    private static final Map<String, String> storagePermissions = new HashMap<>();
    static {
        storagePermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "");
    }
    /**
     * Set by openCamera to the target file, or by a gallery result to the picked Uri;
     * handlePickedImage reads it for either source.
     */
    private Uri imageUri;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach here and close the activity, so a tap outside
        // the buttons dismisses it.
        finish();
        return true;
    }

    @SuppressWarnings("unused")
    protected void onCameraResult(int resultCode, Intent data) {
        // A capture that is not RESULT_OK returns without finishing, leaving the dialog open.
        if (resultCode != RESULT_OK) {
            return;
        }
        handlePickedImage(1, data);
    }

    @SuppressWarnings("unused")
    protected void onGalleryResult(int resultCode, Intent data) {
        // resultCode is not checked here; a result with null data gets the "选择图片文件出错" toast in
        // handlePickedImage.
        handlePickedImage(2, data);
    }

    private void openCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to iplay/header.jpg under external storage; the same path is the
            // fallback in handlePickedImage.
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "iplay/header.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, false);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(SelectPicDialogActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests camera permission and opens the camera once granted. Denial
     * or cancel does nothing.
     */
    protected void requestCameraPermission(){
        requestPermissions(cameraPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    protected void requestGalleryPermission() {
        requestPermissions(storagePermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型" 所有类型则写 "image/*"
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 2);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void handlePickedImage(int requestCode, Intent data) {
        // For a gallery pick the Uri comes from the result intent; for the camera it is the one
        // openCamera stored.
        if (requestCode == 2) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }

            //  获取选择照片的data
            imageUri = data.getData();
            if (imageUri == null) {
                return;
            }
        }
        String imagePath = ImageUtils.getPathFromUri(this, imageUri);
        // When imageUri is null, the fixed camera path replaces whatever was resolved.
        if (imageUri == null) {
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/iplay/header.jpg";
        }
        LogUtils.d("imagePath = "+imagePath);
        // Both outcomes finish the activity; only an accepted extension sets RESULT_OK with the
        // path.
        if (isImageFile(imagePath)) {
            Intent intent = new Intent();
            intent.putExtra("KEY_PHOTO_PATH", imagePath);
            this.setResult(RESULT_OK, intent);
            finish();
        }else {
            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Matches extensions only in all-lower or all-upper case: "a.jpg" and "a.JPG" pass, "a.Jpg"
     * fails; a null path is rejected.
     */
    private boolean isImageFile(String path){
        if (path != null) {
            return path.endsWith(".png") || path.endsWith(".PNG")
                    || path.endsWith(".jpg") || path.endsWith(".JPG")
                    || path.endsWith(".jpeg") || path.endsWith(".JPEG")
                    || path.endsWith(".webp") || path.endsWith(".WEBP")
                    || path.endsWith(".gif") || path.endsWith(".GIF");
        }
        return false;
    }
}
