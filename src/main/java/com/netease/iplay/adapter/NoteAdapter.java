/*
 * RecyclerView adapter for forum note messages, built on DragSortAdapter, which calls
 * createItemViewHolder and bindData. The drag and remove callbacks have empty bodies, so drag
 * events change nothing here. Each bind shows the note's subject, a one-line plain-text version of
 * its HTML body, the author's avatar and name, and a time formatted from a timestamp in seconds.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteAdapter extends DragSortAdapter<NoteEntity, RecyclerView.ViewHolder> {

	private LayoutInflater inflater;
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onItemMoved(int fromPosition, int toPosition) {

	}

	@Override
	public void onItemRemoved(int position) {

	}

	@Override
	public void onDragStart() {

	}

	@Override
	public void onDragEnd() {

	}

	public NoteAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Holds a row's views, found once when the row is inflated, so later binds skip the lookups.
	 */
	static class NoteViewHolder extends RecyclerView.ViewHolder {
		private ScaleAllImageView avatarImage;
		private TextView nameText;
		private TextView contentText;
		private TextView timeText;
		private TextView subjectText;

		public NoteViewHolder(View itemView, int viewType) {
			super(itemView);
			avatarImage = (ScaleAllImageView) itemView.findViewById(R.id.imgMsg);
			nameText = (TextView) itemView.findViewById(R.id.Name);
			timeText = (TextView) itemView.findViewById(R.id.Time);
			subjectText = (TextView) itemView.findViewById(R.id.subject);
			contentText = (TextView) itemView.findViewById(R.id.Msg);
		}
	}

	@Override
	protected void bindData(RecyclerView.ViewHolder holder, int position) {
		bindNoteHolder((NoteViewHolder)holder, position);
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return createNoteHolder(parent, viewType);
	}
	
	protected NoteViewHolder createNoteHolder(ViewGroup parent, int position) {
		View view = inflater.inflate(R.layout.item_forummsg, parent, false);
		return new NoteViewHolder(view, position);
	}
	
	protected void bindNoteHolder(NoteViewHolder holder, int position) {
		NoteEntity noteEntity = getItem(position);
		// A missing note variable still shows the subject prefix, with nothing after it.
		if (noteEntity.getNotevar() == null) {
			holder.subjectText.setText("主题: ");
		} else
			holder.subjectText.setText("主题: "
				+ noteEntity.getNotevar().getSubject());

		// Flatten the HTML note into a single line without whitespace
		String msg = Html.fromHtml(getItem(position).getNote())
				.toString();
		// Strips that literal word, then carriage returns, line feeds, full-width spaces and ASCII
		// spaces. For example, a body of "a\r\n b" becomes "ab".
		msg = msg.replace("查看", "");
		msg = msg.replaceAll("\r", "");
		msg = msg.replaceAll("\n", "");
		msg = msg.replaceAll("\r\n", "");
		msg = msg.replaceAll("\n\r", "");
		msg = msg.replaceAll("　","");
		msg = msg.replaceAll(" ","");
		holder.contentText.setText(""+msg);

		String url = "http://avatars.example/avatar.php?uid="
				+ getItem(position).getAuthorid() + "&size=middle";
		ImageLoader.getInstance().display(url, holder.avatarImage, R.drawable.noavatar_big);
		if (TextUtils.isEmpty(getItem(position).getAuthor())) {
			holder.nameText.setText("未知用户");
		} else {
			holder.nameText.setText(""
					+ getItem(position).getAuthor());
		}
		// The dateline is a decimal string of seconds since the epoch, multiplied by 1000 to get
		// milliseconds; for example "1" becomes 1000 ms. It is formatted in the device's default
		// time zone, and a non-numeric value makes parseLong throw.
		String flag = getItem(position).getDateline();
		Date datePast = new Date((Long.parseLong(flag)) * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		holder.timeText.setText(StringUtils.clean(simpleDateFormat
				.format(datePast)));
	}
}
