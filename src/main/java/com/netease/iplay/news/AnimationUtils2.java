package com.netease.iplay.news;

import android.view.View;

/**
 * Moves views without changing their layout.
 */
public class AnimationUtils2 {

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    /**
     * Moves the view up by offset pixels from its place.
     */
    public static void setOffset(View view, float offset) {
        view.setTranslationY(-offset);
    }

    public static float getOffset(View view) {
        return -view.getTranslationY();
    }
}
