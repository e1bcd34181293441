/*
 * Custom view that draws a circular progress indicator: a white disc under a translucent tint of
 * the chosen colour, a faint coloured ring, and an opaque arc sweeping clockwise from the top by
 * the current angle. configure sets the paints and radius from a size and colour, so it should run
 * before the view draws; until then radius stays zero. onSizeChanged places the centre in the
 * middle of the view. setAngle only stores the value, so a redraw depends on the caller. An
 * accessibility helper is attached that reports no virtual children.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

public class CircleProgressView extends View {
    private Paint arcPaint;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint backgroundPaint;

    private RectF arcBounds;

    private float angle = 0.0f;

    private int segments;

    private float centerX, centerY;
    private float radius;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint = new Paint();
        ringPaint = new Paint();
        fillPaint = new Paint();
        backgroundPaint = new Paint();

        arcBounds = new RectF();

        ViewCompat.setAccessibilityDelegate(this, new CircleProgressView.AccessibilityHelper(this));
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawColor(Color.argb(0, 0, 0, 255));

        // The ring's 40-pixel stroke is centred on radius, so its inner edge sits 20 pixels in and
        // the disc reaches exactly that edge; radius 100 gives a disc of 80 and a ring spanning 80
        // to 120.
        float backgroundRadius = radius - 20;

        // A square of side twice the radius around the centre, so the arc follows the ring's
        // centre line.
        arcBounds.set(centerX-radius, centerY-radius,
                centerX+radius, centerY+radius);

        canvas.drawCircle(centerX, centerY,
                backgroundRadius, backgroundPaint);

        // Drawn over the white disc with alpha 60, giving a pale tint on white rather than on
        // whatever lies behind the view.
        canvas.drawCircle(centerX, centerY,
                backgroundRadius, fillPaint);

        canvas.drawCircle(centerX, centerY,
                radius, ringPaint);

        // Android measures angles clockwise from three o'clock, so 270 starts at the top; an angle
        // of 90 draws a quarter ring from top to right, and useCenter false draws only the stroke.
        canvas.drawArc(arcBounds, 270, angle, false,
            arcPaint);
    }

    public void configure(int size, int colour)
    {
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(40);
        arcPaint.setColor(colour);

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(40);
        ringPaint.setColor(colour);
        // setColor replaces the alpha with the colour's own, so the alpha must be set afterwards;
        // 80 of 255 keeps the ring faint beneath the arc.
        ringPaint.setAlpha(80);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(colour);
        fillPaint.setAlpha(60);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);

        // Integer division happens before widening to float, so size 402 gives radius 100.
        radius = size / 4;


    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        segments /= 6;

        // Integer division too: a width of 301 puts centerX at 150.
        centerX = w / 2;
        centerY = h / 2;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    private class AccessibilityHelper extends ExploreByTouchHelper
    {
        /**
         * Constructs a new helper for the specified host view.
         *
         * @param host The view this helper serves.
         */
        public AccessibilityHelper(View host) {
            super(host);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            return 0;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {

        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            return false;
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        }
    }
}
