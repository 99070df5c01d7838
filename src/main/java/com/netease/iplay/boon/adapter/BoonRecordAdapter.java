/*
 * Renders exchange-record rows, reusing a RecordViewHolder stored as each row's tag. Tapping a row
 * opens GiftStateActivity_ with the record's exchange code. The confirm text is set by status 2, 3
 * or 4, and only status 3 gets a click action: it opens the confirm-receipt dialog and, once
 * receipt is confirmed, asks the hosting MyBoonExchangeRecordActivity to reload its records. The
 * adapter's context therefore has to be that activity for the confirm path.
 */
package com.netease.iplay.boon.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.boon.GiftStateActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity;
import com.netease.iplay.boon.entity.BoonRecordsEntity;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;

public class BoonRecordAdapter extends ArrayAdapter<BoonRecordsEntity> {

	/**
	 * One field shared by all calls and overwritten on each getView, so it only means the holder
	 * of the row currently being bound.
	 */
	private RecordViewHolder holder = null;
	Handler handler = new Handler();
	private ClipboardManager clipboard;

	public BoonRecordAdapter(Context context) {
		super(context, 0);
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new RecordViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_boon_package_list, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
			holder.cover = (ScaleAllImageView) convertView.findViewById(R.id.circularImag);
			holder.nameView1 = (TextView) convertView.findViewById(R.id.boonName1);
			holder.nameView2 = (TextView) convertView.findViewById(R.id.boonName2);
			holder.messageView1 = (TextView) convertView.findViewById(R.id.msg1);
			holder.messageView2 = (TextView) convertView.findViewById(R.id.msg2);
			holder.confirmView = (TextView) convertView.findViewById(R.id.confirm);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		// getItem(position) runs when the row is tapped, so the exchange code comes from the
		// adapter contents at that moment.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getContext(), GiftStateActivity_.class);
				intent.putExtra("exchange_code", getItem(position).getExchange_code());
				intent.putExtra("is_not_show_iknow", true);
				getContext().startActivity(intent);
				notifyDataSetChanged();
			}
		});
		holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

		final BoonRecordsEntity item = getItem(position);
		if (item != null) {
			ImageLoader.getInstance().display(item.getPicture(), holder.cover, R.drawable.game_defult_pgcard);
			holder.nameView1.setText(item.getWelfare());
			// Reset before the status branches so a recycled view that last showed a status-3 row
			// loses its confirm action; setOnClickListener in the status-3 branch makes the view
			// clickable again.
			holder.confirmView.setOnClickListener(null);
			holder.confirmView.setClickable(false);
			// Only statuses 2, 3 and 4 update the message and confirm texts.
			if (item.getStatus() == 2) {
				holder.confirmView.setText(getContext().getResources().getString(R.string.zwfh));
				holder.messageView1.setText(getContext().getResources().getString(R.string.wfh));
				holder.confirmView.setTextColor(getContext().getResources().getColor(R.color.text8c));
				// INVISIBLE rather than GONE keeps the second message line's space in the layout.
				holder.messageView2.setVisibility(View.INVISIBLE);
			} else if (item.getStatus() == 3) {
				// 等待用户确认收货
				holder.messageView1.setText(item.getExpress_company());
				holder.messageView2.setVisibility(View.VISIBLE);
				holder.messageView2.setText("(" + item.getExpress_order() + ")");
				// 等待用户确认收货
				holder.confirmView.setText(getContext().getResources().getString(R.string.qrsh));
				holder.confirmView.setTextColor(getContext().getResources().getColor(R.color.main_color_black));
				holder.confirmView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Casts the context to FragmentActivity for the dialog and to
						// MyBoonExchangeRecordActivity for the reload, so any other context throws
						// ClassCastException here.
						DialogHelper.confirmReceipt((FragmentActivity) getContext(), item.getExchange_code(), new DialogHelper.ReceiveCallback() {

							@Override
							public void onReceived() {
								((MyBoonExchangeRecordActivity) getContext()).loadRecords();
							}
						});
					}
				});
			} else if (item.getStatus() == 4) {
				// 该按钮无点击事件
				holder.messageView1.setText(item.getExpress_company());
				holder.messageView2.setVisibility(View.VISIBLE);
				holder.confirmView.setTextColor(getContext().getResources().getColor(R.color.text8c));
				holder.messageView2.setText("(" + item.getExpress_order() + ")");
				holder.confirmView.setText(getContext().getResources().getString(R.string.ysh));
			}
		}
		return convertView;
	}

	class RecordViewHolder {

		private ScaleAllImageView cover;
		private TextView nameView1;
		private TextView nameView2;
		private TextView messageView1;
		private TextView messageView2;
		private TextView confirmView;
		private LinearLayout itemLayout;
	}
}
