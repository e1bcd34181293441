/*
 * Draws a full 360-degree ring in its own colour beneath the progress arc that ProgressView draws,
 * so the unfilled part of the ring stays visible. Each constructor lets the parent set up the
 * radii, path paint and rect first. It then creates the background paint, takes its colour from
 * XML attributes or the default, and makes it an anti-aliased stroke. On each size change the
 * parent positions the shared rect, and this class gives the background paint the same stroke
 * width, so both arcs trace the same band.
 */
package com.jalverex.android.progressView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import uk.co.obsania.solacelivetracking.R;

/**
 * View, which displays a progress ring over a full background ring.
 */

public class BackgroundProgressView extends ProgressView {

    private static final int DEFAULT_BACKGROUND_PATH_COLOUR = Color.RED;

    /**
     * Paint for the full background ring. Every constructor creates it right after the parent
     * constructor returns; onFrameChanged and onDraw use it later, at layout and draw time.
     */
    protected Paint backgroundPathPaint;


    //region Constructors
    public BackgroundProgressView(Context context) {
        // Delegates to the radius constructor with the parent defaults (outer 1, inner 0.5), so
        // the ring fills the view with a band half the radius thick.
        this(context, DEFAULT_R, DEFAULT_r);
    }

    public BackgroundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        backgroundPathPaint = new Paint();

        // The paint must exist before either call, which is why it is created first; the colour is
        // read before initChildBPV sets the style.
        setupAttributeSetChildBPV(context, attrs);
        initChildBPV(context);
    }

    public BackgroundProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        backgroundPathPaint = new Paint();

        setupAttributeSetChildBPV(context, attrs);
        initChildBPV(context);
    }

    /**
     * Constructor without using the xml layout file.
     *
     * @param context context
     * @param R ring outer radius in [0 .. 1] - relative to min(width, height) / 2
     * @param r ring inner radius in [0 .. 1] - relative to min(width, height) / 2
     */
    public BackgroundProgressView(Context context, float R, float r) {
        super(context, R, r);

        backgroundPathPaint = new Paint();
        // No attribute set is given here, so the colour comes straight from the default instead of
        // the styleable lookup.
        backgroundPathPaint.setColor(DEFAULT_BACKGROUND_PATH_COLOUR);

        initChildBPV(context);
    }
    //endregion

    private void setupAttributeSetChildBPV(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackgroundProgressView);
        try {
            // Falls back to the default colour when the attribute is absent; the finally block
            // recycles the TypedArray even if the lookup throws.
            backgroundPathPaint.setColor(typedArray.getColor(R.styleable.BackgroundProgressView_pv5_backgroundPathColour, DEFAULT_BACKGROUND_PATH_COLOUR));
        } finally {
            typedArray.recycle();
        }
    }

    private void initChildBPV(Context context) {
        backgroundPathPaint.setAntiAlias(true);
        backgroundPathPaint.setStyle(Paint.Style.STROKE);
    }

//region DRAWING METHODS
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a full circle from the same start angle. Drawing it before super.onDraw puts the
        // progress arc on top; swapping the order would hide the progress.
        canvas.drawArc(rect, startAngle, FULL_CIRCLE_ROTATION, false, backgroundPathPaint);
        super.onDraw(canvas);
    }

    //sets the background path stroke width
    @Override
    protected void onFrameChanged(float w, float h) {
        // The parent call comes first because it fills in rect, which the background arc also
        // uses.
        super.onFrameChanged(w, h);

        float maxDiameter = Math.min(w, h);
        float maxRadius = (maxDiameter * 0.5f);

        //this BackgroundProgressView:
        float strokeWidth = (maxRadius * (outerRadius - innerRadius));
        // Matches the parent's progress stroke width. For example, a 200x200 frame with radii 1
        // and 0.5 gives maxRadius 100 and a 50-pixel stroke.
        backgroundPathPaint.setStrokeWidth(strokeWidth);
    }
//endregion

//region GETTERS AND SETTERS

    public void setBackgroundPathColour(int backgroundPathColour) {
        // Redraws only when the colour actually changes.
        if(backgroundPathPaint.getColor() != backgroundPathColour) {
            backgroundPathPaint.setColor(backgroundPathColour);
            invalidate();
        }
    }
//endregion
}
