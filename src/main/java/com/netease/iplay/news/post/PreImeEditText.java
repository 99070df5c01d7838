/*
 * Lets a screen react to the back key while this field has focus, by catching it in onKeyPreIme
 * before the input method handles it.
 */
package com.netease.iplay.news.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 为了获取到回退键的事件。
 *
 */
public class PreImeEditText extends EditText {
    public interface OnBackPressedListener {
        public void onBackPressed();
    }

    private OnBackPressedListener backPressedListener;

    public PreImeEditText(Context context) {
        super(context);
    }

    public PreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreImeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Each back-key event reaches the listener, key down and key up alike, and returning true
        // consumes it so the input method does not act on it; without a listener the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressedListener != null) {
            backPressedListener.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }


}
