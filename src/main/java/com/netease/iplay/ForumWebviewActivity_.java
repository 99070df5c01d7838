/*
 * Subclass of ForumWebviewActivity that reads the WEBVIEW_URL extra into url, installs its own
 * view-change notifier during onCreate, and sets the forum web view layout. Each setContentView
 * overload fires the helper, and the only thing onViewChanged does is call afterViews. No view
 * fields are bound here.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumWebviewActivity_
    extends ForumWebviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by all three setContentView overloads; init_ registers this activity with it.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is made current for init_'s registration and restored after
        // super.onCreate.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        setContentView(R.layout.activity_forum_webview);
    }

    private void init_(Bundle savedInstanceState) {
        // The url is read before super.onCreate and setContentView, so afterViews already
        // sees it once the views are bound.
        readUrlFromIntent();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a first back press calls onBackPressed; every key still reaches
        // super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readUrlFromIntent() {
        // If there are no extras or no WEBVIEW_URL key, url is left unchanged; on first creation
        // that means null, and afterViews then loads nothing.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("WEBVIEW_URL")) {
                url = extras_.getString("WEBVIEW_URL");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent only refreshes the url field. The page is not reopened here; the new url is
        // used the next time afterViews runs.
        super.setIntent(newIntent);
        readUrlFromIntent();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews finds the fragment itself, so nothing needs binding first.
        afterViews();
    }

}
