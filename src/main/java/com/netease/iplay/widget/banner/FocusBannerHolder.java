/*
 * Supplies one page view per FocusBean for the banner: createView builds a stretched ImageView and
 * keeps it, and UpdateView loads the item's image into that same view, showing a placeholder
 * drawable until it loads.
 */
package com.netease.iplay.widget.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.netease.iplay.R;
import com.netease.iplay.forum.community.bean.FocusBean;
import com.netease.iplay.util.image.ImageLoader;

public class FocusBannerHolder implements Holder<FocusBean> {
	
	private ImageView imageView;
	
	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
	}

	@Override
	public void UpdateView(Context context, int position, FocusBean data) {
		ImageLoader.getInstance().display(data.getImg(), imageView, R.drawable.jx_load_image);
	}
	

}
