/*
 * Shows a two-button confirm dialog, optionally with an image, configured through a builder whose
 * setters write static fields in ConfirmParams. The constructor resets those fields, the setters
 * fill them, and show() adds a fresh fragment to the activity; the fragment reads ConfirmParams
 * when it builds its view and again each time a button is clicked. It stores the listeners it
 * started with, so onDestroy drops the static references only while they still belong to it.
 * Button placement depends on the platform version, with the positive action on the right on API
 * 10 and below.
 */
package com.netease.iplay.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.dialog.ConfirmDialogImpl.ConfirmBuilder.ConfirmParams;

public class ConfirmDialogImpl extends DialogFragment {

    public static class ConfirmBuilder {
        /**
         * These statics are shared by every builder and dialog. Each new builder resets them, so
         * a dialog shows only what its own builder set.
         */
        public static class ConfirmParams {
            static CharSequence title = "";
            static CharSequence message = "";
            static int iconRes = -1;
            static String tag = "";
            static CharSequence positiveText = "";
            static ConfirmClickListener positiveListener;
            static ConfirmClickListener negativeListener;
            static CharSequence negativeText = "";
            static boolean showIcon = false;
        }

        /**
         * Every field is reset, including both listeners and the icon flag, so unset text shows
         * empty and a button with no listener just dismisses.
         */
        public ConfirmBuilder(FragmentActivity activity) {
            this.activity = activity;
            ConfirmParams.title = ConfirmParams.message = ConfirmParams.positiveText = ConfirmParams.negativeText = "";
            ConfirmParams.positiveListener = ConfirmParams.negativeListener = null;
            ConfirmParams.showIcon = false;

        }

        /**
         * Returns the dialog last shown by this builder, or creates an unattached one if there is
         * none yet; it does not show it.
         */
        public ConfirmDialogImpl getDialog() {
            if (dialog == null) {
                dialog = new ConfirmDialogImpl();
            }
            return dialog;
        }


        public ConfirmBuilder setTitle(CharSequence text) {
            ConfirmParams.title = text;
            return this;
        }

        public ConfirmBuilder setMessage(CharSequence text) {
            ConfirmParams.message = text;
            return this;
        }

        public ConfirmBuilder setShowIcon(boolean bool) {
            ConfirmParams.showIcon = bool;
            return this;
        }


        /**
         * Set a listener to be invoked when the positive button of the dialog is
         * pressed.
         */
        public ConfirmBuilder setPositiveButton(CharSequence text,
                                                ConfirmClickListener listener) {
            ConfirmParams.positiveText = text;
            ConfirmParams.positiveListener = listener;
            return this;
        }

        public ConfirmBuilder setNegativeButton(CharSequence text,
                                                ConfirmClickListener listener) {
            ConfirmParams.negativeText = text;
            ConfirmParams.negativeListener = listener;
            return this;
        }

        /**
         * Each call creates and shows a new fragment tagged "confirm_dialog" and stores it, so
         * getDialog afterwards returns that one; a missing or finishing activity yields null and
         * nothing is shown.
         */
        public ConfirmDialogImpl show() {
            if (activity == null || activity.isFinishing()) {
                return null;
            } else {
                dialog = new ConfirmDialogImpl();
                dialog.show(activity.getSupportFragmentManager(), "confirm_dialog");
            }
            return dialog;

        }

        private ConfirmDialogImpl dialog;
        private FragmentActivity activity;


    }

    public interface ConfirmClickListener {
        void onClick(ConfirmDialogImpl dialog);
    }

    /**
     * Listeners seen at onCreate, compared in onDestroy so that a newer dialog's listeners stay in
     * the shared fields.
     */
    private ConfirmClickListener shownPositiveListener;
    private ConfirmClickListener shownNegativeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog);
        shownPositiveListener = ConfirmParams.positiveListener;
        shownNegativeListener = ConfirmParams.negativeListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks each listener separately and only on a finishing activity: if another dialog has
        // since set a new negative listener but left the positive one, only the positive is
        // cleared.
        if (getActivity() != null && getActivity().isFinishing()) {
            if (ConfirmParams.positiveListener == shownPositiveListener)
                ConfirmParams.positiveListener = null;
            if (ConfirmParams.negativeListener == shownNegativeListener)
                ConfirmParams.negativeListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_common_confirm, container, false);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);

        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        // Lets long content scroll inside its TextView rather than growing the dialog.
        dialog_content.setMovementMethod(new ScrollingMovementMethod());
        ImageView ivFace = (ImageView) view.findViewById(R.id.ivFace);
        ivFace.setScaleType(ImageView.ScaleType.FIT_XY);
        if (ConfirmParams.showIcon)
            ivFace.setVisibility(View.VISIBLE);
        else
            ivFace.setVisibility(View.GONE);
        // The message fills the dialog_title view and the title fills dialog_content; empty values
        // hide the view.
        if (!TextUtils.isEmpty(ConfirmParams.message)) {
            dialog_title.setText(ConfirmParams.message);
        } else {
            dialog_title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(ConfirmParams.title)) {
            dialog_content.setText(ConfirmParams.title);
        } else {
            dialog_content.setVisibility(View.GONE);
        }
        final Button right = (Button) view.findViewById(R.id.dialogbtn_right);
        final Button left = (Button) view.findViewById(R.id.dialogbtn_left);
        // Both click handlers read the static listener at click time, not when the view is built,
        // and fall back to dismiss when it is null.
        View.OnClickListener positiveOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ConfirmParams.positiveListener != null)
                    ConfirmParams.positiveListener.onClick(ConfirmDialogImpl.this);
                else {
                    ConfirmDialogImpl.this.dismiss();
                }
            }
        };
        View.OnClickListener negativeOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConfirmParams.negativeListener != null)
                    ConfirmParams.negativeListener.onClick(ConfirmDialogImpl.this);
                else {
                    ConfirmDialogImpl.this.dismiss();
                }
            }
        };
        if (Build.VERSION.SDK_INT <= 10) {// API 10 and below: positive on the right, with swapped backgrounds
            right.setText(ConfirmParams.positiveText);
            right.setBackgroundResource(R.drawable.selector_confirm_dialog_btn_left);
            right.setOnClickListener(positiveOnClickListener);
            left.setText(ConfirmParams.negativeText);
            left.setBackgroundResource(R.drawable.selector_confirm_dialog_btn_right);
            left.setOnClickListener(negativeOnClickListener);
        } else {
            // On newer versions the buttons keep the layout's backgrounds and the positive action
            // sits on the left.
            right.setText(ConfirmParams.negativeText);
            right.setOnClickListener(negativeOnClickListener);
            left.setText(ConfirmParams.positiveText);
            left.setOnClickListener(positiveOnClickListener);
        }
        return view;
    }
}
