/*
 * Custom FrameLayout that draws a ring-shaped arc whose sweep is progress times 360 degrees,
 * starting at a configurable angle. Radii, progress, start angle and colour come from XML
 * attributes or from the radius constructor, and init then checks the radii and prepares the paint
 * and rect. Each size change turns the padded frame into the arc's bounding rect and stroke width,
 * which onDraw uses. setProgress either applies a value at once or starts a ProgressViewAnimation,
 * which feeds intermediate values back through the immediate path on each frame, using the
 * duration and acceleration from AnimationConfiguration.
 */
package com.jalverex.android.progressView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import uk.co.obsania.solacelivetracking.R;

public class ProgressView extends FrameLayout {

    protected static final float DEFAULT_PROGRESS = 0;
    private static final int DEFAULT_PATH_COLOUR = Color.WHITE;
    protected static final float DEFAULT_R = 1;
    protected static final float DEFAULT_r = 0.5f;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 puts the start of the arc at 12 o'clock.
     */
    protected static final int DEFAULT_START_ANGLE = 270;

    private static final float DEFAULT_ACCELERATION_INTERPOLATOR_VALUE = 0.1f;
    private static final int DEFAULT_ANIMATION_DURATION = 1500;

    /**
     * Turns progress into a sweep angle, and the subclass uses it to draw its full ring.
     */
    protected static final int FULL_CIRCLE_ROTATION = 360;

    //Ring radii range from [0 .. 1]. They are relative to (float) Math.min(width, height) * 0.5f
    protected float progress = DEFAULT_PROGRESS;
    /**
     * -1 lies outside the accepted range; every constructor overwrites both radii before init
     * checks them.
     */
    protected float outerRadius = -1;
    protected float innerRadius = -1;

    protected float startAngle = DEFAULT_START_ANGLE;

    protected Paint pathPaint;

    /**
     * Bounding oval for drawArc. init creates it and onFrameChanged recomputes it, so it stays
     * empty until the first size change.
     */
    protected RectF rect;

    //region ANIMATIONS
    private ProgressViewAnimation progressViewAnimation = null;
    /**
     * True from startAnimation until the listener's onAnimationEnd; setProgress checks it to
     * cancel a running animation before starting another.
     */
    private boolean animating = false;

    private AnimationConfiguration animationConfiguration = new AnimationConfiguration();
    //endregion ANIMATIONS

//region CONSTRUCTORS
    public ProgressView(Context context) {
        // Goes through the radius constructor rather than the attribute path, so no styled
        // attributes are read.
        this(context, DEFAULT_R, DEFAULT_r);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pathPaint = new Paint();

        // Attributes must be read before init, which validates the radii they set.
        setupAttributeSet(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        pathPaint = new Paint();

        setupAttributeSet(context, attrs);
        init(context);
    }

    /**
     * Constructor without using the xml layout file.
     *
     * @param context context
     * @param R ring outer radius in [0 .. 1] - relative to min(width, height) / 2
     * @param r ring inner radius in [0 .. 1] - relative to min(width, height) / 2
     */
    public ProgressView(Context context, float R, float r) {
        super(context);

        pathPaint = new Paint();

        this.outerRadius = R;
        this.innerRadius = r;

        // This path reads no attributes, so progress and start angle keep their field defaults.
        pathPaint.setColor(DEFAULT_PATH_COLOUR);
        init(context);
    }
//endregion

    private void setupAttributeSet(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        try {
            outerRadius = typedArray.getFloat(R.styleable.ProgressView_pv0_outerRadius, DEFAULT_R);
            innerRadius = typedArray.getFloat(R.styleable.ProgressView_pv3_innerRadius, DEFAULT_r);
            progress = typedArray.getFloat(R.styleable.ProgressView_pv2_progress, DEFAULT_PROGRESS);
            startAngle = typedArray.getFloat(R.styleable.ProgressView_pv4_startAngle, DEFAULT_START_ANGLE);

            pathPaint.setColor(typedArray.getColor(R.styleable.ProgressView_pv1_pathColour, DEFAULT_PATH_COLOUR));
        } finally {
            // Recycled in finally, so the TypedArray is released even if a getter throws.
            typedArray.recycle();
        }
    }

    /**
     * Sets up the view.
     */
    protected void init(Context context) {
        // Any outer radius outside [0, 1] aborts construction with IllegalArgumentException.
        if (outerRadius < 0 || outerRadius > 1) {
            throw new IllegalArgumentException("Require 0 <= R <= 1");
        }
        // Keeping the inner radius between 0 and the outer radius keeps the computed stroke width
        // non-negative.
        if (innerRadius < 0 || innerRadius > outerRadius) {
            throw new IllegalArgumentException("Require 0 <= r <= 1");
        }

        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);

        rect = new RectF();

        setBackgroundColor(Color.TRANSPARENT);
    }

//region FRAME SIZE HANDLING
    /**
     * Called when view size has changed.
     *
     * @param width  new width
     * @param height new height
     * @param oldw   old width
     * @param oldh   old height
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Passes the content size inside the padding; onFrameChanged adds the left and top padding
        // back when it places the rect.
        onFrameChanged(width - (getPaddingLeft() + getPaddingRight()), height - (getPaddingTop() + getPaddingBottom()));
    }

    //sets rect properly
    protected void onFrameChanged(float w, float h) {

        float maxDiameter = Math.min(w, h);
        float maxRadius = (maxDiameter * 0.5f);

        //this PV:
        float strokeWidth = (maxRadius * (outerRadius - innerRadius));
        // The arc is stroked along its centre line, so the rect is inset by half the stroke to
        // keep the stroke's outer edge at the outer radius.
        float half = 0.5f * strokeWidth;
        // Gap between the edge of the frame and the outer radius.
        float maxX_minX = (maxRadius * (1 - outerRadius));
        float twoX = 2.0f * maxX_minX;

        // Example: a 200x200 frame, no padding, radii 0.8 and 0.4 gives maxRadius 100, stroke 40,
        // half 20 and gap 20. So top and left are 40 and right and bottom are 160, a centre-line
        // radius of 60 whose stroke spans radii 40 to 80.
        rect.top = getPaddingTop() + half + maxX_minX;
        rect.left = getPaddingLeft() + half + maxX_minX;
        // Width and height are used separately, so a non-square frame gives an oval rect, while
        // the stroke is based on the shorter side.
        rect.right = rect.left + w - strokeWidth - twoX;
        rect.bottom = rect.top + h - strokeWidth - twoX;
        pathPaint.setStrokeWidth(strokeWidth);
    }
//endregion

//region DRAWING METHODS
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw runs first; a subclass that draws before calling this method appears
        // beneath the arc.
        canvas.drawArc(rect, startAngle, getSweepAngle(), false, pathPaint);
    }
//endregion

    private float getSweepAngle() {
        // For example, progress 0.25 sweeps 90 degrees and 1 sweeps the full circle.
        return progress * FULL_CIRCLE_ROTATION;
    }

//region GETTERS AND SETTERS
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    public void setProgress(float progress, boolean animated) {
        setProgress(progress, animated, false);
    }

    public void setProgress(float progress, boolean animated, boolean overrun) {
        // The range check runs before the equality check, so out-of-range values always throw.
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Require 0 <= progress <= 1");
        }

        // An unchanged target returns before any animation work, so a running animation toward
        // another value keeps going.
        if (this.progress == progress)
            return;

        if (animated) {
            if (animating) {
                // Cancelling first stops the old animation from writing its intermediate values
                // over the new one.
                progressViewAnimation.cancel();
                if (overrun) {
                    // With overrun, the cancelled animation's target is applied at once, so the
                    // new animation starts from that target rather than from where the old one
                    // stopped.
                    this.setProgress(progressViewAnimation.getNewProgress());
                }
            }

            // The animation records the current progress as its start, so it must be created after
            // any immediate progress change above.
            progressViewAnimation = new ProgressViewAnimation(this, progress);

            // The configuration is read here on each animated call, so a changed configuration
            // affects the next animation only.
            progressViewAnimation.setInterpolator(new AccelerateInterpolator(animationConfiguration.accelerationInterpolatorValue));

            progressViewAnimation.setDuration(animationConfiguration.animationDuration);
            progressViewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //nothing
                }
            });
            startAnimation(progressViewAnimation);
            // Set after startAnimation and cleared by the listener's onAnimationEnd.
            animating = true;

        } else {
            // Immediate path, which ProgressViewAnimation also uses on each frame.
            this.progress = progress;
            invalidate();
        }
    }

    public boolean isProgressAnimating() {
        return animating;
    }

    public void setPathColour(int pathColour) {
        if(pathPaint.getColor() != pathColour) {
            pathPaint.setColor(pathColour);
            invalidate();
        }
    }

    public void setStartAngle(float startAngle) {
        // Redraws only when the angle actually changes.
        if(this.startAngle != startAngle) {
            this.startAngle = startAngle;
            invalidate();
        }
    }
//endregion

    public void invalidateAnimation() {
        // Cancels only while the flag is set; progress keeps the last value the animation applied.
        if(animating)
            progressViewAnimation.cancel();
    }

//region ANIMATION CLASSES
    public void setAnimationConfiguration(AnimationConfiguration animationConfiguration) {
        // Replaces the values used by later animated calls; an animation already running keeps the
        // values it was given.
        this.animationConfiguration = animationConfiguration;
    }

    /**
     * Manage all the animation configuration values in one place (this class).
     */
    public static class AnimationConfiguration {

        /**
         * Duration in milliseconds, passed to Animation.setDuration.
         */
        private long animationDuration = DEFAULT_ANIMATION_DURATION;
        /**
         * AccelerateInterpolator outputs t raised to twice this factor, so the default 0.1 gives
         * t^0.2, which moves quickly at first and slows near the end.
         */
        private float accelerationInterpolatorValue = DEFAULT_ACCELERATION_INTERPOLATOR_VALUE;

        /**
         * Both setters return this so that calls can be chained.
         */
        public AnimationConfiguration setAnimationDuration(long millis) {
            animationDuration = millis;
            return this;
        }

        public AnimationConfiguration setAccelerationInterpolatorValue(float value) {
            accelerationInterpolatorValue = value;
            return this;
        }
    }
//endregion
}
