package com.netease.iplay.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Text button that keeps a checked state (setChecked / isChecked), shown through state_checked; a
 * tap flips it before the click listener runs.
 */
public class CheckTextButton extends CheckedTextView {

    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
