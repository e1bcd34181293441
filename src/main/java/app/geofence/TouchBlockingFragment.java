/*
 * A fragment whose enter and exit animations make the activity window ignore touches while they
 * play. With no custom listener and no animation resource it falls back to the default behaviour.
 * Otherwise it loads the given animation, sets FLAG_NOT_TOUCHABLE when the animation starts and
 * clears it when it ends.
 */
package app.geofence;

import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public class TouchBlockingFragment extends Fragment {
    private Animation.AnimationListener animationListener = null;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (animationListener != null) {
            // When a listener is set, it replaces the touch-blocking listener, so touches are not
            // blocked.
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(animationListener);
        } else {
            if (nextAnim == 0) {
                return super.onCreateAnimation(transit, enter, nextAnim);
            }

            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // getActivity() is checked because the fragment may be detached by the time
                    // the animation starts or ends.
                    if (getActivity() != null) {
                        getActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        );
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getActivity() != null) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }

        return animation;
    }
}
