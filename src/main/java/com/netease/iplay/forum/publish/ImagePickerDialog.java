/*
 * Shows a bottom sheet with two choices, camera or gallery, and launches the matching system
 * activity once the host activity grants the needed permissions. A tap on either choice asks the
 * host for permissions through requestPermissions, and only the onGranted callback dismisses the
 * dialog and calls openCamera or openGallery. Both launchers check that external storage is
 * mounted and start the activity on the host, so the picked or captured image comes back in the
 * host's onActivityResult under request code 1001 (camera) or 1002 (gallery).
 */
package com.netease.iplay.forum.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.constants.CachePaths;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * The camera path needs storage as well as camera permission because the photo is written to a
     * file at cameraPath. Keys are permission names, and every value here is empty.
     */
    private static final Map<String, String> cameraPermissions = new HashMap<>();
    /**
     * This is the fixed file the camera writes into. Because it is public and static, other code
     * can read it without a dialog instance.
     */
    public static final String cameraPath = CachePaths.postImagePath;
    private static final Map<String, String> storagePermissions;
    private Activity activity;
    private TextView cameraText;
    private TextView galleryText;
    /**
     * This holds the storage state read by the last openCamera or openGallery call, and is only
     * compared right after being set.
     */
    private String storageState = null;

    static {
        cameraPermissions.put("android.permission.CAMERA", "");
        cameraPermissions.put("android.permission.WRITE_EXTERNAL_STORAGE", "");
        storagePermissions = new HashMap<>();
        storagePermissions.put("android.permission.WRITE_EXTERNAL_STORAGE", "");
    }

    /**
     * An Activity is needed rather than a plain Context because results come back through
     * startActivityForResult and permissions go through BaseActivity.
     */
    public ImagePickerDialog(Activity context) {
        super(context, R.style.DialogAnimFade);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_picture_dialog);
        initViews();
        Window window = getWindow();
        // Clearing the decor padding lets the content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 80 is Gravity.BOTTOM, -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving a full-width
        // panel pinned to the bottom and sized to its content.
        layoutParams.gravity = 80;
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    private void initViews() {
        this.cameraText = (TextView) findViewById(R.id.text_camera);
        this.galleryText = (TextView) findViewById(R.id.text_gallery);
        this.cameraText.setOnClickListener(this);
        this.galleryText.setOnClickListener(this);
    }

    /**
     * When the activity is not a BaseActivity, the request is dropped and no callback ever fires,
     * so the tap does nothing.
     */
    private void requestPermissions(Map<String, String> permissionsMap, PermissionCallback callback) {
        if (this.activity != null && (this.activity instanceof BaseActivity)) {
            ((BaseActivity) this.activity).requestPermissions(permissionsMap, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // If the user denies or cancels, the dialog stays open for another try. On grant, it
        // dismisses first, then launches.
        if (v == this.cameraText) {
            requestPermissions(cameraPermissions, new PermissionCallback() {
                @Override
                public void onDenied(List<String> list) {
                }

                @Override
                public void onGranted() {
                    ImagePickerDialog.this.dismiss();
                    ImagePickerDialog.this.openCamera();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == this.galleryText) {
            requestPermissions(storagePermissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    ImagePickerDialog.this.dismiss();
                    ImagePickerDialog.this.openGallery();
                }

                @Override
                public void onDenied(List<String> list) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * This runs only when external storage is mounted. It creates an empty target file if none
     * exists, and if creation throws, no intent is sent.
     */
    private void openCamera() {
        this.storageState = Environment.getExternalStorageState();
        boolean sdCardExist = this.storageState.equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(cameraPath);
            boolean result = true;
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            if (result) {
                // With EXTRA_OUTPUT the camera writes the full-size photo to
                // this file instead of returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                if (this.activity != null) {
                    this.activity.startActivityForResult(intent, 1001);
                }
            }
        }
    }

    /**
     * This opens the system picker over external image content with request code 1002. Nothing
     * happens when storage is not mounted.
     */
    private void openGallery() {
        this.storageState = Environment.getExternalStorageState();
        boolean sdCardExist = this.storageState.equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            this.activity.startActivityForResult(intent, 1002);
        }
    }
}
