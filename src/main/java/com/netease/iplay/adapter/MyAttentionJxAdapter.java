package com.netease.iplay.adapter;

import android.content.Context;

/**
 * The followed games list with follow buttons: the rows of GameAttentionAdapter2.
 */
public class MyAttentionJxAdapter extends GameAttentionAdapter2 {

	public MyAttentionJxAdapter(Context context) {
		super(context);
	}
}
