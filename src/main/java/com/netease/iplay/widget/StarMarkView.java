/*
 * A tappable five-star picker: tapping the nth star sets the level to n, fills that many stars
 * from the left and reports the change. onClick maps the tapped view's id to a level, setStarLevel
 * swaps the images and stores the level, and then the single registered listener gets the old and
 * new levels. Only taps change the level, because setStarLevel is private.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.iplay.R;

public class StarMarkView extends LinearLayout implements View.OnClickListener {

	private ImageView star1View;
	private ImageView star2View;
	private ImageView star3View;
	private ImageView star4View;
	private ImageView star5View;
	/**
	 * -1 means no star has been tapped yet; getLevel returns it as is.
	 */
	private int level = -1;

	private OnLevelChangeListener levelListener;

	public StarMarkView(Context context) {
		super(context);
		initViews();

		star1View.setOnClickListener(this);
		star2View.setOnClickListener(this);
		star3View.setOnClickListener(this);
		star4View.setOnClickListener(this);
		star5View.setOnClickListener(this);
	}

	public StarMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

		star1View.setOnClickListener(this);
		star2View.setOnClickListener(this);
		star3View.setOnClickListener(this);
		star4View.setOnClickListener(this);
		star5View.setOnClickListener(this);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_star_mark, this);
		star1View = (ImageView) findViewById(R.id.star1);
		star2View = (ImageView) findViewById(R.id.star2);
		star3View = (ImageView) findViewById(R.id.star3);
		star4View = (ImageView) findViewById(R.id.star4);
		star5View = (ImageView) findViewById(R.id.star5);
	}

	/**
	 * Levels 0 to 5 fill that many stars with card_stare1 and leave the rest as card_stare2. Any
	 * other value leaves the images alone but is still stored.
	 */
	private void setStarLevel(int level) {
		switch (level) {
		case 0:
			star1View.setImageResource(R.drawable.card_stare2);
			star2View.setImageResource(R.drawable.card_stare2);
			star3View.setImageResource(R.drawable.card_stare2);
			star4View.setImageResource(R.drawable.card_stare2);
			star5View.setImageResource(R.drawable.card_stare2);

			break;
		case 1:
			star1View.setImageResource(R.drawable.card_stare1);
			star2View.setImageResource(R.drawable.card_stare2);
			star3View.setImageResource(R.drawable.card_stare2);
			star4View.setImageResource(R.drawable.card_stare2);
			star5View.setImageResource(R.drawable.card_stare2);

			break;
		case 2:
			star1View.setImageResource(R.drawable.card_stare1);
			star2View.setImageResource(R.drawable.card_stare1);
			star3View.setImageResource(R.drawable.card_stare2);
			star4View.setImageResource(R.drawable.card_stare2);
			star5View.setImageResource(R.drawable.card_stare2);

			break;
		case 3:
			star1View.setImageResource(R.drawable.card_stare1);
			star2View.setImageResource(R.drawable.card_stare1);
			star3View.setImageResource(R.drawable.card_stare1);
			star4View.setImageResource(R.drawable.card_stare2);
			star5View.setImageResource(R.drawable.card_stare2);

			break;
		case 4:
			star1View.setImageResource(R.drawable.card_stare1);
			star2View.setImageResource(R.drawable.card_stare1);
			star3View.setImageResource(R.drawable.card_stare1);
			star4View.setImageResource(R.drawable.card_stare1);
			star5View.setImageResource(R.drawable.card_stare2);

			break;
		case 5:
			star1View.setImageResource(R.drawable.card_stare1);
			star2View.setImageResource(R.drawable.card_stare1);
			star3View.setImageResource(R.drawable.card_stare1);
			star4View.setImageResource(R.drawable.card_stare1);
			star5View.setImageResource(R.drawable.card_stare1);

			break;
		}
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * For example, tapping star3 while the level is 2 fills three stars and calls onLevelChange(2,
	 * 3). Tapping the same star again still notifies, with equal values. A view id that matches no
	 * star stores -1 and changes no image.
	 */
	@Override
	public void onClick(View v) {
		int oldLevel = this.level;
		int level = -1;
		switch (v.getId()) {
		case R.id.star1:
			level = 1;
			break;
		case R.id.star2:
			level = 2;
			break;
		case R.id.star3:
			level = 3;
			break;
		case R.id.star4:
			level = 4;
			break;
		case R.id.star5:
			level = 5;
			break;
		}
		
		setStarLevel(level);
		
		if (levelListener != null) {
			levelListener.onLevelChange(oldLevel, level);
		}
	}
	
	/**
	 * Holds a single listener; a new call replaces the old one, and null stops notifications.
	 */
	public void setOnLevelChagne(OnLevelChangeListener levelListener) {
		this.levelListener = levelListener;
	}
	public interface OnLevelChangeListener {
		void onLevelChange(int from, int to);
	}
}
