package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll step to a listener as a distance and a direction.
 */
public class ListenerScrollView extends ScrollView {

    public interface ScrollViewListener {
        /**
         * @param distance length of the step in pixels
         * @param angle    direction of the step in radians, 0 to 2π, with y pointing up: moving
         *                 further down the content gives an angle above π
         */
        void onScrollChanged(double distance, double angle);
    }

    private ScrollViewListener scrollViewListener = null;

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            double dx = l - oldl;
            double dy = oldt - t;
            double angle = Math.atan2(dy, dx);
            if (angle < 0) {
                angle += 2 * Math.PI;
            }
            scrollViewListener.onScrollChanged(Math.hypot(dx, dy), angle);
        }
    }
}
