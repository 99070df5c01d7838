/*
 * Lists favorited image sets, each row showing a title, a picture count and a cover, plus a delete
 * button that slides in when delete mode is on. toggleDeleteMode flips one flag and rebinds every
 * row, which shifts the row content left by the delete button's width and reveals the button, or
 * undoes that shift. A delete removes the favorite through FavoriteStore and reports the row
 * position to itemCountListener, inherited from CallbackBaseAdapter. The list held here changes
 * only through setImageSets, which has to be called before the adapter is counted, since getCount
 * reads its size with no null check.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.FavImgSetEntity;
import com.netease.iplay.news.AnimationUtils2;
import com.netease.iplay.store.FavoriteStore;
import com.netease.iplay.util.ViewHolderUtil;
import com.netease.iplay.util.image.ImageLoader;

import java.util.ArrayList;

public class ImageSetAdapter extends CallbackBaseAdapter {

	private ArrayList<FavImgSetEntity> imageSets;
	/**
	 * Shared by all rows, so a single toggle switches every row between normal and delete layout.
	 */
	private boolean deleteVisible = false;
	private Context context;

	public ImageSetAdapter(Context c) {
		context = c;
	}

	public void setImageSets(ArrayList<FavImgSetEntity> imageSets) {
		this.imageSets = imageSets;
	}

	public void toggleDeleteMode() {
		deleteVisible = !deleteVisible;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageSets.size();
	}

	/**
	 * The argument is used directly as an index into imageSets, the same index as the row
	 * position; getPicNum and getCoverPic work the same way.
	 */
	public String getTitle(int imageSetId) {
		return imageSets.get(imageSetId).title;
	}

	public int getPicNum(int imageSetId) {
		return imageSets.get(imageSetId).picNum;
	}

	public String getCoverPic(int imageSetId) {
		return imageSets.get(imageSetId).coverPic;
	}

	@Override
	public Object getItem(int position) {
		return getImageSet(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_imageset, null);
		}

		RelativeLayout itemLayout = (RelativeLayout) ViewHolderUtil.findCachedView(
				convertView, R.id.item_layout);
		TextView titleText = (TextView) ViewHolderUtil.findCachedView(convertView, R.id.title);
		TextView numText = (TextView) ViewHolderUtil.findCachedView(convertView, R.id.num);
		ImageView imageView = (ImageView) ViewHolderUtil.findCachedView(convertView, R.id.img);

		// A null or empty title falls back to "图集".
		if (!TextUtils.isEmpty(getTitle(position))) {
			titleText.setText("" + getTitle(position));
		} else
			titleText.setText("图集");
		numText.setText("" + getPicNum(position));

		if (!TextUtils.isEmpty(getCoverPic(position))) {
			ImageLoader.getInstance().display(getCoverPic(position), imageView, R.drawable.deffult_news_small);
		}

		final TextView deleteButton = (TextView) ViewHolderUtil.findCachedView(convertView,
				R.id.del);
		deleteButton.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));

		// The offset uses the layout params width, not the measured width, so the delete button
		// needs a fixed width in the layout. Example: a width of 60 moves the row content to -60
		// and the button from 60 to 0.
		final int width = deleteButton.getLayoutParams().width;
		if (deleteVisible) {
			AnimationUtils2.setTranslationX(itemLayout, -width);
			AnimationUtils2.setTranslationX(deleteButton, 0);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			AnimationUtils2.setTranslationX(itemLayout, 0);
			AnimationUtils2.setTranslationX(deleteButton, width);
			deleteButton.setVisibility(View.INVISIBLE);
		}

		// Replaced on every bind so the listener captures this row's current position for both the
		// removal and the callback.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteStore.removeImgSetFavorite(context,
						getImageSet(position).picSetId);
				if (itemCountListener != null) {
					itemCountListener.onItemCountChanged(position);
				}
			}
		});
		return convertView;
	}

	public FavImgSetEntity getImageSet(int position) {
		return imageSets.get(position);
	}

}
