/*
 * Lets a user set a nickname and an optional avatar, then sends both to the server through
 * UserInfoUploadTask. Tapping the avatar opens a picture chooser (request 1). The chosen file is
 * cropped by the system crop activity into avatar.jpg under external storage (request 2), shown at
 * once and uploaded by ImageUploadTask, whose returned URL is kept in pictureUrl. On submit,
 * userInfo, read from the USER_INFO extra, gets the nickname and any uploaded URLs. The result
 * callback then either closes the screen with RESULT_OK or shows an error.
 */
package com.netease.iplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.filepicker.UploadCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.login.UserInfoUploadTask;
import com.netease.iplay.task.ImageUploadTask;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.AutoAnimImageView;
import com.netease.iplay.widget.ScaleAllImageView;

import java.io.File;

public class AddHeadPicActivity extends BaseActivity {

    @Bind(R.id.imageViewHead) protected ScaleAllImageView imageViewHead;
    @Bind(R.id.progressBar1) protected AutoAnimImageView progressBar1;
    @Bind(R.id.textViewAddPic) protected TextView textViewAddPic;
    @Bind(R.id.editTextAccount) protected EditText editTextAccount;
    @Bind(R.id.imageViewDelete) protected ImageView imageViewDelete;
    @Bind(R.id.imageViewEdit) protected ImageView imageViewEdit;
    @Bind(R.id.registerBtn) protected LinearLayout registerBtn;
    @Bind(R.id.imageViewPhoto) protected ImageView imageViewPhoto;

    /**
     * Holds the last submit task so that a new tap can cancel it before starting another.
     */
    private UserInfoUploadTask registerTask;
    protected UserInfoEntity userInfo;

    /**
     * URL returned by the last successful image upload. It stays null until then, and while it is
     * null a submit leaves the logo URLs in userInfo unchanged.
     */
    private String pictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_head_pic);
        ButterKnife.bind(this);
        // Read once here; initViews only shows the existing middle logo when this entity and its
        // URL are present.
        userInfo = (UserInfoEntity) getIntent().getSerializableExtra("USER_INFO");
        initViews();
    }

    /**
     * The back key is swallowed, so the only exit coded in this activity is finish() after a
     * successful submit.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViews() {
        // Shows the account's current middle-size logo if one is set; otherwise the layout's own
        // image stays.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getMiddle_logo_url())) {
            ImageLoader.getInstance().display(userInfo.getMiddle_logo_url(), imageViewHead,
                    R.drawable.defult_photo110);
        }
        // The submit button starts disabled, as its grey background shows, until a nickname is typed.
        registerBtn.setEnabled(false);
        editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Empty text shows the edit icon and a grey, disabled button. Any text, even
                // spaces only, since TextUtils.isEmpty(" ") is false, shows the delete icon and a
                // red, enabled button.
                String username = editTextAccount.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    imageViewEdit.setVisibility(View.VISIBLE);
                    imageViewDelete.setVisibility(View.GONE);
                    registerBtn.setBackgroundResource(R.drawable.btn_gray);
                    registerBtn.setEnabled(false);
                } else {
                    imageViewEdit.setVisibility(View.GONE);
                    imageViewDelete.setVisibility(View.VISIBLE);
                    registerBtn.setBackgroundResource(R.drawable.btn_red);
                    registerBtn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable e) {

            }
        });
    }

    /**
     * Uploads the file at path with ImageUploadTask and shows a loading dialog until a callback
     * dismisses it. Nothing happens when the file does not exist.
     */
    protected void uploadPhoto(String path) {
        File file = new File(path);
        if (file != null && file.exists()) {
            showLoading("上传中", false, false);
            if (file != null && file.exists() && file.isFile()) {
                ImageUploadTask task = new ImageUploadTask(file.getAbsolutePath(),
                        new UploadCallback() {
                            // On success the server URL replaces the local bitmap in the avatar
                            // view and is stored for the next submit. On failure pictureUrl keeps
                            // its previous value.
                            @Override
                            public void onSuccess(int status, String fileUrl) {
                                dismissLoading();
                                pictureUrl = fileUrl;
                                ImageLoader.getInstance().display(pictureUrl, imageViewHead,
                                        R.drawable.defult_game180);
                                imageViewPhoto.setBackgroundResource(R.drawable.photo_gray_bg);
                                Log.d("fileUrl", fileUrl);
                            }

                            @Override
                            public void onFailure(int status, String errmsg) {
                                dismissLoading();
                                alert("上传失败");
                            }
                        });
                task.execute();
            }
        }
    }

    @OnClick(R.id.imageViewHead) protected void imageViewHeadClick() {
        // Request code 1 is matched in onActivityResult, which reads KEY_PHOTO_PATH from the
        // returned intent.
        Intent selectDialog = new Intent(this, SelectPicDialogActivity_.class);
        startActivityForResult(selectDialog, 1);
    }

    @OnClick(R.id.registerBtn) protected void registerBtnClick() {
        String nickname = editTextAccount.getText().toString();
        // The button stays disabled until registerCallback re-enables it, whatever the outcome.
        registerBtn.setEnabled(false);
        textViewAddPic.setText(R.string.commiting);
        progressBar1.setVisibility(View.VISIBLE);

        userInfo.setNickname(nickname);
        // Example: with pictureUrl U, the large logo becomes U, the middle one
        // U?fop=imageView/0/w/120/h/120 and the small one U?fop=imageView/0/w/48/h/48.
        if (!TextUtils.isEmpty(pictureUrl)) {
            userInfo.setLarge_logo_url(pictureUrl);
            userInfo.setMiddle_logo_url(pictureUrl + "?fop=imageView/0/w/120/h/120");
            userInfo.setSmall_logo_url(pictureUrl + "?fop=imageView/0/w/48/h/48");
        }

        // A still-running earlier submit is cancelled before the new task replaces it in
        // registerTask.
        if (registerTask != null) {
            registerTask.cancel(true);
        }
        registerTask = new UserInfoUploadTask(this, userInfo);
        registerTask.setCallback(registerCallback);
        registerTask.execute();
    }

    @OnClick(R.id.imageViewDelete) protected void clearEdit() {
        editTextAccount.setText("");
    }

    private UserInfoUploadTask.UploadCallback registerCallback =
            new UserInfoUploadTask.UploadCallback() {
                // Runs when the upload task reports back. It restores the label, button and
                // spinner in every case before branching on success.
                @Override public void onResult(boolean succeeded, Object data, int errorCode) {
                    textViewAddPic.setText(R.string.text_complete);
                    registerBtn.setEnabled(true);
                    progressBar1.setVisibility(View.GONE);
                    if (succeeded) {
                        Toaster.showSuccessToast(AddHeadPicActivity.this,
                                getString(R.string.loginSuccess));
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // Codes without a specific message keep the generic text plus the code;
                        // for example -301 gives the setNickNameFailed string followed by " -301".
                        String errMsg = getString(R.string.setNickNameFailed) + " " + errorCode;
                        switch (errorCode) {
                            case -102:
                                errMsg = getString(R.string.nickNameTooShort);
                                break;
                            case -202:
                                errMsg = getString(R.string.nickNameRegistered);
                                break;
                            case -203:
                                errMsg = getString(R.string.userNotFound);
                                break;
                            case -204:
                                errMsg = getString(R.string.forbiddenChar);
                                break;
                            case -205:
                                errMsg = getString(R.string.nickNameDuplicate);
                                break;
                        }
                        alert(errMsg);
                    }
                }
            };

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 180 by 180. The image is written to
     * outputUri instead of being returned in the result intent, and the result comes back as
     * request code 2.
     */
    private void cropPhoto(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("output", outputUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2); // 剪裁完成
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {

                    case RESULT_OK://选择成功

                        // Every pick is cropped into the same fixed file, so each new pick
                        // overwrites the previous avatar.jpg.
                        String filePath = data.getStringExtra("KEY_PHOTO_PATH");
                        File outFile = new File(Environment.getExternalStorageDirectory(),
                                "/iplay/avatar.jpg");
                        cropPhoto(Uri.fromFile(new File(filePath)), Uri.fromFile(outFile));// 通知系统裁剪图片
                        break;
                }

                break;
            case 2: //剪裁结束
                // Reads the fixed crop output path set in cropPhoto, since return-data was false
                // and the result intent carries no image.
                if (resultCode == Activity.RESULT_OK) {
                    File photoFile;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        photoFile = new File(Environment.getExternalStorageDirectory(),
                                "/iplay/avatar.jpg");
                    } else {
                        photoFile = new File(Environment.getExternalStorageDirectory(),
                                "/iplay/avatar.jpg");
                    }

                    if (photoFile != null && photoFile.exists() && photoFile.isFile()) {
                        // Shows the cropped image locally right away; on success the upload
                        // callback swaps in the server copy.
                        Bitmap b = BitmapFactory.decodeFile(photoFile.getAbsolutePath());//读入Bitmap到内存中

                        imageViewHead.setImageBitmap(b);
                        imageViewPhoto.setBackgroundResource(R.drawable.photo_gray_bg);
                        imageViewHead.setScaleType(ImageView.ScaleType.FIT_XY);

                        uploadPhoto(photoFile.getAbsolutePath());//上传图片
                    }
                }

                break;
        }
    }
}
