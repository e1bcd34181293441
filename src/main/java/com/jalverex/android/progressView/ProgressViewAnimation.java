/*
 * Android Animation that moves a ProgressView's progress linearly in interpolated time, from its
 * value when the animation is created to a target, writing each step through the view's immediate
 * setProgress.
 */
package com.jalverex.android.progressView;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressViewAnimation extends Animation {
    private final float oldProgress;
    private final float newProgress;
    private ProgressView circle;

    public ProgressViewAnimation(ProgressView circle, float newProgress) {
        // The start value is captured at construction, not when the animation starts running.
        oldProgress = circle.getProgress();
        this.newProgress = newProgress;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For example, start 0.2, target 0.6 and interpolatedTime 0.5 give 0.4.
        float progressNow = oldProgress + (newProgress - oldProgress) * interpolatedTime;
        circle.setProgress(progressNow);
        circle.invalidate();
    }

    public float getOldProgress() {
        return oldProgress;
    }

    public float getNewProgress() {
        return newProgress;
    }
}
