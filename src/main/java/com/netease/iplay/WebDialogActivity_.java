/*
 * Extends WebDialogActivity to set its layout and route taps on the share, refresh, copy, open and
 * cancel views to handleClick. onCreate installs this instance's notifier and registers the
 * activity with it. It then runs the parent onCreate, restores the previous notifier and sets
 * activity_web_dialog. Each setContentView overload notifies, which calls onViewChanged to attach
 * the listeners. Unlike the other screens it reads no extras itself, since the parent's onCreate
 * already does that.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebDialogActivity_
    extends WebDialogActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier is owned by the activity, and listeners registered while it is current are
     * told of each later content view change here.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around the registration keeps this listener off whichever notifier
        // was current before. Restoring it leaves the shared state as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, but annotationHelper still
        // holds this activity as its listener, so onViewChanged runs here.
        setContentView(R.layout.activity_web_dialog);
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
        // On SDK below 5 a first, non-repeated press is sent to
        // onBackPressed by hand.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // Each block skips a view missing from the layout, so a layout without one of these
            // ids still binds the rest without failing.
            View view = hasViews.findViewById(R.id.shareWeb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        // handleClick picks the action from view.getId(), so one listener body
                        // serves all five buttons.
                        handleClick(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.refresh);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        handleClick(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.copyWeb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        handleClick(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.openWeb);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        handleClick(view);
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        handleClick(view);
                    }

                });
            }
        }
    }

}
