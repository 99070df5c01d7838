/*
 * Extends WebViewActivity2 to fill title and url from the WEBVIEW_TITLE and WEBVIEW_URL extras,
 * set activity_webview2, and bind the title view and close button before calling afterViews. The
 * extras are read inside onCreate, before the parent's onCreate runs and while this instance's
 * notifier is installed. They are read again whenever setIntent swaps the intent. Setting the
 * layout triggers onViewChanged through the notifier.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity2_
    extends WebViewActivity2
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * Each key is read only when present, so a missing extra keeps the field's earlier value,
     * while a present key with a null value still overwrites it.
     */
    private void loadIntentExtras() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if(mExtras.containsKey("WEBVIEW_TITLE")) {
                this.title = mExtras.getString("WEBVIEW_TITLE");
            }
            if(mExtras.containsKey("WEBVIEW_URL")) {
                this.url = mExtras.getString("WEBVIEW_URL");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call targets the current notifier, so this instance's notifier is
        // swapped in for the registration. The previous one is restored right after the parent
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_webview2);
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
        // Before SDK 5 a first, non-repeated press is sent to
        // onBackPressed by hand.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.titleText));
        {
            View view = hasViews.findViewById(R.id.closeBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        closeActivity();
                    }

                });
            }
        }
        // afterViews runs last so that titleView is already bound when it writes the title.
        afterViews();
    }

    /**
     * setIntent reloads the extras but does not call afterViews, so a new intent updates the title
     * and url fields without reopening the page.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
