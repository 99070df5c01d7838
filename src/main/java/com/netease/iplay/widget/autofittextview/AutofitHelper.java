package com.netease.iplay.widget.autofittextview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.R;

import java.util.ArrayList;

/**
 * Shrinks a TextView's text size so that its text fits the view's width and line limit.
 * <p>
 * You can specify a minTextSize by calling {@link #setMinTextSize(int, float)}.
 */
@SuppressWarnings("ConstantConditions")
public class AutofitHelper {

    private TextView textView;
    private TextPaint textPaint;
    private float minTextSize;
    private float maxTextSize;
    private float originalTextSize;
    private float precision;
    private int maxLines;
    private boolean sizeToFit;

    private boolean isResizing;
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * Defaults: the minimum is 8 scaled pixels (scaledDensity 3 gives 24 px). The maximum is the
     * view's current size, so fitting only ever shrinks text. Precision is 0.5 px.
     */
    private AutofitHelper(TextView view) {
        float sp = view.getContext().getResources().getDisplayMetrics().scaledDensity;
        textView = view;
        textPaint = new TextPaint();
        updateOriginalTextSize(view.getTextSize());
        maxLines = maxLinesOf(view);
        minTextSize = 8 * sp;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Create and attach an instance of AutoResizeHelper to the TextView. This method will add the
     * listeners necessary for the TextView's text to be resized automatically.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        // Reads the styleable attributes at indices 0, 1 and 2. Without attrs, the defaults apply
        // and sizeToFit is true.
        AutofitHelper helper = new AutofitHelper(view);

        boolean sizeToFit = true;
        if (attrs != null) {
            Context context = view.getContext();
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            sizeToFit = ta.getBoolean(2, true); // sizeToFit
            // The minimum text size is read in pixels, falling back to the default, and then
            // applied with COMPLEX_UNIT_PX.
            minTextSize = ta.getDimensionPixelSize(0, minTextSize); // minTextSize
            precision = ta.getFloat(1, precision); // precision
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // The field starts false, so passing true attaches the watchers and fits once. Passing
        // false on a fresh helper does nothing.
        helper.setSizeToFit(sizeToFit);
        return helper;
    }

    // 核心代码
    private static void autofit(
            TextView textView, TextPaint paint,
            float minTextSize, float maxTextSize,
            int maxLines, float precision) {
        // -1 (from maxLinesOf below API 16) and Integer.MAX_VALUE both mean there is no line
        // limit.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Width is 0 before the first layout. The layout listener refits once the width is known.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            // Measures the text as displayed, after its transformation, not the raw text.
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Copies typeface and style from the view's paint before measuring.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);
        // The search runs only if the text overflows at the maximum size. Otherwise the text is
        // set back to maxTextSize, so it grows again when it fits.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCountAt(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {

            maxTextSize =
                    binarySearchSize(text, paint, targetWidth, maxLines, 0.0f, maxTextSize, precision, displayMetrics);

        }

        // The minimum wins over fitting, so text clamped here can still overflow.
        if(maxTextSize < minTextSize){
            maxTextSize = minTextSize;
        }

        // Goes through the view's setTextSize. For AutofitTextView, isResizing keeps this from
        // replacing the original size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    // 二分法找到最合适的字号
    private static float binarySearchSize(CharSequence text, TextPaint paint, float targetWidth,
                                          int maxLines, float low, float high, float precision, DisplayMetrics metrics) {
        // Size is in pixels; applyDimension with COMPLEX_UNIT_PX returns mid unchanged. Each call
        // halves [low, high]. With high 48 and precision 0.5, about eight levels are needed before
        // the range drops below 0.5.
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));
        // For one line, no layout is built and lineCount stays 1, so only the measured width
        // decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }
        // 字体太大的判定
        if (lineCount > maxLines) {
            // Once the range is below precision, low is returned: the smaller bound of the last
            // interval.
            return (high - low) < precision ? low : binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
        } else if (lineCount < maxLines) {
            return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
        } else { // Maximum lines was reached, but check width to see if text is still too
            // large.
            float maxLineWidth = 0;
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                // The widest wrapped line decides whether the text is still too wide.
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            // 字体太大的判定
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, metrics);
            } else if (maxLineWidth < targetWidth) {
                return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, metrics);
            } else {
                // Exact width match: mid is used as the size.
                return mid;
            }
        }
    }

    // 获取某一字号文字占了多少行
    private static int getLineCountAt(CharSequence text, TextPaint paint, float textSize,
                                      float targetWidth, DisplayMetrics metrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
        // Uses the same layout parameters as binarySearchSize, so both agree on line counts.
        StaticLayout layout =
                new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    private static int maxLinesOf(TextView view) {
        int result = -1;
        TransformationMethod method;
        // Single-line views report 1. Below API 16 the result stays -1, which disables fitting.
        if (((method = view.getTransformationMethod()) != null)
                && (method instanceof SingleLineTransformationMethod)) {
            result = 1;
        } else if (Build.VERSION.SDK_INT >= 16) {
            result = view.getMaxLines();
        }
        return result;
    }

    /**
     * Adds a listener that will get called whenever the TextView's text size changes.
     *
     * @param listener the listener that receives callbacks when the TextView's text size changes.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        // The same listener can be added twice and is then notified twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    /**
     * Returns the amount of precision used to calculate the correct text size to fit within its
     * bounds.
     *
     * @return the amount of precision used to calculate the correct text size to fit within its
     * bounds.
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * Set the amount of precision used to calculate the correct text size to fit within its
     * bounds.
     *
     * @param precision the amount of precision.
     */
    public AutofitHelper setPrecision(float precision) {
        // This and the other changed-value setters refit immediately, even when sizeToFit is
        // false.
        if (this.precision != precision) {
            this.precision = precision;
            autofitText();
        }
        return this;
    }

    /**
     * Returns the lower text size limit, in pixels.
     *
     * @return the lower text size limit, in pixels.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        setMinTextSizeInternal(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMinTextSizeInternal(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            autofitText();
        }
    }

    /**
     * Returns the upper text size limit, in pixels.
     *
     * @return the upper text size limit, in pixels.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the upper text size limit and invalidate the view.
     *
     * @param size the desired max text size in SP.
     */
    public AutofitHelper setMaxTextSize(float size) {
        // Here a float size is read as SP.
        return setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Set the upper text size limit with the desired unit and invalidate the view.
     *
     * @param unit the desired dimension unit
     * @param size the desired max text size in specific unit.
     */
    public AutofitHelper setMaxTextSizeWithUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        setMaxTextSizeInternal(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMaxTextSizeInternal(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            autofitText();
        }
    }

    /**
     * Set the maximum lines that the TextView has.
     *
     * @param maxLines lines that the TextView has
     */
    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autofitText();
        }
        return this;
    }

    /**
     * Sets the autofit state for this {@code TextView}. If {@code true}, the text size will be
     * determined by the bounds of the {@code TextView} and the text within it. If {@code false}, the
     * autofitting behavior will stop and the text size will return to the original size.
     *
     * @param sizeToFit {@code true} if sizeToFit should be activated; {@code false} if it
     * should be deactivated.
     */
    public AutofitHelper setSizeToFit(boolean sizeToFit) {
        if (this.sizeToFit != sizeToFit) {
            this.sizeToFit = sizeToFit;
            if (sizeToFit) {
                // Refits on every text change and every layout change, such as a new width.
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                autofitText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Turning fitting off restores the last original size, in pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    /**
     * Updates the original text size of the TextView.
     *
     * @param unit The desired dimension unit.
     * @param size The desired text size of the TextView.
     */
    public void setOriginalTextSize(int unit, float size) {
        // Only originalTextSize changes here; maxTextSize keeps its value.
        if (!isResizing) {
            Context context = textView.getContext();
            Resources r = Resources.getSystem();
            if (context != null) {
                r = context.getResources();
            }

            updateOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        }
    }

    private void updateOriginalTextSize(float size) {
        if (originalTextSize != size) {
            originalTextSize = size;
        }
    }

    private void autofitText() {
        float oldTextSize = textView.getTextSize();
        // Set around autofit so that setTextSize calls made during fitting are not treated as a
        // new original size.
        isResizing = true;
        autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        isResizing = false;
        float newTextSize = textView.getTextSize();
        // Listeners hear only real size changes, as new and old sizes in pixels.
        if (newTextSize != oldTextSize) {
            notifyTextSizeChanged(newTextSize, oldTextSize);
        }
    }

    private void notifyTextSizeChanged(float newTextSize, float oldTextSize) {
        if (listeners != null) {
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onTextSizeChange(newTextSize, oldTextSize);
            }
        }
    }

    private TextWatcher textWatcher = new TextChangeWatcher();

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofitText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do
        }
    }

    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofitText();
        }
    }

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }
}
