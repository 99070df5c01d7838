/*
 * Draws an upload progress overlay: a shaded rectangle whose bottom edge rises as progress grows,
 * with the percentage centred in black on top. setProgress stores a fraction and redraws, and at
 * 100 percent nothing is drawn.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.netease.iplay.R;

public class UploadImageProgress extends View{

    private Paint paint;
    private Rect textBounds;
    private float progress = 0.0f;
    private Rect progressRect;

    public UploadImageProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textBounds = new Rect();
        progressRect = new Rect();
        initPaint();
    }

    /**
     * Expects a fraction from 0 to 1, not a percentage.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public UploadImageProgress(Context context) {
        this(context, null);
    }

    public UploadImageProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.upload_text_size));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Truncates, so 0.999 becomes 99; the overlay disappears only when progress times 100
        // truncates to 100.
        int p = (int) (progress * 100);
        if(p == 100) {
            return;
        }
        progressRect.left = getLeft();
        progressRect.top = getTop();
        progressRect.right = getRight();
        // With top 0, bottom 200 and progress 0.25, the bottom is 200 - 50 = 150, so the shaded
        // part shrinks upward from the bottom.
        progressRect.bottom = (int) (getBottom() - progress * (getBottom() - getTop()));

        paint.setColor(0x88888888);
        canvas.drawRect(progressRect, paint);

        // 绘制百分比
        String s = "" + p + "%";
        paint.getTextBounds(s, 0, s.length(), textBounds);
        paint.setColor(Color.BLACK);
        int w = textBounds.right - textBounds.left;
        int h = textBounds.bottom - textBounds.top;
        // Centres the measured text box vertically; drawText takes the baseline, hence y + h.
        int y = (getHeight() - h) / 2;
        canvas.drawText(s, (getWidth() - w) / 2, y  + h, paint);
    }
}
