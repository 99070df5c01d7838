/*
 * A read-only five-star display for a score on a 0 to 10 scale. setStarLevel halves the score and
 * truncates it to whole filled stars (grade_game2); the rest stay grade_game3.
 */
package com.netease.iplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.iplay.R;

public class StarView extends LinearLayout {

	private ImageView star1View;
	private ImageView star2View;
	private ImageView star3View;
	private ImageView star4View;
	private ImageView star5View;
	/**
	 * Last value passed to setStarLevel; starts at 0.
	 */
	private Float level = 0.0f;

	public StarView(Context context) {
		super(context);
		initViews();

	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_star, this);
		star1View = (ImageView) findViewById(R.id.star1);
		star2View = (ImageView) findViewById(R.id.star2);
		star3View = (ImageView) findViewById(R.id.star3);
		star4View = (ImageView) findViewById(R.id.star4);
		star5View = (ImageView) findViewById(R.id.star5);
	}

	/**
	 * The level must be non-null, because it is unboxed. For example, 7.5 becomes 3.75, which
	 * truncates to 3 filled stars, and 1.9 gives none. Scores of 12 or more, or -2 or less, match
	 * no case and leave the images as they were, though the value is still stored.
	 */
	public void setStarLevel(Float level) {
		switch ((int) (level / 2f)) {
		case 0:
			star1View.setImageResource(R.drawable.grade_game3);
			star2View.setImageResource(R.drawable.grade_game3);
			star3View.setImageResource(R.drawable.grade_game3);
			star4View.setImageResource(R.drawable.grade_game3);
			star5View.setImageResource(R.drawable.grade_game3);
			
			break;
		case 1:
			star1View.setImageResource(R.drawable.grade_game2);
			star2View.setImageResource(R.drawable.grade_game3);
			star3View.setImageResource(R.drawable.grade_game3);
			star4View.setImageResource(R.drawable.grade_game3);
			star5View.setImageResource(R.drawable.grade_game3);

			break;
		case 2:
			star1View.setImageResource(R.drawable.grade_game2);
			star2View.setImageResource(R.drawable.grade_game2);
			star3View.setImageResource(R.drawable.grade_game3);
			star4View.setImageResource(R.drawable.grade_game3);
			star5View.setImageResource(R.drawable.grade_game3);

			break;
		case 3:
			star1View.setImageResource(R.drawable.grade_game2);
			star2View.setImageResource(R.drawable.grade_game2);
			star3View.setImageResource(R.drawable.grade_game2);
			star4View.setImageResource(R.drawable.grade_game3);
			star5View.setImageResource(R.drawable.grade_game3);

			break;
		case 4:
			star1View.setImageResource(R.drawable.grade_game2);
			star2View.setImageResource(R.drawable.grade_game2);
			star3View.setImageResource(R.drawable.grade_game2);
			star4View.setImageResource(R.drawable.grade_game2);
			star5View.setImageResource(R.drawable.grade_game3);

			break;
		case 5:
			star1View.setImageResource(R.drawable.grade_game2);
			star2View.setImageResource(R.drawable.grade_game2);
			star3View.setImageResource(R.drawable.grade_game2);
			star4View.setImageResource(R.drawable.grade_game2);
			star5View.setImageResource(R.drawable.grade_game2);

			break;
		}
		this.level = level;
	}

}
