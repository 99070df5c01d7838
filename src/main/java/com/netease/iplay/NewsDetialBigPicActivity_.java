/*
 * Subclass of NewsDetialBigPicActivity that wires the org.androidannotations plumbing around it.
 * onCreate first copies the launch intent's extras into the parent's fields and registers this
 * object as a view listener. The setContentView call at the end of onCreate then makes the
 * injector call onViewChanged, which looks up the views, attaches click handlers and finally runs
 * afterViews. The image-set callbacks are re-posted to the main thread, and loadImageSet is moved
 * onto a background executor.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.widget.SendCommedLayoutNewsDetail;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetialBigPicActivity_ extends NewsDetialBigPicActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's injector as the current one and returns the
        // previous one. Registration in initOnCreate therefore lands on this injector, and
        // restoring the old one afterwards keeps later registrations off it.
        OnViewChangedNotifier superInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are copied into fields before super.onCreate, so the parent's onCreate already
        // sees imageSetId, imageUrls and the other fields.
        initOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(superInjector);
        // Goes through the override below, which fires notifyViewChanged and with it
        // onViewChanged, so views are bound only once this layout is inflated.
        setContentView(R.layout.activity_news_detial_big_pic);
    }

    private void initOnCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        saveImage();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify, so views are re-bound whichever overload a
        // caller uses.
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 a first, non-repeated back key calls onBackPressed by hand;
        // super.onKeyDown still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids the layout lacks, so the click handlers below are
        // attached only when their views exist; afterViews runs last, after every field is
        // assigned.
        topControls = (RelativeLayout) hasViews.findViewById(R.id.home_center_head);
        commentLayout = (SendCommedLayoutNewsDetail) hasViews.findViewById(R.id.sendcommendlayout);
        bottomControls = (LinearLayout) hasViews.findViewById(R.id.linearlyoutDig);
        saveButton = (ImageView) hasViews.findViewById(R.id.imgDownlosd);
        pageCountText = (TextView) hasViews.findViewById(R.id.textViewTotalNum);
        titleText = (TextView) hasViews.findViewById(R.id.textViewTitle);
        headerLayout = (LinearLayout) hasViews.findViewById(R.id.LinearLayoutNum);
        pageIndexText = (TextView) hasViews.findViewById(R.id.textViewNowNum);
        captionText = (TextView) hasViews.findViewById(R.id.textViewDig);
        View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetialBigPicActivity_.this.checkStoragePermissionAndSave();
                }
            });
        }
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetialBigPicActivity_.this.closePage();
                }
            });
        }
        this.afterViews();
    }

    /**
     * Sets a field only when its key is present, so absent keys keep the field's earlier value,
     * and null extras change nothing; both onCreate and setIntent call it.
     */
    private void saveImage() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("setid")) {
                this.imageSetId = extras_.getString("setid");
            }
            if (extras_.containsKey("news")) {
                this.newsEntity = ((IndexNewsEntity) extras_.getSerializable("news"));
            }
            if (extras_.containsKey("hideDesc")) {
                this.isLocalOnly = extras_.getBoolean("hideDesc");
            }
            if (extras_.containsKey("imgAlts")) {
                this.imageTitles = extras_.getStringArrayList("imgAlts");
            }
            if (extras_.containsKey("imageSetFromBoon")) {
                this.isSingleImage = extras_.getBoolean("imageSetFromBoon");
            }
            if (extras_.containsKey("img_alt")) {
                this.newsTitle = extras_.getString("img_alt");
            }
            if (extras_.containsKey("imgUrls")) {
                this.imageUrls = extras_.getStringArrayList("imgUrls");
            }
            if (extras_.containsKey("index")) {
                this.initialPage = extras_.getInt("index");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the replacement intent.
        saveImage();
    }

    @Override
    public void onImageSetLoaded(final String setId) {
        // Posting to the main looper runs the parent's callback on the UI thread whatever thread
        // reported the result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NewsDetialBigPicActivity_.super.onImageSetLoaded(setId);
            }
        });
    }

    @Override
    public void onImageSetError(final ApiResult error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NewsDetialBigPicActivity_.super.onImageSetError(error);
            }
        });
    }

    @Override
    public void loadImageSet() {
        // The parent's loadImageSet runs on BackgroundExecutor instead of the caller's thread, so
        // its result arrives through the posted callbacks above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewsDetialBigPicActivity_.super.loadImageSet();
                } catch (Throwable e) {
                    // Errors thrown in the background task are handed to the default
                    // uncaught-exception handler rather than being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
