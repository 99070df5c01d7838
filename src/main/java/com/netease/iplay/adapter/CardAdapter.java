/*
 * Renders CardEntity rows in one of two layouts chosen by the constructor's type: 0 gives a
 * compact row with a hot/new badge and an image, and any other value gives a row with a cover
 * image and a credit price line. Both layouts then share the title, the subtitle, read-state
 * colouring and a status area that shows either a progress bar or a text label from statusText.
 * The set of read card ids is loaded lazily from AppPrefs on the first getView after each
 * notifyDataSetChanged, so every data refresh also rereads which cards are marked read.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.entity.GameInfoEntity;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.progressbar.BoonProgressBar;

import java.util.List;

public class CardAdapter extends ArrayAdapter<CardEntity> {
	/**
	 * 0 selects item_cardindex and any other value selects activation_list_item; both layouts must
	 * contain the ids that getView looks up after the branch.
	 */
	private int viewType;
	/**
	 * When true, the card's own cover is preferred over the game's cover, and the title shows only
	 * the card name.
	 */
	private boolean showCover;
	/**
	 * Cache of read card ids; null means not loaded yet, so the next getView fills it from
	 * AppPrefs.
	 */
	private List<String> checkedIds;

	public CardAdapter(Context _context, int type, boolean showCover) {
		super(_context, 0);
		this.viewType = type;
		this.showCover = showCover;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache makes the next getView reload the read ids, so cards marked read
		// since the last refresh change colour.
		checkedIds = null;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardEntity cardEntity = getItem(position);
		GameInfoEntity game = cardEntity.getGame();
		if (viewType == 0) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_cardindex, null);
			}
			ImageView iconView = ImageUtils.findCachedView(convertView, R.id.imageViewPic);
			ImageView flagView = ImageUtils.findCachedView(convertView, R.id.flag);
			// An ifhot of "1" and one of "2" pick different badge images, and any other value,
			// null included, hides the badge; a recycled view needs that else branch or it could
			// keep the previous row's badge.
			if ("1".equals(cardEntity.getIfhot())) {
				flagView.setVisibility(View.VISIBLE);
				flagView.setBackgroundResource(R.drawable.img_pgcard_hot);
			} else if ("2".equals(cardEntity.getIfhot())) {
				flagView.setVisibility(View.VISIBLE);
				flagView.setBackgroundResource(R.drawable.new_pgcard);
			} else {
				flagView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(cardEntity.getImg())) {
				ImageLoader.getInstance().display(cardEntity.getImg(), iconView, R.drawable.game_defult_pgcard);
			}
		} else {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.activation_list_item, null);
			}
			ScaleAllImageView iconView = ImageUtils.findCachedView(convertView, R.id.imageViewPic);
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The cover falls back in order: the card's own cover (only with showCover), then the
			// game's cover, then a null URL passed together with the placeholder drawable.
			if (showCover && !TextUtils.isEmpty(cardEntity.getCard_cover_pic_url())) {
				ImageLoader.getInstance().display(cardEntity.getCard_cover_pic_url(), iconView,
						R.drawable.game_defult_pgcard);
			} else if (game != null && !TextUtils.isEmpty(game.getCover_pic_url())) {
				ImageLoader.getInstance().display(game.getCover_pic_url(), iconView, R.drawable.game_defult_pgcard);
			} else {
				ImageLoader.getInstance().display(null, iconView, R.drawable.game_defult_pgcard);
			}

			TextView creditView = ImageUtils.findCachedView(convertView, R.id.credit);
			// Pricing compares the first-claim credit with the later-claim credit. For example, 0
			// and 0 gives the free label; 0 and 5 gives the first-free label, "5" and the
			// per-claim suffix; 5 and 5 gives just "5" and the suffix; anything else, such as 3
			// and 5 or 5 and 0, spells out both amounts.
			if (cardEntity.getCredit() == 0 && cardEntity.getLinghao_not_first_credit() == 0) {// 免费
				creditView.setText(getContext().getString(R.string.free));
			} else if (cardEntity.getCredit() == 0 && cardEntity.getLinghao_not_first_credit() > 0) {// 首次免费
				creditView
						.setText(getContext().getString(R.string.first_free) + " "
								+ cardEntity.getLinghao_not_first_credit()
								+ getContext().getString(R.string.credit_per));
			} else if (cardEntity.getCredit() > 0 && cardEntity.getLinghao_not_first_credit() > 0
					&& cardEntity.getCredit() == cardEntity.getLinghao_not_first_credit()) {
				creditView.setText(cardEntity.getLinghao_not_first_credit() + getContext().getString(R.string.credit_per));
			} else {
				creditView.setText(getContext().getString(R.string.first) + " " + cardEntity.getCredit()
						+ getContext().getString(R.string.credit) + " " + cardEntity.getLinghao_not_first_credit()
						+ getContext().getString(R.string.credit_per));
			}
		}

		TextView topTextView = ImageUtils.findCachedView(convertView, R.id.textViewTitle);
		TextView bottomTextView = ImageUtils.findCachedView(convertView, R.id.textViewSubtitle);
		TextView percentView = ImageUtils.findCachedView(convertView, R.id.textViewPer);
		BoonProgressBar lottery_Per = ImageUtils.findCachedView(convertView, R.id.textViewBar);
		if (checkedIds == null) {
			checkedIds = AppPrefs.getReadCardIds(getContext());
		}
		// When both assignments run, the second one wins: with showCover or no game, only the card
		// name is shown; otherwise the title is the game name, two spaces, then the card name.
		if (game != null) {
			topTextView.setText(game.getName() + "  " + cardEntity.getCard_name());
		}
		if (showCover || game == null) {
			topTextView.setText(cardEntity.getCard_name());
		}
		bottomTextView.setText(cardEntity.getSimple_description());
		// Read ids are kept as strings, so the numeric id is turned into text before the lookup.
		// Both colours are set on every bind because a recycled view may still carry the previous
		// row's colours.
		if (checkedIds != null && checkedIds.contains(cardEntity.getId() + "")) {
			topTextView.setTextColor(getContext().getResources().getColor(R.color.readed));
			bottomTextView.setTextColor(getContext().getResources().getColor(R.color.readed));
		} else {
			topTextView.setTextColor(getContext().getResources().getColor(R.color.main_color_black));
			bottomTextView.setTextColor(getContext().getResources().getColor(R.color.unreadsub));
		}
		String statusStr = statusText(cardEntity.getList_status());

		// A status code with no label shows the progress bar filled to the card's percent; a
		// labelled code hides the bar and shows the text instead.
		if (TextUtils.isEmpty(statusStr)) {
			percentView.setVisibility(View.GONE);
			lottery_Per.setVisibility(View.VISIBLE);
			lottery_Per.setProgress(cardEntity.getPercent());
		} else {
			lottery_Per.setVisibility(View.GONE);
			percentView.setVisibility(View.VISIBLE);
			percentView.setText(statusStr);

			// The background is picked by comparing the label with the yaohao and taohao string
			// resources, so the literals in statusText must match them. The "100%" label gets the
			// layout's own background back.
			if (getContext().getString(R.string.yaohao).equals(statusStr)) {
				percentView.setBackgroundResource(R.drawable.box2_pgcard);
			} else if (getContext().getString(R.string.taohao).equals(statusStr)) {
				percentView.setBackgroundResource(R.drawable.box3_pgcard);
			} else {
				percentView.setBackgroundResource(R.drawable.border_red);
			}
		}

		return convertView;
	}

	// Label for a list status code; null means the progress bar is shown instead
	public String statusText(int num) {
		// Codes 610 through 613 return one label, 602 and 614 return the other, and 600 returns
		// "100%"; any other code, such as 601, falls through and returns null.
		String statusStr = null;
		switch (num) {
		case 602:
			statusStr = "淘号";
			break;
		case 610:
			statusStr = "摇号";
			break;
		case 611:
			statusStr = "摇号";
			break;
		case 612:
			statusStr = "摇号";
			break;
		case 613:
			statusStr = "摇号";
			break;
		case 614:
			statusStr = "淘号";
			break;
		case 600:
			statusStr = "100%";
			break;
		}
		return statusStr;
	}

}
