// Stands in for xUtils' BitmapDisplayConfig (com.lidroid.xutils.bitmap): how BitmapUtils shows an
// image.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

/**
 * Keeps only the animation and two drawables; xUtils' class also carries image size and decoding
 * settings.
 */
public class BitmapDisplayConfig {

    private Animation animation;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }
}
