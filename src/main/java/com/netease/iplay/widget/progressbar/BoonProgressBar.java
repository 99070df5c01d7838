/*
 * Draws a horizontal progress bar as a rounded outline with a filled section whose color goes from
 * red through yellow to green as progress rises. setProgress stores the value, picks the matching
 * color and posts a redraw. onDraw then reads progress and color to paint the outline and the
 * fill, and for middle values it also paints a squared-off end with a slanted tip.
 */
package com.netease.iplay.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.iplay.R;

public class BoonProgressBar extends View {

					
	/**
	 * Holds a color resource id. initPaint turns the color field from this id into a resolved
	 * color value before it reaches the paint.
	 */
	private static int defaultColor = R.color.main_color_red;
	
	/**
	 * Progress below redThreshold is drawn red, progress below this value is drawn yellow, and
	 * anything else is green.
	 */
	private static int yellowThreshold = 35;
	
	private static int redThreshold = 5;
	
	private static int defaultMax = 100;
	
	/**
	 * These fields are volatile because setProgress posts its redraw and so can be called from any
	 * thread, while onDraw reads them on the UI thread.
	 */
	private volatile int progress = 0;
	
	/**
	 * The shown code never changes max, so progress is always scaled against 100.
	 */
	private int max = defaultMax;
	
	private volatile int color = defaultColor;
	
	private Paint paint;
	
	public BoonProgressBar(Context context) {
		this(context, null);
	}

	public BoonProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BoonProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		color = getResources().getColor(color);
		paint.setColor(color);
		paint.setAntiAlias(true);
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		color = getColor();
		// post queues invalidate on the UI thread, which is required when the caller is on another
		// thread.
		BoonProgressBar.this.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	/**
	 * For example, progress 4 gives red, 20 gives yellow, and 35 gives green.
	 */
	public int getColor() {
		if(progress < redThreshold)			
			return getResources().getColor(R.color.boon_progress_color_red);
		else if(progress < yellowThreshold)
			return getResources().getColor(R.color.boon_progress_color_yellow);
		else
			return getResources().getColor(R.color.boon_progress_color_green);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int width = getWidth() - left - right;
		int height = getHeight();
		// For example, a drawable width of 200 and progress 40 give progressLength 80 and
		// parallelLineLength 40.
		int progressLength = (int) (width * ((float)progress/max));
		int parallelLineLength = progressLength/2;
		paint.setColor(color);
		RectF rect = new RectF(left, 0, left + width, height);
		paint.setStyle(Paint.Style.STROKE);
		//绘制外围矩形
		canvas.drawRoundRect(rect, 10, 10, paint);		
		//绘制进度矩形
		rect.right = left + progressLength;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, 10, 10, paint);		
		// For progress strictly between 5 and 95, the rounded right end of the fill is overdrawn
		// with a square-cornered rect starting at the fill's midpoint. A triangle 0.8 times the
		// height wide is then added past the end, so with height 20 the tip reaches 16 px further
		// along the top edge.
		if(progress > 5 && progress < 95) {
			//绘制进度平行矩形
			rect.left = left + parallelLineLength;
			canvas.drawRect(rect, paint);		
			//绘制进度末端三角形
			Path path = new Path();
			path.moveTo(left + progressLength, 0);
			path.lineTo((float)(progressLength + height * 0.8 + left), 0);
			path.lineTo(left + progressLength, height);
			path.close();
			canvas.drawPath(path, paint);
		}
	}

}
