/*
 * Shows text cut to a line limit and, when the text has more lines than that limit, paints a red
 * expand label at the bottom-right corner and enlarges the bottom padding to make room for it. A
 * pre-draw listener recomputes that padding before each frame. onTouchEvent records where a press
 * began, and the internal click listener tests that point against the hit rectangle that onDraw
 * last computed. A hit raises the limit to the full line count and reports it through
 * OnExpandListener; any other click goes to the listener given to setOnClickListener.
 */
package com.netease.iplay.news.post;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.iplay.R;

public class ExpandTextView extends TextView {
    public interface OnExpandListener {
        /**
         * Receives the new line limit, which equals the full line count at the moment the text was
         * expanded.
         */
        public void onExpand(int maxLines);
    }

    private OnExpandListener expandListener;
    private Paint paint;
    private String expandText;
    private int expandTextWidth;
    private int expandTextHeight;
    private Rect expandTextRect;
    private Rect clickRect;
    private int extraPaddingBottom;

    private OnClickListener clickListener;
    /**
     * Order matters: the constructor reads these by index 0 to 3 as left, top, right and bottom.
     */
    private int[] paddingAttrs = new int[]{
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom
    };
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Line limit used by every truncation test in this class, so getMaxLines returns whatever
     * setMaxLines last stored.
     */
    private int maxLines;

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The XML padding is kept as a base, so updatePadding rebuilds padding from it each time
        // instead of adding the extra bottom space to an already enlarged value.
        TypedArray array = context.obtainStyledAttributes(attrs,
                paddingAttrs);
        paddingLeft = array.getDimensionPixelOffset(0, 0);
        paddingTop = array.getDimensionPixelOffset(1, 0);
        paddingRight = array.getDimensionPixelOffset(2, 0);
        paddingBottom = array.getDimensionPixelOffset(3, 0);
        array.recycle();
        init();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public void updatePadding() {
        int lineCount = getLineCount();
        // Example: base bottom padding 8 and extra 20 give 28 while truncated, and back to 8 once
        // the limit covers every line.
        if (lineCount > maxLines) {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + extraPaddingBottom);
        } else {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void collapse() {
        // Five lines is the collapsed height; init calls this so a new view starts collapsed.
        setMaxLines(5);
    }

    private void init() {
        // 默认初始状态为折叠
        collapse();

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_color_red));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.expand_text_size));

        extraPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.expand_text_extra_padding_bottom);
        // padding增加区域的点击监听
        expandText = getResources().getString(R.string.textView_expand);
        Rect bound = new Rect();
        // The label is measured once here; onDraw places the label and its hit rectangle from this
        // width and height.
        paint.getTextBounds(expandText, 0, expandText.length(), bound);
        expandTextWidth = bound.right - bound.left;
        expandTextHeight = bound.bottom - bound.top;
        expandTextRect = new Rect();
        clickRect = new Rect();

        // Registered on the superclass because this class's setOnClickListener only stores the
        // caller's listener; this handler decides whether a click expands or is forwarded.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getLineCount() > maxLines) {
                    // touchX and touchY come from the last ACTION_DOWN seen by onTouchEvent, in
                    // view coordinates.
                    if (clickRect.contains(touchX, touchY)) {
                        // Raising the limit to the current line count shows all text, so the
                        // truncation tests stop passing and onDraw no longer paints the label.
                        setMaxLines(getLineCount());
                        updatePadding();
                        if (expandListener != null) {
                            expandListener.onExpand(maxLines);
                        }
                        return;
                    }
                }

                // 未折叠或者不在padding区域时才回调
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Line count is only known after layout, so padding is recomputed before each
                // draw; returning true lets the frame proceed.
                updatePadding();
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single registration when the listener added in init is still on
        // this observer.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stored rather than passed to the superclass, so the handler set in init stays in place
        // and forwards to this listener.
        clickListener = listener;
    }

    /**
     * Position of the latest press in view coordinates, written by onTouchEvent and read by the
     * click handler.
     */
    private int touchX;
    private int touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // A press is taken only when it lands in the hit rectangle or a caller listener exists;
        // returning false for the down event leaves the rest of the gesture to the parent, so no
        // click fires here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            if (clickRect.contains(touchX, touchY)) {
                result = super.onTouchEvent(event);
                return result;
            }
            if (clickListener != null) {
                result = super.onTouchEvent(event);
                return result;
            }
            return false;
        }

        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getLineCount() > maxLines) {
            // 更新“展开” 区域
            int width = getWidth();
            int height = getHeight();
            // Example: width 600, height 200, label 60 by 20 and right padding 10 give a label
            // rectangle of 530 to 600 by 165 to 200, baseline 185, and a hit rectangle of 525 to
            // 605 by 160 to 205.
            int bottomLinePaddingX = width - expandTextWidth;
            int bottomLinePaddingY = height - expandTextHeight;

            expandTextRect.left = bottomLinePaddingX - getPaddingRight();
            expandTextRect.top = bottomLinePaddingY - 15;
            expandTextRect.right = bottomLinePaddingX + expandTextWidth;
            expandTextRect.bottom = bottomLinePaddingY + expandTextHeight;

            // 点击区域四周各扩大5像素
            clickRect.left = expandTextRect.left - 5;
            clickRect.right = expandTextRect.right + 5;
            clickRect.top = expandTextRect.top - 5;
            clickRect.bottom = expandTextRect.bottom + 5;
            // The baseline sits one label height below the rectangle's top.
            canvas.drawText(expandText, expandTextRect.left, expandTextRect.top + expandTextHeight, paint);
        }
    }
}
