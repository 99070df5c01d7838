package com.netease.iplay.widget.autofittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose size is managed by AutofitHelper. It also consumes all touches to detect double
 * taps.
 */
public class AutofitTextView extends TextView implements AutofitHelper.OnTextSizeChangeListener{

    private static final String TAG = AutofitTextView.class.getSimpleName();
    private AutofitHelper autofitHelper;

    public AutofitTextView(Context context) {
        super(context);
        // autofitHelper stays null until this line, after super() has returned. The overridden
        // setters therefore check for null.
        initHelper(context, null, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(context, attrs, defStyleAttr);
    }

    private void initHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        autofitHelper = AutofitHelper.create(this, attrs, defStyleAttr)
                .addListener(this);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Forwards the new size as the original size. The helper ignores this while it is
        // resizing, so its own fitted size is never stored as the original.
        super.setTextSize(unit, size);
        if (autofitHelper != null) {
            autofitHelper.setOriginalTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        if (autofitHelper != null) {
            // The helper refits whenever the line limit changes.
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(maxLines);
        }
    }
    

    /**
     * Turns autofitting on for this {@code TextView}; same as {@code setSizeToFit(true)}.
     */
    public void setSizeToFit() {
        setSizeToFit(true);
    }

    /**
     * Sets the autofit state for this {@code TextView}. If {@code true}, the text size will be
     * determined by the bounds of the {@code TextView} and the text within it. If {@code false}, the
     * autofitting behavior will stop and the text size will remain frozen.
     *
     * @param sizeToFit {@code true} if sizeToFit should be activated; {@code false} otherwise.
     */
    public void setSizeToFit(boolean sizeToFit) {
        autofitHelper.setSizeToFit(sizeToFit);
    }

    /**
     * Returns the upper text size limit, in pixels.
     *
     * @return the upper text size limit, in pixels.
     */
    public float getMaxTextSize() {
        return autofitHelper.getMaxTextSize();
    }

    /**
     * Set the upper text size limit and invalidate the view.
     *
     * @param maxTextSize the desired max text size in scaled pixels.
     */
    public void setMaxTextSize(float maxTextSize) {
        autofitHelper.setMaxTextSize(maxTextSize);
    }

    /**
     * Set the upper text size limit and invalidate the view.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setMaxTextSize(int unit, float size) {
        autofitHelper.setMaxTextSizeWithUnit(unit, size);
    }

    /**
     * Returns the lower text size limit, in pixels.
     *
     * @return the lower text size limit, in pixels.
     */
    public float getMinTextSize() {
        return autofitHelper.getMinTextSize();
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param minTextSize the desired min text size in scaled pixels.
     */
    public void setMinTextSize(int minTextSize) {
        // Here an int size is read as SP.
        autofitHelper.setMinTextSize(
                TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setMinTextSize(int unit, float size) {
        autofitHelper.setMinTextSize(unit, size);
    }

    /**
     * Returns the amount of precision used to calculate the correct text size to fit within its
     * bounds.
     *
     * @return the amount of precision used to calculate the correct text size to fit within its
     *         bounds.
     */
    public float getPrecision() {
        return autofitHelper.getPrecision();
    }

    /**
     * Set the amount of precision used to calculate the correct text size to fit within its
     * bounds.
     *
     * @param precision the amount of precision.
     */
    public void setPrecision(float precision) {
        autofitHelper.setPrecision(precision);
    }

    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
        //nothing to do
    }

    /**
     * The double-tap state compares ACTION_DOWN times only. A DOWN at 1000 ms and another at 1400
     * ms (400 < 500) count as a double tap.
     */
    private long lastClickTime;
    private boolean clickPending;
    private boolean isDoubleClick;
    private OnDoubleClickListener doubleClickListener;
    @Override                                                                  
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG,"down事件");

                // A single tap leaves clickPending true. A later DOWN after 500 ms or more starts
                // a new tap rather than completing a double tap.
                if (clickPending && (System.currentTimeMillis()-lastClickTime)<500) {
                    //500毫秒之内的第二次点击，是双击事件
                    isDoubleClick = true;
                } else {
                    clickPending = true;
                    isDoubleClick = false;
                    Log.i(TAG,"单击事件");
                }

                //记录上次点击
                lastClickTime = System.currentTimeMillis();

                break;

            case MotionEvent.ACTION_UP:
                // The listener fires on the second UP. Clearing clickPending makes a third quick
                // tap start a fresh sequence.
                if (isDoubleClick) {
                    Log.i(TAG,"双击事件");
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick();
                    }
                    clickPending = false;
                }
                break;
        }
        // Returning true consumes every event, so the TextView's own click and long-click handling
        // never run.
        return true;
    }

    public void setDoubleClickListener(OnDoubleClickListener doubleClickListener){
        this.doubleClickListener = doubleClickListener;
    }
    public interface OnDoubleClickListener{
        void onDoubleClick();
    }
}
