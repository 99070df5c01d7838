/*
 * Shows an alert with one button and an optional second one, configured through a builder that
 * writes into static fields shared by every instance. A builder is created, its setters fill
 * AlertParams, and show() attaches a new fragment to the activity; the fragment reads AlertParams
 * when it builds its view and again on each click. Because the state is static, a dialog shows
 * whatever was set last before its view was built. The fragment remembers the primary listener it
 * started with, so on teardown it clears the shared reference only if no newer dialog has replaced
 * it.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.dialog.AlertDialogImpl.AlertBuilder.AlertParams;

public class AlertDialogImpl extends DialogFragment implements View.OnClickListener {

	public static class AlertBuilder {
		private FragmentActivity activity;

		public AlertBuilder(FragmentActivity activity) {
			this.activity = activity;
			// Resetting here keeps a previous dialog's title, message and primary listener from
			// carrying over into this one.
			AlertParams.primaryListener = null;
			AlertParams.title = AlertParams.message = "";
		}

		/**
		 * The setters write static state shared by all builders. Each new builder clears the
		 * title, message and primary listener; the rest stays for the next dialog until it is
		 * overwritten.
		 */
		public AlertBuilder setTitle(CharSequence text) {
			AlertParams.title = text;
			return this;
		}
		public AlertBuilder setMessage(CharSequence text) {
			AlertParams.message = text;
			return this;
		}

		public AlertBuilder setPositiveButton(CharSequence text,
				PrimaryClickListener listener) {
			AlertParams.primaryText = text;
			AlertParams.primaryListener = listener;
			return this;
		}

		public AlertDialogImpl show() {
			AlertDialogImpl dialog = null;
			// Returns null instead of showing when there is no activity or it is finishing, so
			// callers must check the result.
			if (activity == null || activity.isFinishing()) {
			} else {
				dialog = new AlertDialogImpl();
				dialog.show(activity.getSupportFragmentManager(),"alert_dialog");
			}
			return dialog;
		}

		public static class AlertParams {
			static CharSequence title = "";
			static CharSequence message = "";
			static int iconRes = -1;
			static String tag = "";
			static CharSequence primaryText = "";
			static PrimaryClickListener primaryListener;
			static SecondaryClickListener secondaryListener;
			static CharSequence secondaryText = "";
			static boolean showSecondaryButton = false;
		}
	}
	public interface PrimaryClickListener {
		public void onClick2(AlertDialogImpl dialog);
	}

	public interface SecondaryClickListener {
		public void onClick(AlertDialogImpl dialog);
	}

	/**
	 * Copy of the shared primary listener taken at creation, used only to decide whether onDestroy
	 * may clear the shared one.
	 */
	private PrimaryClickListener shownPrimaryListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog);
		shownPrimaryListener = AlertParams.primaryListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared listener only when the activity is finishing and the shared value is
		// still this dialog's own, so a later dialog's listener survives while the static field
		// stops holding this one.
		if (getActivity() != null && getActivity().isFinishing()
				&& AlertParams.primaryListener == shownPrimaryListener)
			AlertParams.primaryListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_common_alert,
				container, false);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) view
				.findViewById(R.id.dialog_content);
		// The message goes into the view with id dialog_title and the title into dialog_content;
		// an empty value hides its view instead.
		if (!TextUtils.isEmpty(AlertParams.message)) {
			dialog_title.setText(AlertParams.message);
		} else {
			dialog_title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(AlertParams.title)) {
			dialog_content.setText(AlertParams.title);
		} else {
			dialog_content.setVisibility(View.GONE);
		}
		Button all = (Button) view.findViewById(R.id.dialogbtn_all);
		Button right = (Button) view.findViewById(R.id.dialogbtn_Right);
		// The second button is only made visible and wired when showSecondaryButton is true;
		// otherwise it keeps the layout's default state.
		if (AlertParams.showSecondaryButton) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
			right.setText(AlertParams.secondaryText);
		}
		all.setText(AlertParams.primaryText);
		all.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogbtn_all:
			// Without a listener the primary button just dismisses; with one, dismissing is left
			// to the listener.
			if (AlertParams.primaryListener != null)
				AlertParams.primaryListener.onClick2(this);
			else {
				dismiss();
			}
			break;
		case R.id.dialogbtn_Right:
			if (AlertParams.secondaryListener != null)
				AlertParams.secondaryListener.onClick(this);
			else {
				dismiss();
			}
		default:
			break;
		}
	}
}
