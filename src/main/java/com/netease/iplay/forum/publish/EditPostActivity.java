/*
 * Drives a screen for composing a new forum thread: a title field, a body field, a category
 * picker, and an emoji panel and an image upload panel that share one container below the editor.
 * The thread type, forum id and user id come from the launching intent or the saved state. When
 * not restoring, loadFormInfo asks the forum API for the user id and the upload hash that image
 * uploads carry. Finished uploads insert attach tags into the body and record their ids in
 * attachIds, which submitPost sends with the title, body and chosen typeId. The publish button is
 * enabled by onEditableChanged, which both text fields and category picks call; during a post a
 * looping loading animation covers the button until the response arrives.
 */
package com.netease.iplay.forum.publish;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.netease.iplay.LoginActivity_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ThreadTypeEntity;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.retrofit.HttpUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the listener for the body text watcher, the emoji grid, the upload list adapter and
 * image upload tasks, so all of them report back here, where the body text, attachIds and the
 * upload counter are kept in step.
 */
public class EditPostActivity extends BaseActivity implements EditPostTextWatcher.ImageRemovedListener, EditPostTextWatcher.EditableChangeListener,
    EmojiGridFragment.EmojiClickListener, UploadImageAdapter.OnImageActionListener, ImageUploadTask.UploadCallback
{

    private View backBtn;
    private TextView publishBtn;

    private ExLinearLayout rootLayout;
    private EditText contentEdit;
    private EditText nameEdit;
    private View categoryArea;
    private TextView categoryText;
    private RecyclerView categoryList;

    /**
     * Reports image text removed from the body and every body edit; onItemDelete detaches it
     * briefly so the watcher does not see the deletion it makes itself.
     */
    private EditPostTextWatcher textWatcher;

    private View emojiContainer;
    private CheckTextButton emotionBtn;
    private CheckTextButton uploadImgBtn;
    private TextView uploadNumText;
    private View unfoldIcon;
    private InputMethodManager inputManager;
    /**
     * Set by showEmojiContainer before it hides the keyboard; the size-change listener reads it to
     * show the panel once the layout regains its height, then clears it after each size change.
     */
    private boolean emojiRequested;
    /**
     * Known only from root height changes; showEmojiContainer shows the panel directly only while
     * this is false.
     */
    private boolean keyboardVisible;

    private ConfirmDialogImpl discardDialog;


    private EmojiDialogFragment emojiFragment;
    private UploadImgFragment uploadFragment;

    /**
     * Forum id, user id and upload hash are passed to every image upload; all three survive
     * recreation through the saved state.
     */
    private String forumFid;

    private String forumUid;

    private String uploadHash;

    private ImagePickerDialog menuDialog;

    private ThreadTypeEntity threadType;

    private AnimationDrawable loadingAnim;

    private ImageView loadingView;

    /**
     * Full width of the category area, captured on its first collapse so showCategoryArea can
     * animate back to it.
     */
    private int categoryWidth;

    /**
     * Key of the chosen entry in threadType.types; it is sent as typeid, and when threadType is
     * present it must be set before posting.
     */
    private String typeId;

    /**
     * Ids of uploaded attachments, taken from each attach tag by stripping the [attach] and
     * [/attach] markers; a tag [attach]42[/attach] gives 42, which is posted as attachnew[42]=yes.
     */
    private ArrayList<String> attachIds = new ArrayList<String>();


    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The back and publish checks stand apart from the chain below, so a click on either
            // also runs the later checks, which match neither.
            if(v == backBtn)
                onBackPressed();
            else if(v == publishBtn)
                submitPost();

            // Tapping the category area toggles the list; it opens only after threadType has
            // loaded, and the keyboard is hidden before the list is shown.
            if(v == categoryArea) {
                if(categoryList.getVisibility() == View.VISIBLE)
                    categoryList.setVisibility(View.GONE);
                else {
                    //没有加载成功就不显示
                    if(threadType == null)
                        return;
                    hideKeyboard();
                    showCategoryList();
                }
            }
            else if(v == emotionBtn)
                toggleEmojiPanel();
            else if(v == uploadImgBtn)
                toggleUploadPanel();
        }
    };


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // The discard dialog is built on the first back press and reused afterwards; its positive
        // button finishes the activity.
        if(discardDialog == null) {
            ConfirmDialogImpl.ConfirmBuilder builder = new ConfirmDialogImpl.ConfirmBuilder(this);
            discardDialog = builder.setTitle("放弃本次编辑？").setPositiveButton("确定", new ConfirmDialogImpl.ConfirmClickListener()
            {
                @Override
                public void onClick(ConfirmDialogImpl dialog)
                {
                    finish();
                }
            }).setNegativeButton("取消", null).getDialog();
        }

        // A back press while the dialog is already showing goes to the default handling instead of
        // showing the dialog again.
        if(discardDialog.isVisible()) {
            super.onBackPressed();
            return;
        }


        // Back closes one layer at a time: first the category list, then the panel container. Only
        // after that does a body with non-blank text ask before discarding. An empty or all-space
        // body closes at once, and the title alone never triggers the dialog.
        if(categoryList.getVisibility() == View.VISIBLE)
            categoryList.setVisibility(View.GONE);
        else if(emojiContainer.getVisibility() == View.VISIBLE)
            emojiContainer.setVisibility(View.GONE);
        else if(!TextUtils.isEmpty(contentEdit.getText().toString().trim()))
            discardDialog.show(getSupportFragmentManager(), "EDIT_POST_ACTIVITY");
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);

        backBtn = findViewById(R.id.backBtn);
        publishBtn = (TextView) findViewById(R.id.publishBtn);
        backBtn.setOnClickListener(clickListener);
        publishBtn.setOnClickListener(clickListener);
        // Publishing stays off until onEditableChanged finds enough input.
        publishBtn.setEnabled(false);

        initLoadingView();

        rootLayout = (ExLinearLayout) findViewById(R.id.rootLayout);
        // A touch-down anywhere in the root closes the category list, except inside the list
        // itself or inside the category area, whose click handler toggles the list. Both bounds
        // come from screen locations so they can be compared with the event's raw coordinates.
        rootLayout.setOnInterceptTouchListener(new ExLinearLayout.InterceptTouchListener()
        {
            @Override
            public void onIntercept(MotionEvent event)
            {
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    int evY = (int) event.getRawY();
                    int evX = (int) event.getRawX();
                    //为了，当在列表滑动的时候，不隐藏分类列表
                    int[] locations = new int[2];
                    categoryList.getLocationOnScreen(locations);
                    int listX = locations[0];
                    int listY = locations[1];

                    if(evX >= listX && evX <= listX + categoryList.getWidth() && evY >= listY && evY <= listY + categoryList.getHeight())
                        return;

                    categoryArea.getLocationOnScreen(locations);
                    int areaX = locations[0];
                    int areaY = locations[1];


                    if(evX >= areaX && evX <= areaX + categoryArea.getWidth() && evY >= areaY && evY <= areaY + categoryArea.getHeight())
                         return;

                    categoryList.setVisibility(View.GONE);
                }
            }
        });

        // Infers the soft keyboard state from root height changes: a drop of at least threshold
        // (100dp converted to pixels) counts as the keyboard opening, and a return to the
        // remembered lastHeight counts as it closing.
        rootLayout.setOnSizeChangeListener(new ExLinearLayout.SizeChangeListener()
        {
            private int lastHeight;

            private int threshold = EmojiLoader.dpToPx(EditPostActivity.this, 100.0F);

            @Override
            public void onSizeChange(int newHeight, int oldHeight)
            {
                // If oldHeight equals lastHeight and the drop is below threshold, the new height
                // only becomes the baseline; the first call, with both at 0, does this. Otherwise,
                // a return to lastHeight means the keyboard closed. Any other height means the
                // keyboard opened, so the container is hidden and the active panel's button
                // unchecked. Example: baseline 1800 drops to 1100, so keyboardVisible is set;
                // going back from 1100 to 1800 matches lastHeight.
                if(oldHeight != lastHeight || (oldHeight != 0 && oldHeight - newHeight >= threshold))
                    if(newHeight == lastHeight) {

                        if(emojiRequested) {
                            emojiContainer.setVisibility(View.VISIBLE);
                            // The button that changes state follows whichever panel fragment is
                            // currently attached to the container.
                            if(uploadFragment.isAdded())
                                uploadImgBtn.setChecked(true);
                            else
                                emotionBtn.setChecked(true);
                        }

                        nameEdit.clearFocus();
                        keyboardVisible = false;
                    }
                    else {
                        emojiContainer.setVisibility(View.GONE);
                        if(uploadFragment.isAdded())
                            uploadImgBtn.setChecked(false);
                        else
                            emotionBtn.setChecked(false);
                        keyboardVisible = true;
                    }
                else
                    lastHeight = newHeight;
                // Cleared after every size change, so a request affects only the next change.
                emojiRequested = false;
            }
        });


        unfoldIcon = findViewById(R.id.unfoldIcon);
        unfoldIcon.setVisibility(View.VISIBLE);
        categoryArea = findViewById(R.id.categoryArea);
        categoryArea.setOnClickListener(clickListener);
        categoryText = (TextView) findViewById(R.id.chooseCategoryBtn);
        categoryList = (RecyclerView) findViewById(R.id.postCategoryList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(manager);

        nameEdit = (EditText) findViewById(R.id.postName);
        // Title edits re-run the publish check against the body text, because onEditableChanged
        // looks at both fields.
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                onEditableChanged(contentEdit.getEditableText());
            }
        });
        // When the title loses focus it becomes single-line, its text moves into the hint in
        // black, and the field is emptied; an empty title, or one equal to the default hint, gets
        // the gray default hint back. While unfocused the hint therefore holds the real title,
        // which submitPost reads. hideCategoryArea moves that title back into the text after focus
        // returns.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus) {
                    nameEdit.setSingleLine(true);
                    String text = nameEdit.getText().toString();
                    if(TextUtils.isEmpty(text) || text.equals(getString(R.string.post_name_hint))) {
                        nameEdit.setText("");
                        nameEdit.clearFocus();
                        nameEdit.setHint(getString(R.string.post_name_hint));
                        nameEdit.setHintTextColor(Color.GRAY);
                    } else {
                        nameEdit.setText("");
                        nameEdit.setHint(text);
                        nameEdit.setHintTextColor(Color.BLACK);
                        nameEdit.clearFocus();
                    }

                    // The category area reappears beside the collapsed title and shrinks away
                    // while the title is being edited.
                    showCategoryArea();
                }
                else
                    hideCategoryArea();
            }
        });


        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        contentEdit = (EditText) findViewById(R.id.postContent);
        //不保存内容
        contentEdit.setSaveEnabled(false);
        // The watcher tracks image text in the body and reports removals and edits back through
        // this activity's listener methods.
        textWatcher = new EditPostTextWatcher(contentEdit);
        textWatcher.setImageRemovedListener(this);
        textWatcher.setTextChangeListener(this);
        contentEdit.addTextChangedListener(textWatcher);


        emotionBtn = (CheckTextButton) findViewById(R.id.emotionBtn);
        uploadImgBtn = (CheckTextButton) findViewById(R.id.upLoadImgBtn);
        uploadNumText = (TextView) findViewById(R.id.upload_img_num);

        emojiContainer = findViewById(R.id.emojiContainer);
        // Both panel fragments are created once per activity instance, and the toggle methods swap
        // them into the same emojiContainer.
        if(emojiFragment == null)
            emojiFragment = EmojiDialogFragment.newInstance();

        if(uploadFragment == null)
            uploadFragment = UploadImgFragment.newInstance();

        emotionBtn.setOnClickListener(clickListener);
        uploadImgBtn.setOnClickListener(clickListener);
        menuDialog = new ImagePickerDialog(this);

        // Intent extras are read only on a fresh start. After recreation the same values come from
        // the saved bundle, and only a fresh start calls loadFormInfo.
        if(getIntent() != null && savedInstanceState == null) {
            threadType = (ThreadTypeEntity) getIntent().getSerializableExtra("thread_type");
            forumFid = getIntent().getStringExtra("forum_fid");
            forumUid = getIntent().getStringExtra("forum_uid");
        }

        if(savedInstanceState != null) {
            threadType = (ThreadTypeEntity) savedInstanceState.getSerializable("THREAD_ENTITY");
            forumFid = (String) savedInstanceState.getSerializable("FID");
            forumUid = (String) savedInstanceState.getSerializable("UID");
            uploadHash = (String) savedInstanceState.getSerializable("HASH");
        }
        else
            loadFormInfo();

        // Preselects the category whose name matches the hard-coded default and stops at the first
        // match. If no type has that name, typeId stays null and the user must pick a category
        // before posting.
        if(threadType != null) {
            Iterator<Map.Entry<String, String>> types = threadType.types.entrySet().iterator();
            PostCategory category;
            while(types.hasNext()) {
                Map.Entry<String, String> next = types.next();
                category = new PostCategory();
                category.id = next.getKey();
                category.name = next.getValue();
                if(category.name.equals("讨论")) {
                    categoryText.setTextColor(getResources().getColor(R.color.main_color_red));
                    typeId = category.id;
                    categoryText.setText(category.name);
                    break;
                }
            }
        }
    }

    /**
     * The refresh animation is the view's background drawable, set to loop until the publish
     * helpers stop it.
     */
    private void initLoadingView(){
        loadingView = (ImageView)findViewById(R.id.iv_load_post);
        loadingView.setBackgroundResource(R.drawable.gray_refrest_anim);
        loadingAnim =  (AnimationDrawable) loadingView.getBackground();
        loadingAnim.setOneShot(false);
    }

    /**
     * Stored under the keys onCreate reads back; onCreate uses getSerializable, which returns the
     * stored strings.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("THREAD_ENTITY", threadType);
        outState.putString("FID", forumFid);
        outState.putString("UID", forumUid);
        outState.putString("HASH", uploadHash);
    }

    /**
     * Pending uploads are cancelled before the fragments are dropped; the upload callbacks below
     * return early when the fragment is null or stopped, so late results are ignored.
     */
    @Override
    protected void onDestroy()
    {
        uploadFragment.cancelUploads();
        emojiFragment.reloadEmoji();
        uploadFragment = null;
        emojiFragment = null;
        super.onDestroy();
    }

    /**
     * Swaps the upload fragment into the shared container and unchecks the emoji button. The
     * upload button's checked state then decides whether the panel opens or the keyboard returns.
     */
    private void toggleUploadPanel()
    {
        showUploadFragment();
        emotionBtn.setChecked(false);

        if(uploadImgBtn.isChecked())
            showEmojiContainer();
        else
            showKeyboard();
    }

    private void showUploadFragment()
    {

        // replace runs only when the fragment is not attached, so repeated taps leave it in place.
        if(!uploadFragment.isAdded())
            getSupportFragmentManager().beginTransaction().replace(R.id.emojiContainer, uploadFragment).commit();
    }

    private void toggleEmojiPanel()
    {
        showEmojiFragment();
        uploadImgBtn.setChecked(false);

        // Focus moves to the body first, so the title's focus handler runs and the keyboard, if
        // shown, serves the body.
        contentEdit.requestFocus();
        if(emotionBtn.isChecked())
            showEmojiContainer();
        else
            showKeyboard();
    }

    private void showEmojiFragment()
    {
        if(!emojiFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.emojiContainer, emojiFragment).commit();
        }
    }

    /**
     * If the keyboard is already down, the container appears after 50 ms. Otherwise emojiRequested
     * lets the size-change listener show it once the keyboard has closed and the layout has
     * regained its height.
     */
    public void showEmojiContainer()
    {
        emojiRequested = true;
        if(!keyboardVisible)
            emojiContainer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    emojiContainer.setVisibility(View.VISIBLE);
                }
            }, 50);

        hideKeyboard();
    }

    public void showKeyboard()
    {
        contentEdit.requestFocus();
        inputManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard()
    {
        // Uses whichever view has focus, so this works from the title or the body; with no focused
        // view nothing happens.
        View view = getCurrentFocus();
        if(view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Animates the category area's width down to zero, capturing the full width the first time.
     * When the animation ends the title becomes multi-line, and if its hint holds a real title,
     * that title returns to the text and the gray default hint is restored.
     */
    private void hideCategoryArea()
    {
        if(categoryWidth <= 0)
            categoryWidth = categoryArea.getWidth();

        categoryArea.clearAnimation();
        ValueAnimator va = ValueAnimator.ofInt(categoryWidth, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams lp = categoryArea.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                categoryArea.setLayoutParams(lp);
            }
        });
        va.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                nameEdit.setSingleLine(false);
                if(!nameEdit.getHint().equals(getString(R.string.post_name_hint))) {
                    nameEdit.setText(nameEdit.getHint());
                    nameEdit.setHint(getString(R.string.post_name_hint));
                    nameEdit.setHintTextColor(Color.GRAY);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });
        va.start();
    }

    /**
     * Animates the width from zero back to the width stored by hideCategoryArea.
     */
    private void showCategoryArea()
    {
        categoryArea.clearAnimation();
        ValueAnimator va = ValueAnimator.ofInt(0, categoryWidth);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams lp = categoryArea.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                categoryArea.setLayoutParams(lp);
            }
        });
        va.start();
    }

    /**
     * Builds the adapter once from threadType.types, in the map's iteration order, with the
     * hard-coded default name marked selected; later openings reuse it. Each opening sizes the
     * list to the category area's current width.
     */
    private void showCategoryList()
    {

        if(categoryList.getAdapter() == null) {
            Iterator<Map.Entry<String, String>> types = threadType.types.entrySet().iterator();

            List<PostCategory> categories = new ArrayList<PostCategory>();

            PostCategory category;
            while(types.hasNext()) {
                Map.Entry<String, String> next = types.next();
                category = new PostCategory();
                category.id = next.getKey();
                category.name = next.getValue();
                categories.add(category);
            }

            final CategoryAdapter adapter = new CategoryAdapter(this);
            adapter.setCategories(categories);
            adapter.setSelectedCategory("讨论");
            // Choosing a category stores its key in typeId, shows its name in red, closes the list
            // and re-runs the publish check, which may now enable the button.
            adapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener()
            {
                @Override
                public void onCategoryClick(PostCategory category)
                {
                    categoryText.setTextColor(getResources().getColor(R.color.main_color_red));
                    typeId = category.id;
                    categoryText.setText(category.name);
                    categoryList.setVisibility(View.GONE);
                    adapter.setSelectedCategory(category.name);
                    onEditableChanged(contentEdit.getEditableText());
                }
            });

            this.categoryList.setAdapter(adapter);
        }

        ViewGroup.LayoutParams lp = categoryList.getLayoutParams();

        lp.width = categoryArea.getWidth();
        categoryList.setLayoutParams(lp);
        categoryList.setVisibility(View.VISIBLE);
        categoryList.getAdapter().notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1001 is a camera shot whose file path is held in ImagePickerDialog.cameraPath;
        // 1002 is a picked image. Both start an upload with the forum ids and the upload hash.
        switch(requestCode) {
            case 1001: {
                if(resultCode == RESULT_OK) {
                    //拍摄的图片
                    uploadFragment.uploadImage(new File(ImagePickerDialog.cameraPath), forumFid, forumUid, uploadHash);
                }
                break;
            }
            case 1002: {
                if(resultCode == RESULT_OK && data != null && data.getData() != null) {
                    //选择的图片
                    File file;
                    // A file: URI maps straight to a path. Other URIs are resolved through the
                    // media store DATA column, and nothing is uploaded if the cursor, the column,
                    // the first row or the path is missing.
                    if(data.getData().toString().startsWith("file")) {
                        file = (new File(data.getData().getPath()));
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
                        if(actualimagecursor == null)
                            return;
                        int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if(actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
                            return;
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        if(img_path == null)
                            return;
                        file = new File(img_path);
                    }
                    uploadFragment.uploadImage(file, forumFid, forumUid, uploadHash);
                }
                break;
            }
        }
    }

    @Override
    public void onEmojiSelected(String emojiTag)
    {
        insertText(emojiTag);
    }

    /**
     * Replaces the current selection with the text, or inserts it at the cursor when nothing is
     * selected, then puts the cursor after it. A backwards selection has its bounds swapped first:
     * with start 8 and end 3, a 5-character tag replaces 3..8 and the cursor goes to 8.
     */
    protected void insertText(String content)
    {
        int start = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        Editable edit = contentEdit.getText();
        if(start > end) {
            int temp;
            temp = start;
            start = end;
            end = temp;
            edit.replace(start, end, content);
            contentEdit.setSelection(start + content.length());
        } else {
            edit.replace(start, end, content);
            contentEdit.setSelection(start + content.length());
        }
    }

    /**
     * Asks the forum API to check posting rights for forumFid. Any code other than 1 shows the
     * server message, which opens login or finishes the screen. The user id is filled in only when
     * it is missing or "0", and the upload hash is always taken from the response.
     */
    protected void loadFormInfo()
    {
        BbsApi bbsApi = BbsApi.getInstance();
        BbsResponseEntity rsEntity = bbsApi.checkPost(forumFid);
        if(rsEntity.code != 1) {
            showResponseError(rsEntity);
        }

        if(TextUtils.isEmpty(forumUid) || TextUtils.equals(forumUid, "0"))
            forumUid = rsEntity.getVariables().getMember_uid();
        uploadHash = rsEntity.getVariables().getAllowperm().uploadhash;
    }

    /**
     * Shows the server's message text; a message value containing "login" opens the login screen,
     * and any other failure closes this one.
     */
    protected void showResponseError(BbsResponseEntity entity)
    {
        Toast.makeText(EditPostActivity.this, entity.getMessage().getMessagestr(), Toast.LENGTH_LONG).show();
        if(entity.getMessage().getMessageval().contains("login")
                )
            startActivity(new Intent(this, LoginActivity_.class));
        else
            finish();
    }

    /**
     * Validates before posting and re-enables clicks on each rejection. While the title has focus
     * it comes from the field's text; otherwise it comes from the hint, which holds the title
     * while unfocused, and a hint equal to the default counts as empty. The body must be
     * non-empty, and when thread types exist a category must be chosen.
     */
    protected void submitPost()
    {
        // Clicks are blocked at once, so another tap is ignored while this post runs; each failure
        // path below turns them back on.
        publishBtn.setClickable(false);
        String title;
        if(nameEdit.hasFocus())
            if(!TextUtils.isEmpty(nameEdit.getEditableText().toString())) {
                title = nameEdit.getEditableText().toString();
            }
            else {
                toast2("主题不能为空");
                publishBtn.setClickable(true);
                return;
            }
        else if(TextUtils.isEmpty(nameEdit.getHint().toString()) || nameEdit.getHint().equals(getString(R.string.post_name_hint))) {
            toast2("主题不能为空");
            publishBtn.setClickable(true);
            return;
        }
        else
            title = nameEdit.getHint().toString();
        if(TextUtils.isEmpty(contentEdit.getEditableText().toString())) {
            toast2("内容不能为空");
            publishBtn.setClickable(true);
            return;
        }
        if(threadType != null && TextUtils.isEmpty(typeId)) {
            toast2("请选择主题分类");
            publishBtn.setClickable(true);
            return;
        }

        startPublishLoading();
        // Parameters are sent as form entries; each uploaded attachment adds one entry, so ids 7
        // and 9 add attachnew[7]=yes and attachnew[9]=yes.
        List paramList = new ArrayList();

        paramList.add(new AbstractMap.SimpleEntry("fid", forumFid));
        paramList.add(new AbstractMap.SimpleEntry("subject", title));
        paramList.add(new AbstractMap.SimpleEntry("message", contentEdit.getEditableText().toString()));
        paramList.add(new AbstractMap.SimpleEntry("formhash", BbsApi.getInstance().getFormhash2()));
        paramList.add(new AbstractMap.SimpleEntry("typeid", typeId));
        paramList.add(new AbstractMap.SimpleEntry("allownoticeauthor", "1"));

        paramList.add(new AbstractMap.SimpleEntry("usesig", "1"));

        for(String id : attachIds)
            paramList.add(new AbstractMap.SimpleEntry("attachnew[" + id + "]", "yes"));

        HttpUtils.postAsync("http://forum.example/api/mobile/index.php?version=163&module=newthread&topicsubmit=yes&charset=utf-8", paramList, new Callback()
        {
            // Network failures are reported on the main thread, and the publish button is restored
            // for another try.
            @Override
            public void onFailure(Call call, IOException e)
            {
                MyApplication.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        toast2(getResources().getString(R.string.network_unstable));
                        resetPublishButton();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {

                // The body is read and parsed on the callback thread, and only UI work is posted
                // to the main thread; a JSON parse error gives null, which leads to the generic
                // error toast.
                if(response.isSuccessful()) {
                    String rst = response.body().string();

                    BbsResponseEntity parsed = null;
                    try {
                        parsed = new Gson().fromJson(rst, BbsResponseEntity.class);
                    } catch(JsonParseException e) {
                        parsed = null;
                    }
                    final BbsResponseEntity result = parsed;

                    MyApplication.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // A reply counts as success only when its message value contains
                            // "suc". Then the forum list is told to refresh through EventBus,
                            // credit tasks are fetched for a reward check, and the screen
                            // finishes.
                            if(result != null && result.getMessage() != null && result.getMessage().getMessageval() != null && result.getMessage().getMessageval().contains("suc")) {
                                toast2("发帖成功");
                                EventBus.getDefault().post("EVENT_REFRESH_BBS_LIST");
                                ApiClient.getInstance().getCreditTasks(new JsonResponseCallback<TaskEntity>()
                                {
                                    @Override
                                    public void onError(Exception error, String errorCode)
                                    {

                                    }

                                    @Override
                                    public void onSuccess(TaskEntity entity)
                                    {
                                        if(entity != null)
                                            showTaskReward(entity);
                                    }
                                });
                                stopPublishLoading();
                                finish();
                                return;
                            }

                            // Any other reply shows the server's message text when there is one,
                            // else a generic error, and re-enables publishing.
                            if(result != null && result.getMessage() != null && !TextUtils.isEmpty(result.getMessage().getMessagestr()))
                                toast2(result.getMessage().getMessagestr());
                            else
                                toast2(getResources().getString(R.string.unknownError));
                            resetPublishButton();
                        }
                    });
                }
                else {
                    // A non-success HTTP reply has its body closed unread and only restores the
                    // button, with no message shown.
                    response.body().close();
                    MyApplication.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            resetPublishButton();
                        }
                    });
                }
            }


        });
    }

    /**
     * Clears the label, disables the button and loops the loading animation over it; a running
     * animation is stopped before start is called again.
     */
    private void startPublishLoading(){
        publishBtn.setEnabled(false);
        publishBtn.setText("");
        loadingView.setVisibility(View.VISIBLE);
        if(loadingAnim.isRunning())loadingAnim.stop();
        loadingAnim.start();
    }

    /**
     * Only stops the animation; it runs just before finishing, so the button is not restored.
     */
    private void stopPublishLoading(){
        if(loadingAnim.isRunning())loadingAnim.stop();
    }

    /**
     * Undoes startPublishLoading and the click block from submitPost after a failed post.
     */
    private void resetPublishButton(){
        loadingView.setVisibility(View.GONE);
        if(loadingAnim.isRunning())loadingAnim.stop();
        publishBtn.setText(getResources().getString(R.string.post));
        publishBtn.setEnabled(true);
        publishBtn.setClickable(true);
    }

    /**
     * Picks the first of the three reply tasks whose id is missing from the done list, or the
     * first task when all three are done, and starts a TaskCompleteTask for it. If the done list
     * holds only the first task's id, the second is chosen. Nothing runs when the list is null.
     */
    protected void showTaskReward(TaskEntity result)
    {

        Tasks task;
        if(result != null) {
            List<Integer> ids = result.getDone_task_ids();
            if(ids != null) {
                if(!ids.contains(Tasks.first_reply_bbs.getId()))
                    task = Tasks.first_reply_bbs;
                else if(!ids.contains(Tasks.second_reply_bbs.getId()))
                    task = Tasks.second_reply_bbs;
                else if(!ids.contains(Tasks.third_reply_bbs.getId()))
                    task = Tasks.third_reply_bbs;
                else
                    task = Tasks.first_reply_bbs;

                new TaskCompleteTask(EditPostActivity.this, task).start();
            }
        }

    }

    @Override
    public void onItemClick(UploadImageAdapter adapter, int position, View view)
    {
    }

    /**
     * Deleting an image from the upload list also removes its text from the body. The span whose
     * image equals the deleted item is found, its text is deleted while the watcher is detached,
     * and its id leaves attachIds. If no span matches, the body and attachIds stay as they are;
     * the counter is updated and the fragment notified either way.
     */
    @Override
    public void onItemDelete(UploadImageItem item)
    {
        Editable editable = contentEdit.getText();

        ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        EditPostTextWatcher.ImgForegroundColorSpan imgSpan = null;
        for(ForegroundColorSpan next : spans) {
            if(next instanceof EditPostTextWatcher.ImgForegroundColorSpan) {
                if(((EditPostTextWatcher.ImgForegroundColorSpan) next).image != null && ((EditPostTextWatcher.ImgForegroundColorSpan) next).image.equals(item)) {
                    imgSpan = (EditPostTextWatcher.ImgForegroundColorSpan) next;
                    break;
                }
            }
        }
        if(imgSpan != null) {
            contentEdit.removeTextChangedListener(textWatcher);
            int start = editable.getSpanStart(imgSpan);
            int end = editable.getSpanEnd(imgSpan);
            editable.removeSpan(imgSpan);
            editable.delete(start, end);
            contentEdit.addTextChangedListener(textWatcher);
            // The id is taken from the tag the same way as in onUploadSuccess, so the removed
            // string matches the one added.
            attachIds.remove(item.attachTag.replace("[attach]", "").replace("[/attach]", ""));
        }
        uploadNumText.setText(uploadFragment.getImageCount() + "");
        uploadFragment.onImageRemoved(item);
    }

    @Override
    public void onAddClick(UploadImageAdapter adapter, int position, View view)
    {
        menuDialog.show();
    }

    /**
     * Called by the watcher when image text leaves the body, the reverse of onItemDelete: the
     * image leaves the upload list, its id leaves attachIds, and the counter follows.
     */
    @Override
    public void onImageRemoved(UploadImageItem item)
    {
        uploadFragment.removeImage(item);

        String attachId = item.attachTag.replace("[attach]", "").replace("[/attach]", "");
        attachIds.remove(attachId);

        uploadNumText.setText(uploadFragment.getImageCount() + "");
    }

    /**
     * Ignored once uploads are stopped or the fragment is gone. Otherwise the watcher is given the
     * image, its id is recorded for posting, its tag is inserted at the cursor, and the fragment
     * and counter are updated.
     */
    @Override
    public void onUploadSuccess(UploadImageItem item)
    {
        if(uploadFragment == null || uploadFragment.isUploadStopped())
            return;

        textWatcher.addImage(item);

        String tag = item.attachTag;

        String attachId = tag.replace("[attach]", "").replace("[/attach]", "");

        attachIds.add(attachId);

        insertText(tag);
        uploadFragment.onUploadSuccess(item);
        uploadNumText.setText(uploadFragment.getImageCount() + "");
    }


    /**
     * Progress, start and failure callbacks are forwarded to the fragment under the same
     * stopped-or-destroyed guard.
     */
    @Override
    public void onProgress(long bytesRead, long contentLength, UploadImageItem item)
    {
        if(uploadFragment == null || uploadFragment.isUploadStopped())
            return;

        uploadFragment.onProgress(bytesRead, contentLength, item);
    }

    @Override
    public void onUploadStart()
    {
        if(uploadFragment == null || uploadFragment.isUploadStopped())
            return;

        uploadFragment.onUploadStart();
    }

    @Override
    public void onUploadFailed(String errorMsg, UploadImageItem item)
    {
        if(uploadFragment == null || uploadFragment.isUploadStopped())
            return;

        uploadFragment.onUploadFailed(errorMsg, item);
        uploadNumText.setText(uploadFragment.getImageCount() + "");
    }

    /**
     * Decides the publish button from both fields. It is enabled only when the body is non-empty
     * and, if thread types exist, typeId is set. While the title has focus, an empty title also
     * keeps it off; an unfocused title is not checked here, but submitPost checks it.
     */
    @Override
    public void onEditableChanged(Editable editable)
    {
        if(nameEdit.hasFocus())
            if(TextUtils.isEmpty(nameEdit.getEditableText().toString())) {
                publishBtn.setEnabled(false);
                return;
            }
            else if(!(!TextUtils.isEmpty(editable.toString()) || (!TextUtils.isEmpty(nameEdit.getHint().toString()) && !nameEdit.getHint().equals(getString
                    (R.string.post_name_hint))))) {
                publishBtn.setEnabled(false);
                return;
            }
        if(TextUtils.isEmpty(contentEdit.getEditableText().toString()))
            publishBtn.setEnabled(false);
        else {
            publishBtn.setEnabled(false);
            if(threadType != null && TextUtils.isEmpty(typeId))
                publishBtn.setEnabled(false);
            else if(TextUtils.isEmpty(editable.toString()))
                publishBtn.setEnabled(false);
            else
                publishBtn.setEnabled(true);
        }
    }
}
