/*
 * Gives fragment transitions the animation named by the nextAnim resource. If a listener was set
 * with setAnimationListener, that listener is attached as it is. Otherwise a built-in listener
 * makes the activity window ignore touches from the start of the animation to its end. A nextAnim
 * of 0 means there is no resource, and Fragment's default is returned.
 */
package uk.co.obsania.solacelivetracking.util;

import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public class AnimatedFragment extends Fragment {

    private Animation.AnimationListener animationListener = null;

    public AnimatedFragment() {
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // The caller's listener replaces the touch blocking, so no window flags are set on this
        // path.
        if (animationListener != null && nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(animationListener);
            return animation;

        } else if (nextAnim != 0) {

            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                /**
                 * Prevent any user input during an animation currently in progress.
                 */
                @Override
                public void onAnimationStart(Animation animation) {

                    // getActivity() is null once the fragment is detached, and the window flag is
                    // then left as it is.
                    if (getActivity() != null) {
                        getActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (getActivity() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                }
            });

            return animation;

        } else {

            return super.onCreateAnimation(transit, enter, nextAnim);

        }
    }

}
