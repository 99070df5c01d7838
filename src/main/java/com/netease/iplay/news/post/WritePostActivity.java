/*
 * Runs a comment editor. The launching intent supplies the target document or set, an optional
 * quoted post, starting text and a hint, and the send button stays enabled only while the editor
 * holds text. Pressing send toggles the keyboard and waits 300 ms. If the network is up it then
 * starts one background SubmitCommentTask, which posts the text and handles the reply code when it
 * completes. A successful send publishes a locally built PostEntity on EventBus, shows a toast and
 * finishes. Whenever the activity is destroyed, the editor text goes to the static
 * SendTextListener so a caller can keep a draft.
 */
package com.netease.iplay.news.post;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.EncodeUtils;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.widget.AutoAnimImageView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WritePostActivity extends BaseActivity {

    PreImeEditText editText;
    Button sendButton;
    AutoAnimImageView progressBar;
    /**
     * quote, when non-blank, turns the submission into a quoted reply; setId, when non-empty,
     * replaces docId as the target and switches the board.
     */
    String postText, quote, docId, setId, hint;
    /**
     * Starts empty, so a submission without a quote sends an empty quote value.
     */
    String threadKey = "";
    /**
     * Set from news_img only when that extra is present; otherwise it stays 0.
     */
    int newsImg;

    View rootLayout;
    private SubmitCommentTask submitTask;
    /**
     * Static so a caller can register it before starting the activity; it is read once, in
     * onDestroy, and stays set until replaced.
     */
    static SendTextListener sendListener;

    InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            docId = intent.getStringExtra("DOC_ID");
            setId = intent.getStringExtra("setid");
            quote = intent.getStringExtra("QUOTE");
            postText = intent.getStringExtra("POST_TEXT");
            hint = intent.getStringExtra("HINT");
            if (intent.hasExtra("news_img")) {
                newsImg = intent.getIntExtra("news_img", 0);
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
        setContentView(R.layout.dialog_writepost);
        rootLayout = findViewById(R.id.rootLayout);
        editText = (PreImeEditText) findViewById(R.id.et_writepost);
        // Handles back while the keyboard is up, so one press both hides the keyboard and closes
        // the editor.
        editText.setOnBackPressedListener(new PreImeEditText.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });
        progressBar = (AutoAnimImageView) findViewById(R.id.progressBar1);
        sendButton = (Button) findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySend();
            }
        });
        setupEditor();
    }

    void setupEditor() {
        // Prefilled text puts the caret at its end and enables sending; with no such text the
        // button starts disabled until the watcher below sees input.
        if (!HtmlUtil.isBlank(postText)) {
            editText.setText(postText);
            editText.setSelection(postText.length());
            sendButton.setEnabled(true);
        } else sendButton.setEnabled(false);

        if (!HtmlUtil.isBlank(hint)) {
            editText.setHint(hint);
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked, so text made of spaces still enables sending.
                if (s.length() != 0)
                    sendButton.setEnabled(true);
                else
                    sendButton.setEnabled(false);
            }
        });
        editText.requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press above the editor's top edge on screen closes the editor. With the editor's
        // top at y=800, a press at raw y=500 hides the keyboard and finishes, while one at y=900
        // falls through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            editText.getLocationOnScreen(location);
            float x = event.getRawX();
            float y = event.getRawY();
            int t = location[1];
            if (y < t) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, success included; since onCommentSuccess clears the editor before
        // finishing, the listener then receives an empty string.
        String postText = editText.getText().toString();
        if (sendListener != null) {
            sendListener.setTextBeforeSend(postText);
        }
        // A submission still pending or running is asked to cancel, with interruption allowed if
        // its thread has started.
        if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            submitTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public static void setSendListener(SendTextListener listener) {
        sendListener = listener;
    }

    //切换键盘后延迟提交评论
    protected void trySend() {
        // With no network connection the delayed check does nothing: no loading state, no task and
        // no message.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(WritePostActivity.this)) {
                    setLoading(true);
                    startSubmit();
                }
            }
        }, 300);
    }

    public void startSubmit() {
        // Starts a task only when none exists or the last one has finished, so a second tap during
        // a submission is ignored.
        if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
            submitTask = new SubmitCommentTask(this);
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * runTask builds and sends the request and keeps the reply in result; onTaskResult then
     * branches on result.code, so result must be set before it is read.
     */
    private class SubmitCommentTask extends BaseAsyncTask<Void, Void, Void> {

        private ApiResult result;

        public SubmitCommentTask(Context context) {
            super(context);
        }

        @Override
        protected Void runTask(Void... params) throws IplayException {
            //引用回复时拼接被引用的帖子key
            if (!HtmlUtil.isBlank(quote)) {
                // For example setId s1 and quote q9 give s1_q9; with no setId and docId d3 the key
                // is d3_q9.
                if (!TextUtils.isEmpty(setId)) {
                    threadKey = setId + "_" + quote;
                } else {
                    threadKey = docId + "_" + quote;
                }
            }

            // The body is a flat list of alternating keys and values: board, game_bbs, quote, the
            // thread key, and so on. A set id selects the photoview_bbs board instead.
            List<Object> post = new ArrayList<Object>();
            if (TextUtils.isEmpty(setId)) {
                post.add("board");
                post.add("game_bbs");
            } else {
                post.add("board");
                post.add("photoview_bbs");
            }
            post.add("quote");
            post.add(threadKey);
            post.add("fingerprintType");
            post.add("android");
            post.add("fingerprint");
            post.add(DeviceInfo.getDeviceUuid());
            // The login token is placed in a query-style string, then encrypted with the key
            // decoded from the login key and encoded once more to form urstoken.
            String temp = "token=" + com.netease.loginapi.LoginConfig.getToken() + "&userip=&encryptResult=0";
            byte[] kBytes = EncodeUtils.decode(com.netease.loginapi.LoginConfig.getKey());
            // urstoken is sent only when decode yields a key. If UTF-8 encoding throws, the
            // field is dropped and the post still goes out.
            if (kBytes != null) {
                try {
                    String str = EncodeUtils.encode(EncodeUtils.encrypt(temp.getBytes("utf-8"), kBytes));
                    post.add("urstoken");
                    post.add(str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            post.add("ursid");
            post.add(com.netease.loginapi.LoginConfig.getId());

            post.add("body");
            post.add(editText.getText().toString());

            // The URL parameters use the same key and value pairing, and docId takes setId when
            // present, matching the board choice above.
            List<String> parmas = new ArrayList<String>();
            parmas.add("productKey");
            parmas.add(MyApplication.appKey);
            parmas.add("docId");
            if (!TextUtils.isEmpty(setId)) {
                parmas.add(setId);
            } else {
                parmas.add(docId);
            }
            result = Requests.comment_insert.executePost(parmas.toArray(), post.toArray());
            return null;
        }

        @Override
        protected void onTaskResult(Void aVoid) {
            // Code 0 is success and 1001 shows the server message. Any other code reads errMsg
            // from result.info, which must be a JSONObject for the cast to pass.
            switch (result.code) {
                case 0:
                    // Builds a local copy of the new comment for subscribers of PostEntity events.
                    // Its content is read from the editor before onCommentSuccess clears it, so
                    // this order must stay.
                    PostEntity newPost = new PostEntity();
                    PostUserEntity user = new PostUserEntity();
                    newPost.setUser(user);
                    user.setNp(AppSettings.getUserInfo().getMiddle_logo_url());
                    newPost.setU("");
                    user.setNu(AppSettings.getUserInfo().getNickname());
                    newPost.setVote(0);
                    user.setLocation("星河手机网友");
                    newPost.setContent("" + editText.getText().toString());
                    newPost.setCreateTime(StringUtils.getCurrentTimeString());
                    EventBus.getDefault().post(newPost);

                    onCommentSuccess("评论成功！");
                    // The reply_news task is reported only while it is not yet marked done.
                    if (!TaskCompleteTask.isTaskDone(Tasks.reply_news.getId())){
                        new TaskCompleteTask(getContext(), Tasks.reply_news).start();
                    }
                    break;
                case 1001:
                    showMessageToast(result.getMsg());
                    break;
                default:
                    showErrorToast(JsonUtil.getString((JSONObject) result.info, "errMsg"));
            }
        }
    }

    /**
     * Each result path calls setLoading(false) to bring the send button back; all three paths show
     * their message with the same success toast.
     */
    protected void showErrorToast(String error) {
        setLoading(false);
        Toaster.showSuccessToast(this, error);
    }


    protected void showMessageToast(String message) {
        setLoading(false);
        Toaster.showSuccessToast(this, message);
    }


    /**
     * Clearing the text before finish means onDestroy hands an empty draft to the listener.
     */
    protected void onCommentSuccess(String notice) {
        setLoading(false);
        Toaster.showSuccessToast(this, notice);
        editText.setText("");
        finish();
    }


    /**
     * The progress view and the send button are never visible together.
     */
    private void setLoading(Boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Implemented by callers that want the unsent text when the editor closes.
     */
    public interface SendTextListener {
        void setTextBeforeSend(String text);
    }
}
