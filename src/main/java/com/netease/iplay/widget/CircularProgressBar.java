/*
 * Custom view that draws a progress ring in onDraw; each setter stores its value and calls
 * invalidate so the ring is redrawn. The ring fits the smaller side of the view and is centered,
 * with its stroke inset by half its width so it stays inside the bounds.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the background color all round, the primary color over the part done, clockwise from
 * the top.
 */
public class CircularProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private int primaryColor = Color.RED;
	private int backgroundColor = Color.LTGRAY;
	/** Ring width in dp. */
	private float circleWidth = 5f;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
		invalidate();
	}

	/**
	 * Colors the ring's track rather than the whole view.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public void setCircleWidth(float circleWidth) {
		this.circleWidth = circleWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Converts the dp width to pixels; for example, 5dp at density 2 gives a 10px stroke.
		float width = circleWidth * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		// A stroke is centered on the oval's edge, so insetting by half its width keeps it inside
		// the square; for example, size 100 and width 10 give an oval from 5 to 95.
		oval.set(width / 2, width / 2, size - width / 2, size - width / 2);
		// Centers the square in a non-square view; a 200x100 view shifts it 50px to the right.
		oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		paint.setStrokeWidth(width);
		paint.setColor(backgroundColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(primaryColor);
		// The sweep starts at the top (-90 degrees) and is progress out of max in degrees; 360f
		// makes the math float, so progress 1 of 3 gives 120 degrees, and 25 of 100 gives 90.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
