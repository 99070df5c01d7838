package com.netease.iplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * MediaController with a close button at its top left. The player it controls is kept in
 * {@link #player}.
 */
public class MyMediaController extends MediaController {
	public MediaPlayerControl player;
	private ImageButton finishButton;

	public MyMediaController(Context context) {
		super(context);
		finishButton = new ImageButton(context);
		finishButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		finishButton.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		this.player = player;
	}

	@Override
	public void setAnchorView(View view) {
		// The controller's own views replace all children here, so the button is added after.
		super.setAnchorView(view);
		addView(finishButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public void setFinishBtnOnClickListener(OnClickListener listener) {
		finishButton.setOnClickListener(listener);
	}
}
