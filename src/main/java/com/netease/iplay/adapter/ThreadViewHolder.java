/*
 * Holds a row's title and subtitle views so they can be reused between binds.
 */
package com.netease.iplay.adapter;

import android.widget.TextView;

class ThreadViewHolder {
	TextView titleView;
	TextView subtitleView;
}
