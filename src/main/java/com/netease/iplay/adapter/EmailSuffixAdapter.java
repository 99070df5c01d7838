/*
 * Offers email domain completions for a typed address: each row shows the typed text followed by
 * the remainder of a known domain suffix. setInputText only stores the text, and getCount
 * recomputes the matches on every call, so the count and the rows always reflect the latest input.
 * getView reads the matched list by position, and getMatchedSuffixes returns that same list field.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.iplay.R;

import java.util.ArrayList;
import java.util.List;

public class EmailSuffixAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Fixed candidate list; its order sets the order of the rows.
	 */
	private List<String> suffixes = new ArrayList<String>();
	private List<String> matchedSuffixes = new ArrayList<String>();

	private String inputText;

	public EmailSuffixAdapter(Context c) {
		context = c;
		suffixes.add("@163.com");
		suffixes.add("@126.com");
		suffixes.add("@yeah.net");
		suffixes.add("@vip.163.com");
		suffixes.add("@vip.126.com");
		suffixes.add("@popo.163.com");
		suffixes.add("@188.com");
		suffixes.add("@vip.188.com");
	}

	@Override
	public int getCount() {
		// Null or empty input gives no rows and leaves the previous matches in place.
		if (TextUtils.isEmpty(inputText)) {
			return 0;
		} else {
			updateMatches(inputText);
			return matchedSuffixes.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThreadViewHolder holder;
		if (convertView == null) {
			holder = new ThreadViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mail_address, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textViewHead);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.textViewPostfix);
			convertView.setTag(holder);
		} else {
			holder = (ThreadViewHolder) convertView.getTag();
		}
		// The title shows the whole typed text and the subtitle the completion, so "abc@1" is
		// followed by "63.com".
		holder.titleView.setText(inputText);
		holder.subtitleView.setText(matchedSuffixes.get(position));
		return convertView;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public List<String> getMatchedSuffixes() {
		return matchedSuffixes;
	}

	/**
	 * Fills the matched list with the remaining parts of the known suffixes that
	 * start with the typed suffix, or with all suffixes when no "@" was typed.
	 */
	private Boolean updateMatches(String str) {
		// Returns true when an "@" was found; getCount ignores the result.
		Boolean ret = false;
		int index = str.indexOf("@");
		if (index != -1) {
			String inputSuffix = str
					.substring(index, str.length());

			// Cleared before refilling, because getCount calls this repeatedly and matches would
			// otherwise pile up.
			if (matchedSuffixes.size() > 0)
				matchedSuffixes.clear();

			for (int i = 0; i < suffixes.size(); i++) {
				String suffix = suffixes.get(i);
				// The length check keeps substring in range when the typed suffix is longer than a
				// candidate. Example: "user@vip" gives "@vip", which matches the three "@vip."
				// suffixes and adds ".163.com", ".126.com" and ".188.com".
				if (suffix.length() >= inputSuffix.length()) {
					if (inputSuffix.contentEquals(suffix.substring(0,
							inputSuffix.length()))) {
						matchedSuffixes.add(suffix.substring(inputSuffix
								.length(), suffix.length()));
					}
				}
			}
			ret = true;
		} else {
			// Without an "@" the field is replaced by a copy of all suffixes, so the fixed list is
			// never altered by later clears.
			matchedSuffixes = (ArrayList<String>) ((ArrayList<String>) suffixes)
					.clone();
		}
		return ret;
	}
}
