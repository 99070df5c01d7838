/*
 * Binds one card entity per list row: cover image, title, subtitle, a credit line built from two
 * credit fields, and either a percent progress bar or a status label from getStatusText. The title
 * colour depends on whether the card id is in the read-id list from AppPrefs. That list is cached
 * in readIds on the first bind and dropped by notifyDataSetChanged, so the next bind reloads it.
 */
package com.netease.iplay.boon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.ImageUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.progressbar.BoonProgressBar;

import java.util.List;

public class BoonCardAdapter extends ArrayAdapter<CardEntity> {
	
	/**
	 * Filled lazily by getView and reset to null on every notifyDataSetChanged, so one prefs read
	 * serves all rows of a refresh pass.
	 */
	private List<String> readIds;

	public BoonCardAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache first lets rows drawn after this refresh see ids marked read since
		// the last load.
		readIds = null;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardEntity cardEntity = getItem(position);
		
		if(convertView == null) {
			convertView = View.inflate(getContext(), R.layout.activation_boon_item, null);
		}
		
		ScaleAllImageView imageView = (ScaleAllImageView) ImageUtils.findCachedView(convertView, R.id.imageViewPic);
		// 图片拉伸填满
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().display(cardEntity.getCard_cover_pic_url(), imageView, R.drawable.game_defult_pgcard);

		TextView textViewTitle = (TextView) ImageUtils.findCachedView(convertView, R.id.textViewTitle);
		TextView textViewsubTitle = (TextView) ImageUtils.findCachedView(convertView, R.id.textViewsubTitle);
		TextView textViewPer = (TextView) ImageUtils.findCachedView(convertView, R.id.textViewPer);
		BoonProgressBar textViewBar = (BoonProgressBar) ImageUtils.findCachedView(convertView, R.id.textViewBar);
		
		TextView xinfeng = (TextView) ImageUtils.findCachedView(convertView, R.id.credit);
		
		// The branches compare getCredit with the later-claim credit. For example, 0 and 5 gives
		// the first_free text, " 5" and credit_per; 3 and 3 gives "3" plus credit_per; 3 and 0
		// falls through to the last branch.
		if (cardEntity.getCredit() == 0 && cardEntity.getLinghao_not_first_credit() == 0) {
			// 首未都是0，代表全免费
			xinfeng.setText(getContext().getString(R.string.free));
		} else if (cardEntity.getCredit() == 0 && cardEntity.getLinghao_not_first_credit() > 0) {
			// 首是0，末是具体值
			xinfeng.setText(getContext().getString(R.string.first_free) + " "
					+ cardEntity.getLinghao_not_first_credit()
					+ getContext().getString(R.string.credit_per));
		} else if (cardEntity.getCredit() > 0
				&& cardEntity.getLinghao_not_first_credit() > 0
				&& cardEntity.getCredit() == cardEntity
						.getLinghao_not_first_credit()) {
			// 首末都是正值，且相等的话，只显示末
			xinfeng.setText(cardEntity.getLinghao_not_first_credit()
					+ getContext().getString(R.string.credit_per));
		} else {
			// 其余情况，显示首未
			xinfeng.setText(getContext().getString(R.string.first) + " "
					+ cardEntity.getCredit()
					+ getContext().getString(R.string.credit) + " "
					+ cardEntity.getLinghao_not_first_credit()
					+ getContext().getString(R.string.credit_per));
		}
		
		if (readIds == null) {
			readIds = AppPrefs.getReadCardIds(getContext());
		}

		textViewTitle.setText(cardEntity.getCard_name());
		textViewsubTitle.setText(cardEntity.getSimple_description());
		// Read ids are held as strings, so the numeric id is turned into text before the lookup; a
		// null list leaves every title in main_color_black.
		if(readIds!=null&&readIds.contains(cardEntity.getId()+"")){
			textViewTitle.setTextColor(getContext().getResources().getColor(R.color.readed));
		}else{
			textViewTitle.setTextColor(getContext().getResources().getColor(R.color.main_color_black));

		}

		// Null or empty means no code in getStatusText matched, so the row shows the percent bar
		// instead of a label.
		String status = getStatusText(cardEntity.getList_status());
		if (TextUtils.isEmpty(status)) {
			textViewPer.setVisibility(View.GONE);
			textViewBar.setVisibility(View.VISIBLE);
			textViewBar.setProgress(cardEntity.getPercent());
		} else {
			textViewBar.setVisibility(View.GONE);
			textViewPer.setVisibility(View.VISIBLE);
			textViewPer.setText(status);
			
			// Matched by localized text. The "100%" label gets the layout's own background back.
			if(getContext().getString(R.string.yaohao).equals(status)) {
				textViewPer.setBackgroundResource(R.drawable.box2_pgcard);
			} else if(getContext().getString(R.string.taohao).equals(status)){
				textViewPer.setBackgroundResource(R.drawable.box3_pgcard);
			} else {
				textViewPer.setBackgroundResource(R.drawable.border_red);
			}
		}

		return convertView;
	}
	
	/**
	 * Codes 610 to 613 give the yaohao string, 600 the literal "100%", 602 and 614 the taohao
	 * string; any other code returns null, which getView treats as "show progress".
	 */
	public String getStatusText(int key) {

		String status = null;

		switch (key) {
		case 610:
		case 611:
		case 612:
		case 613:
			status = getContext().getString(R.string.yaohao);
			break;

		case 600:
			status = "100%";
			break;

		case 602:
		case 614:
			status = getContext().getString(R.string.taohao);
			break;

		default:
			break;
		}

		return status;
	}

}
