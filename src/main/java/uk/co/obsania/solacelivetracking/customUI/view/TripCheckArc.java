/*
 * Draws a progress ring whose arc sweeps angle degrees clockwise from the top. When dot colours
 * are given, it also draws up to seven coloured circles with icons that move out from the centre
 * to fixed positions around the ring. setColours configures the paints and the dot list.
 * onSizeChanged sets the centre, radius, targets and scaled icons from the view's height. onDraw
 * draws the dots before the ring and moves them a step each time it runs. setAngle only stores the
 * value, so the arc changes only on the next redraw.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Colour;

public class TripCheckArc extends View {
    private final Context context;
    private final Paint progressPaint;
    private final Paint haloPaint;
    private final Paint glowPaint;
    private final Paint centrePaint;
    /**
     * Current (icon) and final (target) centre positions per dot, indexed like dotPaints and
     * icons.
     */
    private float[] targetX = new float[8];
    private float[] targetY = new float[8];
    private float[] iconX = new float[8];
    private float[] iconY = new float[8];
    private RectF arcBounds;
    private ArrayList<Paint> dotPaints;
    private ArrayList<Bitmap> icons;
    /**
     * Sweep of the progress arc in degrees.
     */
    private float angle = 0;
    private float radius;
    private float centreX;
    private float centreY;
    private int width;
    private int height;

    public TripCheckArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        icons = new ArrayList<>();
        this.context = context;

        progressPaint = new Paint();
        haloPaint = new Paint();
        glowPaint = new Paint();
        centrePaint = new Paint();
        arcBounds = new RectF();
        dotPaints = new ArrayList<>();

        // Icons are added in a fixed order, so the first dot colour pairs with the first icon, and
        // so on.
        Bitmap quarantine = BitmapFactory.decodeResource(this.getResources(), R.drawable.quarantine_white);
        icons.add(quarantine);
        Bitmap masks = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask_white);
        icons.add(masks);
        Bitmap publicTrans = BitmapFactory.decodeResource(this.getResources(), R.drawable.public_transport_white);
        icons.add(publicTrans);
        Bitmap restaurant = BitmapFactory.decodeResource(this.getResources(), R.drawable.restaurant_white);
        icons.add(restaurant);
        Bitmap bar = BitmapFactory.decodeResource(this.getResources(), R.drawable.bar_white);
        icons.add(bar);
        Bitmap nightclub = BitmapFactory.decodeResource(this.getResources(), R.drawable.nightclub);
        icons.add(nightclub);
        Bitmap shop = BitmapFactory.decodeResource(this.getResources(), R.drawable.shop_white);
        icons.add(shop);
    }

    /**
     * Draws the white centre and the translucent glow with radius - 30, then the halo and the arc
     * on radius. Their 60px strokes straddle that circle, spanning radius-30 to radius+30, so the
     * inner edge of the ring meets the centre disc exactly.
     */
    private void drawRing(Canvas canvas) {
        //set canvas bounds for ring
        canvas.drawColor(Color.argb(0, 0, 0, 255));	//Background canvas colour to show through middle
        float innerRadius = radius - 30;
        arcBounds.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);

        //Draw centre
        canvas.drawCircle(centreX, centreY, innerRadius, centrePaint);

        //Draw glow
        canvas.drawCircle(centreX, centreY, innerRadius, glowPaint);

        //Draw halo
        canvas.drawCircle(centreX, centreY, radius, haloPaint);

        //Draw arc
        canvas.drawArc(arcBounds, 270, angle, false, progressPaint);
    }

    /**
     * Draws each dot as a circle of half the ring radius with its icon centred on it, then moves
     * positions toward the targets. The loop runs min(dotPaints, icons) times, and every pass runs
     * all the movement checks for fixed indices 0 to 6, whatever i is.
     */
    private void animateIcons(Canvas canvas) {
        float radius2 = radius / 2;
        int i;
        for (i = 0; i < dotPaints.size() && i < icons.size(); i++) {

            canvas.drawCircle(iconX[i], iconY[i], radius2, dotPaints.get(i));
            // Subtracting half the bitmap size centres the icon on the dot. The dot's paint is
            // used for the bitmap too.
            canvas.drawBitmap(icons.get(i), iconX[i] - icons.get(i).getWidth() / 2, iconY[i] - icons.get(i).getHeight() / 2, dotPaints.get(i));

            // move each icon a step towards its target position
            if (iconY[0] >= targetY[0]) {
                iconY[0] -= 1.8028501f;
            }
            if (iconX[1] <= targetX[1]) {
                iconX[1] += 1.8028501f;
            }
            if (iconY[1] >= targetY[1]) {
                iconY[1] -= 1.0605f;
            }
            if (iconX[2] <= targetX[2]) {
                iconX[2] += 1.0605f;
            }
            if (iconY[2] <= targetY[2]) {
                iconY[2] += 1.0605f;
            }
            if (iconX[3] <= targetX[3]) {
                iconX[3] += 1.0605f;
            }
            if (iconY[3] <= targetY[3]) {
                iconY[3] += 1.0605f;
            }
            if (iconX[4] >= targetX[4]) {
                iconX[4] -= 1.8028501f;
            }
            if (iconY[4] <= targetY[4]) {
                iconY[4] += 1.0605f;
            }
            if (iconX[5] >= targetX[5]) {
                iconX[5] -= 1.8028501f;
            }
            if (iconY[5] <= targetY[5]) {
                iconY[5] += 1.0605f;
            }
            if (iconX[6] >= targetX[6]) {
                iconX[6] -= 1.8028501f;
            }
            if (iconY[6] >= targetY[6]) {
                iconY[6] -= 1.0605f;
            }
        }
    }

    /**
     * Places targets at fixed fractions of outerDistance from the centre. For example, take radius
     * 60 with 30dp and 5dp coming to 90px and 15px. Then part = (60/2.5)/2 = 12 and outerDistance
     * = 90+60+15+12 = 177, so index 0's target is 177px straight above the centre.
     */
    private void layoutIcons() {
        int iconSize = AppUtils.dpToPxRounded(context, 30);
        int padding = AppUtils.dpToPxRounded(context, 5);
        float part = (radius / 2.5f) / 2;
        float outerDistance = iconSize + radius + padding + part;
        // Only indices with a dot paint get a target. Index 0 is straight up; 1 and 6 are upper
        // right and upper left; 2 and 5 are right and left, slightly low; 3 and 4 are below.
        // Canvas y grows downward.
        for (int i = 0; i < dotPaints.size(); i++) {
            switch(i) {
                case 0:
                    targetX[i] = centreX;
                    targetY[i] = centreY - outerDistance;
                    break;
                case 1:
                    targetX[i] = (float)(centreX + (0.8 * outerDistance));
                    targetY[i] = (float)(centreY - (0.65 * outerDistance));
                    break;
                case 2:
                    targetX[i] = (float)(centreX + (0.96 * outerDistance));
                    targetY[i] = (float)(centreY + (0.21 * outerDistance));
                    break;
                case 3:
                    targetX[i] = (float)(centreX + (0.4 * outerDistance));
                    targetY[i] = (float)(centreY + (0.9 * outerDistance));
                    break;
                case 4:
                    targetX[i] = (float)(centreX - (0.4 * outerDistance));
                    targetY[i] = (float)(centreY + (0.9 * outerDistance));
                    break;
                case 5:
                    targetX[i] = (float)(centreX - (0.96 * outerDistance));
                    targetY[i] = (float)(centreY + (0.21 * outerDistance));
                    break;
                case 6:
                    targetX[i] = (float)(centreX - (0.8 * outerDistance));
                    targetY[i] = (float)(centreY - (0.65 * outerDistance));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Colours every paint from the halo colour, using gray when it is null. It then appends one
     * dot paint per dotColours entry, and dotPaints is not cleared, so entries accumulate across
     * calls. Radius and targets use width, which is 0 until onSizeChanged runs; onSizeChanged
     * recomputes both.
     */
    public void setColours(Colour haloColour, ArrayList<Colour> dotColours) {
        Colour colour;
        int haloRed = 0;
        int haloGreen = 0;
        int haloBlue = 0;
        int dotRed = 0;
        int dotGreen = 0;
        int dotBlue = 0;
        int haloColourInt;

        if (haloColour != null) {
            colour = haloColour;
            haloRed = colour.getColourRed();
            haloGreen = colour.getColourGreen();
            haloBlue = colour.getColourBlue();
            haloColourInt = Color.argb(255, haloRed, haloGreen, haloBlue);
        } else haloColourInt = Color.GRAY; //gray as default

        // a missing dot colour falls back to the previous colour
        int dotColourInt = haloColourInt;
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(60);
        progressPaint.setColor(haloColourInt);

        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(60);
        haloPaint.setColor(haloColourInt);
        // setColor also sets alpha to 255 here, so setAlpha must come after it to make the halo
        // translucent (80 of 255).
        haloPaint.setAlpha(80);

        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setColor(haloColourInt);
        glowPaint.setAlpha(60);

        centrePaint.setAntiAlias(true);
        centrePaint.setStyle(Paint.Style.FILL);
        centrePaint.setColor(Color.WHITE);

        if (dotColours != null) {
            // With dots, the ring shrinks to a sixth of width to leave room for them; this is
            // integer division before the float assignment.
            radius = width / 6;
            for (Colour c : dotColours) {
                if (c != null) {
                    colour = c;
                    dotRed = colour.getColourRed();
                    dotGreen = colour.getColourGreen();
                    dotBlue = colour.getColourBlue();
                    dotColourInt = Color.argb(255, dotRed, dotGreen, dotBlue);
                }

                Paint dotPaint = new Paint();
                dotPaint.setAntiAlias(true);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(dotColourInt);
                dotPaints.add(dotPaint);
            }
            layoutIcons();
        } else radius = width / 4;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw icons
        if (dotPaints != null && dotPaints.size() > 0) animateIcons(canvas);
        //draw ring
        drawRing(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both width and height take h, so the ring is sized and centred from the view's height
        // alone. Integer division means h = 301 puts the centre at 150.
        width = h;
        height = h;

        centreX = h / 2;
        centreY = h / 2;

        // Returns every icon to the centre, which restarts the outward movement after each size
        // change.
        for (int i = 0; i < 8; ++i) {
            iconX[i] = width / 2;
            iconY[i] = height / 2;
        }

        // Same radius rule as setColours. For example, h = 600 gives radius 100 with dots and 150
        // without.
        if (dotPaints.size() > 0) {
            radius = width / 6;
            layoutIcons();
        } else radius = width / 4;

        // Icons are scaled to radius/2 square, which fits inside a dot of radius radius/2. For
        // example, radius 100 gives 50px icons in 100px-wide dots.
        ArrayList<Bitmap> scaledIcons = new ArrayList<>();
        for (Bitmap icon : icons) {
            scaledIcons.add(Bitmap.createScaledBitmap(icon, (int) (radius / 2), (int) (radius / 2), false));
        }
        icons = scaledIcons;
    }

    /**
     * Stores the sweep only; the arc changes on the next onDraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }
}
