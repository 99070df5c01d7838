/*
 * Extends WebViewActivity to read pageTitle and url from the WEBVIEW_TITLE and WEBVIEW_URL extras,
 * set activity_webview, and bind the title, turn-off, close and right views before calling
 * loadPage. onCreate reads the extras and registers with this instance's notifier before the
 * parent onCreate, which registers the login receiver. Setting the layout afterwards makes the
 * notifier call onViewChanged, so the page loads with the views already assigned. setIntent
 * rereads the extras without reloading the page.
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

public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * The title extra goes to pageTitle, not to title or defaultTitle, so loadPage and the share
     * methods, which read those fields, do not see it.
     */
    private void loadIntentExtras() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if(mExtras.containsKey("WEBVIEW_TITLE")) {
                this.pageTitle = mExtras.getString("WEBVIEW_TITLE");
            }
            if(mExtras.containsKey("WEBVIEW_URL")) {
                this.url = mExtras.getString("WEBVIEW_URL");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers confines the static registration to this instance's notifier, and the
        // previous one is put back once the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_webview);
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
        // Below SDK 5 a first, non-repeated press is sent to
        // onBackPressed by hand.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        turnOffView = ((TextView) hasViews.findViewById(R.id.turnOff));
        titleView = ((TextView) hasViews.findViewById(R.id.titleText));
        // Tapping turnOff closes the activity, while the closeBtn tap below only updates the
        // turnOff view's visibility.
        if (turnOffView!= null) {
            turnOffView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    closeActivity();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.closeBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        updateTurnOffVisibility();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rightBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        // Opens the share screen with request code 1, and a RESULT_OK from it
                        // reloads the page through onActivityResult.
                        startShareActivity();
                    }

                });
            }
        }
        // Runs after titleView is bound, since loadPage writes the default title into it.
        loadPage();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
