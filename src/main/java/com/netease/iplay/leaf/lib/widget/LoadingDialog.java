package com.netease.iplay.leaf.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.netease.iplay.R;

/**
 * Small dialog with a spinner and a message, shown while something is done.
 */
public class LoadingDialog extends Dialog {
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.transparent_dialog);
		setContentView(R.layout.widget_loading_dialog);
		messageView = (TextView) findViewById(R.id.loading_dialog_message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Whether a touch outside the dialog closes it.
	 */
	@Override
	public void setCancelable(boolean flag) {
		setCanceledOnTouchOutside(flag);
	}

	/**
	 * Whether the back key closes the dialog.
	 */
	public void setCanCancel(boolean canCancel) {
		super.setCancelable(canCancel);
	}
}
