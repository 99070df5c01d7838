/*
 * Shows the common loading layout in a dialog fragment with the transparent dialog style; it holds
 * no state or callbacks, so showing and dismissing it is up to the caller.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.R;

public class LodingDialogImpl extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.transparent_dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_common_loading,
				container, false);
		return view;
	}

}
