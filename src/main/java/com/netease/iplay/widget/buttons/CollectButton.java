package com.netease.iplay.widget.buttons;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.netease.iplay.R;

/**
 * Collect / uncollect toggle. A tap asks the listener, off the UI thread, to change the state;
 * only a request that succeeds flips the button. The listener then gets the resulting state.
 */
public class CollectButton extends TextView {
	private boolean collected;
	private boolean requesting;
	private OnCollectListener onCollectListener;

	public CollectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCollectState(false, false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final OnCollectListener listener = onCollectListener;
				if (listener == null || requesting) {
					return;
				}
				requesting = true;
				new AsyncTask<Boolean, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Boolean... params) {
						return listener.onCollectRequest(params[0]);
					}

					@Override
					protected void onPostExecute(Boolean success) {
						requesting = false;
						if (success) {
							setCollectState(!collected, true);
						}
						listener.onCollectResult(collected);
					}
				}.execute(!collected);
			}
		});
	}

	/**
	 * @param animate pops the button, as after a tap
	 */
	public void setCollectState(boolean collected, boolean animate) {
		this.collected = collected;
		setSelected(collected);
		setText(collected ? R.string.collect_button_collected : R.string.collect_button_collect);
		if (animate) {
			ScaleAnimation pop = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, getWidth() / 2f, getHeight() / 2f);
			pop.setDuration(200);
			startAnimation(pop);
		}
	}

	public void setOnCollectListener(OnCollectListener onCollectListener) {
		this.onCollectListener = onCollectListener;
	}

	public interface OnCollectListener {
		/**
		 * Runs off the UI thread.
		 *
		 * @param collect true to collect, false to uncollect
		 * @return whether the change was made
		 */
		boolean onCollectRequest(boolean collect);

		/**
		 * @param collected the button's state after the request
		 */
		void onCollectResult(boolean collected);
	}
}
