package com.netease.iplay.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view half a turn about the vertical axis through (centerX, centerY). The second half
 * turns back from edge-on, so the view is not shown mirrored; a listener may swap the image at
 * the halfway point.
 */
public class FlipAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final boolean clockwise;
    private Camera camera;
    private FlipAnimationListener flipAnimationListener;

    public FlipAnimation(float centerX, float centerY, boolean clockwise) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.clockwise = clockwise;
        setDuration(500);
    }

    public void setFlipAnimationListener(FlipAnimationListener flipAnimationListener) {
        this.flipAnimationListener = flipAnimationListener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime > 0.5f) {
            degrees -= 180;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(clockwise ? degrees : -degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        if (flipAnimationListener != null) {
            flipAnimationListener.onFlipProgress(interpolatedTime);
        }
    }

    public interface FlipAnimationListener {
        void onFlipProgress(float interpolatedTime);
    }
}
