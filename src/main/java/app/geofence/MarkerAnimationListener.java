/*
 * Animation update listener whose callback does nothing on each frame.
 */
package app.geofence;

import android.animation.ValueAnimator;

class MarkerAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
