/*
 * Adds view lookup and click wiring on top of PostTipDialog. In onCreate it installs its own
 * notifier, registers itself and calls setup(). After the view exists, onViewCreated fires
 * onViewChanged, which looks up three TextViews by id and attaches their click handlers.
 * findViewById searches only this fragment's root view, and if the superclass supplies no view,
 * dialog_accusation is inflated.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostTipDialog_
    extends PostTipDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private View rootView;

    public PostTipDialog_() {
    }

    public void onCreate(Bundle bundle) {
        // Swapping in annotationHelper makes the registration inside init land on this instance's
        // notifier. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * This returns null before onCreateView and again after onDestroyView. Lookups made then find
     * nothing.
     */
    public View findViewById(int i) {
        View view;
        if (rootView == null) {
            view = null;
        } else {
            view = rootView.findViewById(i);
        }
        return view;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null) {
            // The layout is only inflated when the superclass returns no view.
            rootView = layoutinflater.inflate(R.layout.dialog_accusation, viewgroup, false);
        }
        return rootView;
    }

    public void onDestroyView() {
        // Clearing the root first means later lookups return null instead of reaching into a view
        // that has been torn down.
        rootView = null;
        super.onDestroyView();
    }

    private void init(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // setup() runs before super.onCreate, during the notifier swap.
        setup();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasviews) {
        // Each lookup may return null, and a click listener is attached only to the views that
        // were found. The mapping is viewShare to onShareClicked, viewAccusation to onPinneClicked
        // and viewReplay to onWriteClicked.
        actionView = (TextView) hasviews.findViewById(R.id.viewAccusation);
        subtitleView = (TextView) hasviews.findViewById(R.id.viewShare);
        titleView = (TextView) hasviews.findViewById(R.id.viewReplay);
        if (subtitleView != null) {
            subtitleView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onShareClicked();
                }
            });
        }
        if (actionView != null) {
            actionView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onPinneClicked();
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onWriteClicked();
                }
            });
        }
    }
}
