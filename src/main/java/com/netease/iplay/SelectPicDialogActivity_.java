/*
 * Wires the picture dialog's layout to SelectPicDialogActivity. onCreate registers this object as
 * the view listener through a temporarily swapped notifier, then sets the layout, and the
 * setContentView override triggers onViewChanged. That attaches the take-photo button to
 * requestCameraPermission and the local-picture button to requestGalleryPermission, skipping any
 * the layout lacks. onActivityResult routes request code 1 to onCameraResult and 2 to
 * onGalleryResult, the same codes the parent passes to startActivityForResult, and ignores other
 * codes.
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

public final class SelectPicDialogActivity_
    extends SelectPicDialogActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        setupEvents(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set; notification still reaches
        // this activity through its own notifier field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_select_pic_dialog);
    }

    private void setupEvents(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the first back press calls onBackPressed; super handles the key in
        // every case.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.takePicBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectPicDialogActivity_.this.requestCameraPermission();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.selectlocalPicBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectPicDialogActivity_.this.requestGalleryPermission();
                    }

                }
                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then the code is routed; codes other than 1 and 2 fall through
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onCameraResult(resultCode, data);
                break;
            case 2:
                onGalleryResult(resultCode, data);
                break;
            default:
                break;
        }
    }

}
