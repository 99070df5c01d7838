/*
 * Screen for writing a forum reply, a short comment on a post, or an edit of an existing post,
 * with the mode chosen by intent extras and kept across recreation through the saved-state bundle.
 * onCreate reads the mode and ids, fetches the member uid and upload hash synchronously, and may
 * start fetches for the quoted post's notice fields or for the post's current text. One container
 * below the editor holds either the emoji fragment or the upload fragment, and switching between
 * keyboard and panel relies on emojiPending and keyboardHidden, which the root layout's size
 * listener settles. Upload callbacks add attachment ids and insert their tags into the text.
 * submitReply turns mode, text and ids into form fields, posts them asynchronously, and on success
 * broadcasts a refresh string over EventBus and closes.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.BbsResponseCallback;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.retrofit.HttpUtils;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Registers itself as the listener for its own text watcher, emoji grid, upload adapter and upload
 * tasks, so the callbacks below all work on this activity's fields.
 */
public class ReplyPostActivity extends BaseActivity implements EditPostTextWatcher.ImageRemovedListener, EditPostTextWatcher.EditableChangeListener, EmojiGridFragment.EmojiClickListener, UploadImageAdapter.OnImageActionListener, ImageUploadTask.UploadCallback {

    private ExLinearLayout rootLayout;
    private EditText contentEditText;
    private EditPostTextWatcher textWatcher;
    private CheckTextButton emotionButton;
    private CheckTextButton uploadImgButton;
    private TextView publishButton;
    private TextView uploadImgNumText;
    private ImagePickerDialog loadingDialog2;
    private View emojiContainer;
    private EmojiDialogFragment emojiFragment;
    private UploadImgFragment uploadImgFragment;
    //标记键盘与表情selector是否在切换
    private boolean emojiPending;
    /**
     * Set by the size listener: true after a size change that does not return to the stored value,
     * false when it does. showEmojiContainer shows the panel at once only while this is false.
     */
    private boolean keyboardHidden;
    private InputMethodManager inputMethodManager;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private View backButton;
    private ConfirmDialogImpl confirmDialog;
    /**
     * Thread being answered; its tid is read in every submit mode and by both fetches, so it must
     * be present whichever mode is used.
     */
    private ForumThreadEntity thread;
    private String fid;
    private String uid;
    /**
     * Target post id: in reply mode it marks a quoted reply, and in comment and edit modes it
     * names the post acted on.
     */
    private String pid;
    /**
     * Upload permission hash from checkPost, passed with each image upload; after recreation it is
     * restored from the bundle instead of fetched again.
     */
    private String uploadHash;
    /**
     * Attachment ids, each being an attachTag with its [attach] and [/attach] wrappers stripped;
     * each one becomes an attachnew[id]=yes field on submit.
     */
    private ArrayList<String> attachments = new ArrayList<>();
    private int type;

    //点评
    private boolean isComment = false;
    //编辑
    private boolean isEdit = false;
    private String dataKey;
    /**
     * Position of the post in the thread; edit mode uses it to compute the page to fetch and, when
     * it is 1, to resend the subject and type id.
     */
    private int threadIndex = 0;
    private RelativeLayout bottomLayout;

    /**
     * Quote details filled by loadReplyTarget; reply mode sends them only when author and author
     * message are both non-empty.
     */
    private String noticeAuthor;
    private String noticeAuthorMsg;
    private String noticeTrimStr;

    @Override
    public void onBackPressed() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialogImpl.ConfirmBuilder(this).setTitle("放弃本次编辑？").setPositiveButton("确定",
                    new ConfirmDialogImpl.ConfirmClickListener() {
                        @Override
                        public void onClick(ConfirmDialogImpl confirmDialog) {
                            finish();
                        }
                    }).setNegativeButton("取消", null).getDialog();
        }
        // While the dialog is already showing, back falls through to the default handling.
        if (confirmDialog.isVisible()) {
            super.onBackPressed();
        } else {
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                confirmDialog.show(getSupportFragmentManager(), "REPLY_POST");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_post);

        backButton = findViewById(R.id.backBtn);
        publishButton = (TextView) findViewById(R.id.publishBtn);
        backButton.setOnClickListener(clickListener);
        publishButton.setOnClickListener(clickListener);
        publishButton.setEnabled(false);

        initLoadingView();

        rootLayout = (ExLinearLayout) findViewById(R.id.rootLayout);
        rootLayout.setOnSizeChangeListener(new ExLinearLayout.SizeChangeListener() {

            // Last stored size; it starts at 0, so a first call whose second argument is 0 only
            // records the first argument.
            private int previousHeight;
            // Smallest change counted as a keyboard: 100 dp converted to pixels.
            private int minKeyboardHeight = EmojiLoader.dpToPx(ReplyPostActivity.this, 100.0F);

            @Override
            public void onSizeChange(int width, int height) {
                // 高度未明显变化时只记录当前高度
                if (height == previousHeight && (height == 0 || height - width < minKeyboardHeight)) {
                    previousHeight = width;
                } else if (width == previousHeight) {
                    if (emojiPending) {
                        emojiContainer.setVisibility(View.VISIBLE);
                        if (uploadImgFragment.isAdded()) {
                            uploadImgButton.setChecked(true);
                        } else {
                            emotionButton.setChecked(true);
                        }
                    }
                    keyboardHidden = false;
                } else {
                    // Any other change closes the panel and unchecks the button that owns the
                    // current fragment.
                    emojiContainer.setVisibility(View.GONE);
                    if (uploadImgFragment.isAdded()) {
                        uploadImgButton.setChecked(false);
                    } else {
                        emotionButton.setChecked(false);
                    }
                    keyboardHidden = true;
                }
                // A pending request is used up by whichever size change comes next, in any branch.
                emojiPending = false;
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        contentEditText = (EditText) findViewById(R.id.postContent);
        // State saving is off for the editor, so the framework does not restore its text after
        // recreation.
        contentEditText.setSaveEnabled(false);
        // The watcher reports removed image tags and every text change back to this activity
        // through onImageRemoved and onEditableChanged.
        textWatcher = new EditPostTextWatcher(contentEditText);
        textWatcher.setImageRemovedListener(this);
        textWatcher.setTextChangeListener(this);
        contentEditText.addTextChangedListener(textWatcher);

        emotionButton = (CheckTextButton) findViewById(R.id.emotionBtn);
        uploadImgButton = (CheckTextButton) findViewById(R.id.upLoadImgBtn);
        uploadImgNumText = (TextView) findViewById(R.id.upload_img_num);
        emojiContainer = findViewById(R.id.emojiContainer);

        //点评下隐藏表情布局
        if(isComment){
            emojiContainer.setVisibility(View.GONE);
        }

        if (emojiFragment == null) {
            emojiFragment = emojiFragment.newInstance();
        }

        if (uploadImgFragment == null) {
            uploadImgFragment = uploadImgFragment.newInstance();
        }
        emotionButton.setOnClickListener(clickListener);
        uploadImgButton.setOnClickListener(clickListener);
        // Dialog for choosing an image, shown from onAddClick.
        loadingDialog2 = new ImagePickerDialog(this);
        // A fresh start reads the mode and ids from the intent and fetches uid and upload hash. A
        // recreation takes them from the bundle instead, so loadUploadInfo does not run again.
        if (getIntent() != null && savedInstanceState == null) {
            type = getIntent().getIntExtra("TYPE", 1);
            switch (type) {
                case 1:
                    break;
                case 2:
                    break;
            }
            thread = (ForumThreadEntity) getIntent().getSerializableExtra("thread");
            fid = getIntent().getStringExtra("forum_fid");
            pid = getIntent().getStringExtra("thread_pid");

            isComment = getIntent().getBooleanExtra("thread_comment", false);
            isEdit = getIntent().getBooleanExtra("thread_edit", false);
            threadIndex = getIntent().getIntExtra("thread_index", 0);

            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);

            dataKey = getIntent().getStringExtra("data_key");
            // checkPost returns its response directly; on failure the activity may already be
            // finishing or opening login by the time onCreate continues.
            loadUploadInfo();
        }

        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("TYPE");
            thread = (ForumThreadEntity) savedInstanceState.getSerializable("THREAD_ENTITY");
            fid = savedInstanceState.getString("FID");
            uid = savedInstanceState.getString("UID");
            pid = savedInstanceState.getString("PID");
            isComment = savedInstanceState.getBoolean("COMMENT");
            isEdit = savedInstanceState.getBoolean("EDIT");
            threadIndex = savedInstanceState.getInt("INDEX");
            dataKey = savedInstanceState.getString("DATA");
            uploadHash = (String) savedInstanceState.getSerializable("HASH");
            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        }

        // Comment mode relabels the publish button and hides the bottom bar.
        if(isComment){
            publishButton.setText("点评");
            bottomLayout.setVisibility(View.GONE);
        }

        // Edit mode fetches the post's current text when pid is set; the editor is cleared here
        // and filled by that request's success callback.
        if(isEdit){
            if(!TextUtils.isEmpty(pid)){
                loadCommentContent();
            }
            contentEditText.setText("");
            publishButton.setText("编辑");
        }

        // The hint pairs dataKey with a verb that matches the mode.
        if (!TextUtils.isEmpty(dataKey)) {
            if(isComment) {
                contentEditText.setHint("点评 " + dataKey);
            }else if(isEdit){
                contentEditText.setHint("编辑 "+dataKey);
            }else {
                contentEditText.setHint("回复 " + dataKey);
            }
        }

        // Quote fields are fetched whenever pid is set, although only reply mode sends them.
        if (!TextUtils.isEmpty(pid)) {
            loadReplyTarget();
        }
    }

    private void initLoadingView() {
        // The spinner is the AnimationDrawable background of iv_load_reply, set to loop until it
        // is stopped.
        loadingImage = (ImageView) findViewById(R.id.iv_load_reply);
        loadingImage.setBackgroundResource(R.drawable.gray_refrest_anim);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.setOneShot(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the ten values that onCreate restores; attachments and the quote fields are not
        // included, so they start over after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt("TYPE", type);
        outState.putBoolean("COMMENT", isComment);
        outState.putBoolean("EDIT", isEdit);
        outState.putInt("INDEX", threadIndex);
        outState.putString("DATA", dataKey);
        outState.putSerializable("THREAD_ENTITY", thread);
        outState.putString("FID", fid);
        outState.putString("UID", uid);
        outState.putString("PID", pid);
        outState.putString("HASH", uploadHash);
    }

    @Override
    protected void onDestroy() {
        // Cancels running uploads and nulls both fragments, so upload callbacks that arrive later
        // hit the null guards and return.
        uploadImgFragment.cancelUploads();
        emojiFragment.reloadEmoji();
        uploadImgFragment = null;
        emojiFragment = null;
        super.onDestroy();
    }

    /**
     * One listener for the four toolbar views, dispatched by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackPressed();
            } else if (v == publishButton) {
                submitReply();
            } else if (v == emotionButton) {
                toggleEmojiPanel();
            } else if (v == uploadImgButton) {
                toggleUploadPanel();
            }
        }
    };

    private void toggleUploadPanel() {
        // Puts the upload fragment in the shared container and unchecks the emoji button, then
        // shows the panel or the keyboard depending on the upload button's checked state when the
        // click is handled.
        showUploadFragment();
        emotionButton.setChecked(false);
        //如果upLoadImgBtn被点中，那么键盘唤出来后emotionBtn是没被选中的状态
        if (uploadImgButton.isChecked()) {
            showEmojiContainer();
        } else {
            showKeyboard();
        }
    }

    private void showUploadFragment() {
        // replace swaps out the emoji fragment if it is present, so the container holds one
        // fragment at a time; skipped when this fragment is already added.
        if (!uploadImgFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.emojiContainer, uploadImgFragment).commit();
        }
    }

    private void toggleEmojiPanel() {
        // Works like toggleUploadPanel for emojis; focus goes to the editor first, so hideKeyboard
        // finds a focused view to take a window token from.
        showEmojiFragment();

        uploadImgButton.setChecked(false);
        contentEditText.requestFocus();
        if (emotionButton.isChecked()) {
            showEmojiContainer();
        } else {
            showKeyboard();
        }
    }

    private void showEmojiFragment() {
        if (!emojiFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.emojiContainer, emojiFragment).commit();
        }
    }

    public void showEmojiContainer() {
        // Marks the request as pending, then hides the keyboard; the size listener shows the
        // container once the layout returns to the stored size. While keyboardHidden is false the
        // container is also shown right away.
        emojiPending = true;
        if (!keyboardHidden) {
            emojiContainer.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
    }

    public void showKeyboard() {
        contentEditText.requestFocus();
        // SHOW_IMPLICIT asks the input method to show without forcing it.
        inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token, and the keyboard is left as it is.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int resultCode, int i, Intent data) {
        // The first parameter is the request code: 1001 uploads the file at
        // ImagePickerDialog.cameraPath, and 1002 resolves a file from the returned Uri. Both need
        // the result -1 (RESULT_OK), and both send fid, uid and uploadHash with the upload.
        switch (resultCode) {
            case 1001:
                if (i == -1) {
                    File camera = new File(ImagePickerDialog.cameraPath);
                    uploadImgFragment.uploadImage(camera, fid, uid, uploadHash);
                }
                break;
            case 1002:
                if (i == -1) {
                    //遇到不能解析路径情况，改用FILE类型传递路径
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    File image = null;
                    // A file: Uri carries the path directly; any other Uri is looked up in the
                    // MediaStore DATA column.
                    if (data.getData() != null && data.getData().toString().startsWith("file")) {
                        String filepaht = data.getData().getPath();
                        image = new File(filepaht);
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
                        // Returns without uploading when the query gives no cursor, no DATA
                        // column, no rows or a null path.
                        if (actualimagecursor == null) {
                            return;
                        }
                        int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
                            return;
                        }
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        if (img_path == null) {
                            return;
                        }
                        image = new File(img_path);

                    }
                    uploadImgFragment.uploadImage(image, fid, uid, uploadHash);
                }
                break;
        }
    }

    @Override
    public void onEmojiSelected(String emoji) {
        // Emoji codes go in at the caret like typed text.
        insertText(emoji);
    }


    /**
     * 插入文字
     */
    protected void insertText(String s) {
        // The selection ends can be reversed, so the smaller one starts the replaced range, and
        // the caret lands after the inserted text. Example: start 5, end 2 and s of length 3
        // replace 2..5 and put the caret at 5.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        Editable content = contentEditText.getText();
        if (start > end) {
            content.replace(end, start, s);
            contentEditText.setSelection(end + s.length());
        } else {
            content.replace(start, end, s);
            contentEditText.setSelection(start + s.length());
        }
    }

    /**
     * 获取引用回复的信息
     */
    protected void loadReplyTarget() {
        // Fetches the quoted post's notice fields for fid, tid and pid; on error they stay null
        // and submitReply sends a plain reply.
        ApiClient.getInstance().sendReply(fid, thread.getTid(), pid, new BbsResponseCallback() {
            @Override
            public void onSuccess(BbsResponseEntity response) {
                noticeAuthor = response.getVariables().getNoticeauthor();
                noticeAuthorMsg = response.getVariables().getNoticeauthormsg();
                noticeTrimStr = response.getVariables().getNoticetrimstr();
            }

            @Override
            public void onError(Exception e, String errorMsg) {

            }
        });
    }

    protected void loadCommentContent(){
        // Page that holds the post, at 15 posts per page: index 1 to 15 gives page 1 and 16 gives
        // page 2. The default 0 gives (-1)/15 = 0 in integer division, so also page 1.
        int page = (threadIndex-1) / 15 + 1;
        ApiClient.getInstance().getFormattedReply(thread.getTid(), pid, page + "", new JsonResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                setContent(result);
            }

            // Helper on the anonymous callback, not an override.
            public void setContent(String text) {
                contentEditText.setText(text);
            }

            @Override
            public void onError(Exception e, String errorMsg) {
                // If the text to edit cannot be loaded, the screen closes.
                toast2(getResources().getString(R.string.unknownError));
                finish();
            }
        });
    }
    /**
     * 载入发布帖子所需信息
     */
    protected void loadUploadInfo() {
        BbsResponseEntity response = BbsApi.getInstance().checkPost(fid);
        // Any code other than 1 goes to handleResponseError, which shows the message and then
        // opens login or finishes.
        if (response.code != 1) {
            handleResponseError(response);
        } else {
            // uid and uploadHash are only set from non-empty values; otherwise they stay null.
            if (response != null && response.getVariables() != null && !TextUtils.isEmpty(response.getVariables().getMember_uid())) {
                uid = response.getVariables().getMember_uid();
            }
            if (response != null && response.getVariables() != null && response.getVariables().getAllowperm() != null && !TextUtils.isEmpty(response.getVariables().getAllowperm().uploadhash)) {
                uploadHash = response.getVariables().getAllowperm().uploadhash;
            }
        }
    }

    protected void handleResponseError(BbsResponseEntity response) {
        // Shows the server message when there is one, then opens login if messageval contains
        // "login" and closes the screen otherwise.
        if (response != null && response.getMessage() != null && !TextUtils.isEmpty(response.getMessage().getMessagestr())) {
            Toast.makeText(this, response.getMessage().getMessagestr(), Toast.LENGTH_LONG).show();
        }
        if (response != null && response.getMessage() != null && response.getMessage().getMessageval().contains("login")) {
            NetworkUtils.startLogin(this);
        } else {
            finish();
        }
    }

    protected void submitReply() {
        // Unlike onBackPressed, this check does not trim, so text made only of whitespace passes.
        if (TextUtils.isEmpty(contentEditText.getEditableText().toString())) {
            toast2("内容不能为空");
            return;
        }
        // Further clicks are blocked until resetSubmitState sets clickable back; on success the
        // activity finishes instead.
        publishButton.setClickable(false);
        List<Map.Entry<String, String>> params = new ArrayList<>();
        // Comment mode sends pid and tid. Edit mode sends fid, tid, pid, delattachop=0 and
        // usesig=1, plus subject and typeid for the first post (threadIndex 1). Reply mode sends
        // fid, tid and usesig=1 along with the quote fields when they are available.
        if (isComment) {
            params.add(new AbstractMap.SimpleEntry<String, String>("pid",pid));
            params.add(new AbstractMap.SimpleEntry<String, String>("tid", thread.getTid()));
        } else if(isEdit){
            params.add(new AbstractMap.SimpleEntry<String, String>("fid", fid));
            params.add(new AbstractMap.SimpleEntry<String, String>("tid", thread.getTid()));
            params.add(new AbstractMap.SimpleEntry<String,String>("pid",pid));
            params.add(new AbstractMap.SimpleEntry<String,String>("delattachop", "0"));
            params.add(new AbstractMap.SimpleEntry<String, String>("usesig", "1"));
            if(threadIndex == 1){
                params.add(new AbstractMap.SimpleEntry<String,String>("subject",thread.getSubject()));
                params.add(new AbstractMap.SimpleEntry<String,String>("typeid",thread.getTypeid()));
            }
        } else{
            params.add(new AbstractMap.SimpleEntry<String, String>("fid", fid));
            params.add(new AbstractMap.SimpleEntry<String, String>("tid", thread.getTid()));
            params.add(new AbstractMap.SimpleEntry<String, String>("usesig", "1"));
            // A quote is added only when pid, noticeAuthor and noticeAuthorMsg are all non-empty;
            // noticeTrimStr is sent as it is.
            if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(noticeAuthor) && !TextUtils.isEmpty(noticeAuthorMsg)) {
                params.add(new AbstractMap.SimpleEntry<String, String>("reppid", pid));
                params.add(new AbstractMap.SimpleEntry<String, String>("reppost", pid));
                params.add(new AbstractMap.SimpleEntry<String, String>("noticeauthor", noticeAuthor));
                params.add(new AbstractMap.SimpleEntry<String, String>("noticeauthormsg", noticeAuthorMsg));
                params.add(new AbstractMap.SimpleEntry<String, String>("noticetrimstr", noticeTrimStr));
            }
        }
        params.add(new AbstractMap.SimpleEntry<String, String>("message",
                contentEditText.getEditableText().toString()));
        params.add(new AbstractMap.SimpleEntry<String, String>("formhash", BbsApi.getInstance().getFormhash2()));
        // Each id becomes its own field; for example, the tag "[attach]123[/attach]" is stored as
        // 123 and sent as attachnew[123]=yes.
        for (String attachId : attachments) {
            params.add(new AbstractMap.SimpleEntry<String, String>("attachnew[" + attachId + "]", "yes"));
        }

        // The endpoint depends on the mode: sendreply with commentsubmit for comments, editpost
        // for edits, and sendreply with replysubmit for replies.
        String url = "";
        if (isComment) {
            url = "http://bbs.forum.example/api/mobile/index.php?version=163&module=sendreply&commentsubmit=yes&comment=yes&charset=utf-8";
        } else if(isEdit){
            url = "http://bbs.forum.example/api/mobile/index.php?version=163&module=editpost&charset=utf-8";
        }
        else {
            url = "http://bbs.forum.example/api/mobile/index.php?version=163&module=sendreply&replysubmit=yes&charset=utf-8";
        }
        showSubmitting();
        // UI work inside these callbacks is posted through MyApplication.runOnMainThread.
        HttpUtils.postAsync(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                MyApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        toast2(getResources().getString(R.string.network_unstable));
                        resetSubmitState();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the callback's thread; a reply that Gson cannot parse
                    // becomes null and is reported as an unknown error.
                    String ret = response.body().string();
                    BbsResponseEntity parsedEntity = null;
                    try {
                        parsedEntity = new Gson().fromJson(ret, BbsResponseEntity.class);
                    } catch (JsonParseException e) {
                        parsedEntity = null;
                    }
                    final BbsResponseEntity responseEntity = parsedEntity;
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success means messageval contains "suc". Comments and edits refresh
                            // the current page, while replies refresh the last page and then check
                            // credit tasks.
                            if (responseEntity != null && responseEntity.getMessage() != null && responseEntity.getMessage().getMessageval() != null && responseEntity.getMessage().getMessageval().contains("suc")) {
                                if (isComment) {
                                    toast2("点评成功");
                                    EventBus.getDefault().post("EVENT_REFRESH_BBS_THREAD_CURRENT_PAGE");
                                } else if(isEdit){
                                    toast2("编辑成功");
                                    EventBus.getDefault().post("EVENT_REFRESH_BBS_THREAD_CURRENT_PAGE");
                                }
                                else {
                                    toast2("回帖成功");
                                    EventBus.getDefault().post("EVENT_REFRESH_BBS_THREAD_LAST_PAGE");

                                    ApiClient.getInstance().getCreditTasks(new JsonResponseCallback<TaskEntity>() {
                                        @Override
                                        public void onSuccess(TaskEntity response) {
                                            if (response != null) {
                                                showTaskReward(response);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e, String errorMsg) {

                                        }
                                    });
                                }
                                // On success the button stays disabled and the screen closes.
                                stopLoading();
                                finish();
                            } else {
                                if (responseEntity != null && responseEntity.getMessage() != null && !TextUtils.isEmpty(responseEntity.getMessage().getMessagestr())) {
                                    toast2(responseEntity.getMessage().getMessagestr());
                                } else {
                                    toast2(getResources().getString(R.string.unknownError));
                                }
                                resetSubmitState();
                            }
                        }
                    });
                } else {
                    // A non-success HTTP status closes the body and only restores the button,
                    // without a message.
                    response.body().close();
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            resetSubmitState();
                        }
                    });
                }
            }
        });
    }

    private void showSubmitting() {
        // Clears the button label and shows the spinner; stopping first makes start run again,
        // since AnimationDrawable.start does nothing while the animation is running.
        publishButton.setEnabled(false);
        publishButton.setText("");
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingAnimation.start();
    }

    private void stopLoading() {
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private void resetSubmitState() {
        // Restores the button and its label: the comment string by default, or the edit or reply
        // string in those modes.
        loadingImage.setVisibility(View.GONE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        publishButton.setEnabled(true);
        publishButton.setClickable(true);

        String text = getResources().getString(R.string.comment);
        if(!isComment){
            if(isEdit){
               text = getResources().getString(R.string.edit);
            }
            else {
                text = getResources().getString(R.string.reply);
            }
        }
        publishButton.setText(text);
    }

    @Override
    public void onItemClick(UploadImageAdapter adapter, int position, View v) {
    }

    @Override
    public void onItemDelete(UploadImageItem item) {
        // Deleting from the upload grid removes the matching image span and its text from the
        // editor with the watcher detached, so this edit does not come back through
        // onImageRemoved; it then drops the id from attachments.
        final Editable editable = contentEditText.getText();
        ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        EditPostTextWatcher.ImgForegroundColorSpan imgSpan = null;
        for (ForegroundColorSpan span : spans) {
            if (span instanceof EditPostTextWatcher.ImgForegroundColorSpan) {
                EditPostTextWatcher.ImgForegroundColorSpan tempSpan = (EditPostTextWatcher.ImgForegroundColorSpan) span;
                // Matches by equals on the span's image.
                if (tempSpan != null && tempSpan.image != null && tempSpan.image.equals(item)) {
                    imgSpan = tempSpan;
                    break;
                }
            }
        }
        if (imgSpan != null) {
            contentEditText.removeTextChangedListener(textWatcher);
            int start = editable.getSpanStart(imgSpan);
            int end = editable.getSpanEnd(imgSpan);
            editable.removeSpan(imgSpan);
            editable.delete(start, end);
            contentEditText.addTextChangedListener(textWatcher);
            // Runs only when a span was found; with no matching span, the attachment id stays in
            // the list.
            attachments.remove(item.attachTag.replace("[attach]", "").replace("[/attach]", ""));
        }
        uploadImgNumText.setText("" + uploadImgFragment.getImageCount());
        uploadImgFragment.onImageRemoved(item);
    }

    @Override
    public void onAddClick(UploadImageAdapter adapter, int position, View v) {
        // Opens the image picker dialog.
        loadingDialog2.show();
    }

    @Override
    public void onImageRemoved(UploadImageItem image) {
        // Text-watcher callback set through setImageRemovedListener: when an image tag leaves the
        // text, the image is dropped from the grid and its id from attachments.
        uploadImgFragment.removeImage(image);
        String tag = image.attachTag;
        tag = tag.replace("[attach]", "");
        tag = tag.replace("[/attach]", "");
        attachments.remove(tag);
        uploadImgNumText.setText("" + uploadImgFragment.getImageCount());
    }

    @Override
    public void onUploadSuccess(UploadImageItem item) {
        // 上传已停止时忽略回调
        if (uploadImgFragment == null || uploadImgFragment.isUploadStopped()) {
            return;
        }

        // The watcher gets the item before its tag is inserted, because insertText changes the
        // text and so fires textWatcher. The tag then goes in at the caret, and its stripped id is
        // added to attachments.
        textWatcher.addImage(item);
        String tag = item.attachTag;
        tag = tag.replace("[attach]", "");
        tag = tag.replace("[/attach]", "");
        attachments.add(tag);
        insertText(item.attachTag);
        uploadImgFragment.onUploadSuccess(item);
        uploadImgNumText.setText("" + uploadImgFragment.getImageCount());
    }

    @Override
    public void onProgress(long current, long total, UploadImageItem item) {
        // 上传已停止时忽略回调
        if (uploadImgFragment == null || uploadImgFragment.isUploadStopped()) {
            return;
        }

        uploadImgFragment.onProgress(current, total, item);
    }

    @Override
    public void onUploadStart() {
        // 上传已停止时忽略回调
        if (uploadImgFragment == null || uploadImgFragment.isUploadStopped()) {
            return;
        }

        uploadImgFragment.onUploadStart();
    }

    @Override
    public void onUploadFailed(String message, UploadImageItem item) {
        // 上传已停止时忽略回调
        if (uploadImgFragment == null || uploadImgFragment.isUploadStopped()) {
            return;
        }

        uploadImgFragment.onUploadFailed(message, item);
        uploadImgNumText.setText("" + uploadImgFragment.getImageCount());
    }

    @Override
    public void onEditableChanged(Editable editable) {

        // Publish is enabled only when the editor text is non-empty, without trimming.
        if (TextUtils.isEmpty(editable.toString())) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
        }
    }

    protected void showTaskReward(TaskEntity response) {
        // Picks the first of the three reply tasks whose id is missing from done_task_ids, falls
        // back to the first task when all three are done, and starts its completion task; a null
        // list does nothing. Example: done ids that hold only the first task's id select
        // second_reply_bbs.
        if (response != null) {
            List<Integer> completedTasks = response.getDone_task_ids();
            if (completedTasks != null) {

                Tasks task = null;
                if (!completedTasks.contains(Tasks.first_reply_bbs.getId())) {
                    task = Tasks.first_reply_bbs;
                } else if (!completedTasks.contains(Tasks.second_reply_bbs.getId())) {
                    task = Tasks.second_reply_bbs;
                } else if (!completedTasks.contains(Tasks.third_reply_bbs.getId())) {
                    task = Tasks.third_reply_bbs;
                } else {
                    task = Tasks.first_reply_bbs;
                }

                TaskCompleteTask completeTask = new TaskCompleteTask(this, task);
                completeTask.start();
            }
        }
    }

}
