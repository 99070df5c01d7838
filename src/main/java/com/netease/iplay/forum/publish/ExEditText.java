/*
 * An EditText whose touch input goes only through a GestureDetector. A single tap performs a click
 * and then notifies an optional tap-up listener. Every constructor ends in the three-argument one,
 * so the detector exists before any touch event arrives.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

public class ExEditText extends EditText {

    private GestureDetector gestureDetector;
    private TapUpListener tapUpListener;

    public void setOnTapUpListener(TapUpListener listener) {
        this.tapUpListener = listener;
    }

    public ExEditText(Context context) {
        this(context, null);
    }

    public ExEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                if (tapUpListener != null) {
                    tapUpListener.onTapUp();
                }
                // Consumes the tap once the click and the listener have run.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event keeps the rest of the gesture flowing to this
                // view; without it, onSingleTapUp would never be reached.
                return true;
            }
        });
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();
        // Always reports the click as handled, whatever super returned.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so EditText's own touch handling does not run for
        // these events; only the detector's callbacks act on touches.
        return gestureDetector.onTouchEvent(event);
    }

    public interface TapUpListener {
        public void onTapUp();
    }
}
