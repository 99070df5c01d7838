/*
 * Shows forum notes as rows with the author's avatar, name, formatted time, flattened message text
 * and an optional subject line. setNotes must be called before the adapter is attached, since
 * getCount reads the list without a null check.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoteAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<NoteEntity> notes;
	private boolean flag = false;

	@Override
	public Object getItem(int position) {
		return getNote2(position);
	}

	public NoteAdapter2(Context context) {
		this.context = context;
	}

	public void setNotes(ArrayList<NoteEntity> notes) {
		this.notes = notes;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	public NoteEntity getNote2(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_forummsg, null);
		}

		ScaleAllImageView imgv = (ScaleAllImageView) ImageUtils
				.findCachedView(convertView, R.id.imgMsg);
		// The avatar URL is built from the note's author id, with a medium size parameter.
		String imgUrl = "http://bbs.example/avatar.php?uid="
				+ getNote2(position).getAuthorid() + "&size=middle";
		ImageLoader.getInstance().display(imgUrl, imgv, R.drawable.noavatar_big);

		TextView Name = (TextView) ImageUtils.findCachedView(convertView, R.id.Name);
		TextView Time = (TextView) ImageUtils.findCachedView(convertView, R.id.Time);
		TextView Msg = (TextView) ImageUtils.findCachedView(convertView, R.id.Msg);
		TextView subject = (TextView) ImageUtils.findCachedView(convertView, R.id.subject);
		// Falls back to a fixed placeholder name when the author is null or empty.
		if (TextUtils.isEmpty(getNote2(position).getAuthor())) {
			Name.setText("未知用户");
		} else {
			Name.setText("" + getNote2(position).getAuthor());
		}
		// dateline holds seconds, so "100" becomes 100000 ms. A null or non-numeric value makes
		// parseLong throw NumberFormatException.
		long c = Long.parseLong(getNote2(position).getDateline());
		Date date = new Date(c * 1000L);
		SimpleDateFormat zhou = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Time.setText(StringUtils.formatTime(zhou.format(date)));
		// Converts the HTML note to plain text, then drops the literal word "查看", carriage
		// returns, line feeds, full-width spaces and ASCII spaces, so the message shows as one
		// unbroken line.
		Msg.setText(""
				+ Html.fromHtml(getNote2(position).getNote()).toString()
						.replace("查看", "").replaceAll("\r", "").replaceAll("\n", "")
						.replaceAll("\r\n", "").replaceAll("\n\r", "").replaceAll("　", "")
						.replaceAll(" ", ""));
		// The subject row is hidden when the note has no notevar and made visible otherwise,
		// because a recycled row may arrive hidden.
		if (getNote2(position).getNotevar() == null) {
			subject.setVisibility(View.GONE);
		} else {
			subject.setText("主题：" + getNote2(position).getNotevar().getSubject());
			subject.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
