/*
 * Animates an arc's sweep angle from its current value to an angle derived from a 0–100
 * percentage, using a decelerating curve. Each interpolated angle is applied to either a
 * CircleProgressView or a TripCheckArc. Only the target passed to the constructor is set, and
 * applyTransformation checks tripCheckArc first.
 */
package uk.co.obsania.solacelivetracking.customUI;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import ui.widget.CircleProgressView;
import uk.co.obsania.solacelivetracking.customUI.view.TripCheckArc;

public class AnimationArc extends Animation {
	private float oldAngle;
	private float newAngle;
	private CircleProgressView arc;
	private TripCheckArc tripCheckArc;

	public AnimationArc(CircleProgressView arc, int readinessConfidenceLevel) {
		super();

		this.oldAngle = arc.getAngle();
		// The arithmetic is integer, and the multiplication happens before the division. So 75
		// gives 27000/100 = 270 degrees, and 33 gives 118 because the fraction is truncated.
		this.newAngle = readinessConfidenceLevel * 360 / 100;
		this.arc = arc;

		setInterpolator(new DecelerateInterpolator());
	}

	public AnimationArc(TripCheckArc tripCheckArc, int readinessConfidenceLevel) {
		super();

		this.oldAngle = tripCheckArc.getAngle();
		this.newAngle = readinessConfidenceLevel * 360 / 100;
		this.tripCheckArc = tripCheckArc;

		setInterpolator(new DecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// Linear blend from the old angle to the new one: with old 90, new 270 and
		// interpolatedTime 0.5, the angle is 180.
		float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

		if (tripCheckArc != null) {
			tripCheckArc.setAngle(angle);
			tripCheckArc.requestLayout();
		} else {
			arc.setAngle(angle);
			arc.requestLayout();
		}
	}
}
