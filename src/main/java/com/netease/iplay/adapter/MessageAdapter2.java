/*
 * Shows MessageEntity items from the inherited ArrayAdapter list as rows with an icon, text and
 * time, reusing views through a ViewHolder kept in each row's tag.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.util.image.ImageLoader;

public class MessageAdapter2 extends ArrayAdapter<MessageEntity> {

	Context context;

	public MessageAdapter2(Context context) {
		// The resource id 0 is never used, because getView is overridden and inflates its own
		// layout.
		super(context, 0);
		this.context = context;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.item_messege, null);
			holder.icon = (ImageView) contentView.findViewById(R.id.imgMsg);
			holder.text = (TextView) contentView.findViewById(R.id.textViewMsg);
			holder.time = (TextView) contentView.findViewById(R.id.textViewTime);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		MessageEntity message = getItem(position);
		// Icon, text and time are all set on every bind, so a recycled row keeps nothing from its
		// earlier item.
		ImageLoader.getInstance().display(message.getIcon_url(), holder.icon,
				R.drawable.game_defult_pgcard);
		holder.text.setText(message.getText());
		holder.time.setText(message.getDatetime());
		return contentView;
	}

	class ViewHolder {
		public ImageView icon;
		public TextView text;
		public TextView time;

	}
}
