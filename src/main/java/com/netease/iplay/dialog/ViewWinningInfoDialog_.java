/*
 * Wires ViewWinningInfoDialog to its arguments and views. onCreate installs a private notifier,
 * registers this instance, reads the Bundle arguments into the superclass fields and takes the
 * clipboard service. After the view is created, onViewChanged looks up the views, attaches click
 * handlers and finally calls bindData. Arguments therefore come in during onCreate and views after
 * onViewCreated, both before bindData uses them.
 */
package com.netease.iplay.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.iplay.R;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewWinningInfoDialog_
    extends ViewWinningInfoDialog
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private View rootView;

    public ViewWinningInfoDialog_() {
    }

    public void onCreate(Bundle bundle) {
        // The registration made inside init goes to annotationHelper. The notifier that was there
        // before is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * This returns null while no root view exists, before creation and after destruction.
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
            // fragment_dialog_view_winning_info is inflated only when the superclass returns no
            // view.
            rootView = layoutinflater.inflate(R.layout.fragment_dialog_view_winning_info, viewgroup, false);
        }
        return rootView;
    }

    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void init(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        // getActivity() is already set here, because a fragment is attached before onCreate runs.
        clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasviews) {
        // Lookups that miss leave a field null. Click listeners are attached only to views that
        // were found, but bindData uses pwLayout, giftNumView and copyButton without checking, so
        // the layout must contain them.
        giftPwView = (AutofitTextView) hasviews.findViewById(R.id.giftPw);
        giftNumView = (AutofitTextView) hasviews.findViewById(R.id.giftNum);
        copyButton = (Button) hasviews.findViewById(R.id.copyNumBtn);
        pwLayout = hasviews.findViewById(R.id.linearPw);
        animView = hasviews.findViewById(R.id.autoAnimImg);
        View view = hasviews.findViewById(R.id.closeDialogBtn);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    closeDialog();
                }
            });
        }
        if (copyButton != null) {
            copyButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onExchangeClick();
                }
            });
        }
        View view1 = hasviews.findViewById(R.id.copyPwBtn);
        if (view1 != null) {
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onCopyPwClick();
                }
            });
        }
        // bindData runs last, once every view field has been assigned.
        bindData();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Each key is read only if it is present. A missing key leaves its field at its default:
        // null for the strings and exchangeInfo, false for isWelfare.
        if (bundle != null) {
            if (bundle.containsKey("welfare_type")) {
                welfareType = bundle.getString("welfare_type");
            }
            if (bundle.containsKey("is_welfare")) {
                isWelfare = bundle.getBoolean("is_welfare");
            }
            if (bundle.containsKey("WINNING_DATA")) {
                winningData = bundle.getString("WINNING_DATA");
            }
            if (bundle.containsKey("exchange_info")) {
                exchangeInfo = (ExchangeInfo) bundle.getSerializable("exchange_info");
            }
        }
    }
}
