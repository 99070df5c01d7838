/*
 * Fills each card row with the game picture, the card name and, unless the list is for welfare,
 * the game name. It then shows either a status label or a progress bar. The card's list status
 * picks the label; any other status, or none, shows the bar filled to the card's percent.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.OtherCardOfThisGameEntity;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.progressbar.BoonProgressBar;

/**
 * The other cards of the same game on the card detail page, in the gift centre's card row. A
 * welfare card shows no game name.
 */
public class GiftListAdapter extends ArrayAdapter<OtherCardOfThisGameEntity> {

	private boolean isWelfare;

	public GiftListAdapter(Context context, boolean isWelfare) {
		super(context, 0);
		this.isWelfare = isWelfare;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherCardOfThisGameEntity card = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cardindex, null);
		}
		ImageView iconView = ImageUtils.findCachedView(convertView, R.id.imageViewPic);
		// The shared row layout's flag view is hidden on every row here.
		ImageUtils.findCachedView(convertView, R.id.flag).setVisibility(View.GONE);
		TextView titleView = ImageUtils.findCachedView(convertView, R.id.textViewTitle);
		TextView subtitleView = ImageUtils.findCachedView(convertView, R.id.textViewSubtitle);
		TextView percentView = ImageUtils.findCachedView(convertView, R.id.textViewPer);
		BoonProgressBar percentBar = ImageUtils.findCachedView(convertView, R.id.textViewBar);

		ImageLoader.getInstance().display(card.getGame_pic_url(), iconView, R.drawable.game_defult_pgcard);
		titleView.setText(card.getCard_name());
		// Sets an empty string rather than skipping the call, so a recycled row never keeps an
		// earlier card's game name.
		subtitleView.setText(isWelfare ? "" : card.getGame_name());

		// Same status codes as the card list: a label replaces the bar.
		String status = null;
		// Checked first because a switch on a null Integer would throw when it is unboxed.
		if (card.getList_status() != null) {
			switch (card.getList_status()) {
			case 610:
			case 611:
			case 612:
			case 613:
				status = getContext().getString(R.string.yaohao);
				break;
			case 602:
			case 614:
				status = getContext().getString(R.string.taohao);
				break;
			// Status 600 shows the fixed text 100% in place of the bar, whatever the card's
			// percent.
			case 600:
				status = "100%";
				break;
			}
		}
		if (status == null) {
			percentView.setVisibility(View.GONE);
			percentBar.setVisibility(View.VISIBLE);
			// A null percent draws an empty bar.
			percentBar.setProgress(card.getPercent() == null ? 0 : card.getPercent());
		} else {
			percentBar.setVisibility(View.GONE);
			percentView.setVisibility(View.VISIBLE);
			percentView.setText(status);
		}
		return convertView;
	}
}
