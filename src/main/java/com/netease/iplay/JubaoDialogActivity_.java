/*
 * Subclass that adds view wiring to the report dialog. Creating it inflates the layout, and each
 * setContentView overload then fires a per-activity notifier whose callback looks up the four
 * reason views and sends their clicks to onReportReasonClick. The notifier is made the current one
 * only around initInjection and super.onCreate, so the registration made there attaches this
 * activity to its own notifier, and the previous notifier is restored afterwards.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JubaoDialogActivity_ extends JubaoDialogActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds this activity's view-changed listeners; each setContentView overload notifies it after
     * the layout changes.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers first makes the static registration in initInjection land on
        // injectionHelper rather than on whatever notifier was current.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Inflating the layout runs onViewChanged through the setContentView override below.
        setContentView(R.layout.activity_jubao_dialog);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, the first back-key press (no repeat) is forwarded to
        // onBackPressed before normal key handling.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        // The key still goes through normal handling afterwards, whatever the SDK level.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view that is not found is null and is skipped, so a layout without one of the four ids
        // just lacks that choice; all four listeners call the same method, which tells them apart
        // by view id.
        View view_jubao1 = hasViews.findViewById(R.id.jubao1);
        if (view_jubao1 != null) {
            view_jubao1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JubaoDialogActivity_.this.onReportReasonClick(view);
                }
            });
        }
        View view_jubao2 = hasViews.findViewById(R.id.jubao2);
        if (view_jubao2!= null) {
            view_jubao2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	JubaoDialogActivity_.this.onReportReasonClick(view);
                }
            });
        }
        View view_jubao3 = hasViews.findViewById(R.id.jubao3);
        if (view_jubao3!= null) {
            view_jubao3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	JubaoDialogActivity_.this.onReportReasonClick(view);
                }
            });
        }
        View view_jubao4 = hasViews.findViewById(R.id.jubao4);
        if (view_jubao4!= null) {
            view_jubao4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	JubaoDialogActivity_.this.onReportReasonClick(view);
                }
            });
        }
    }
}
