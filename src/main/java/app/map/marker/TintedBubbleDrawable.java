/*
 * Drawable that paints a mask layer, recolours it with the tint and then draws a shadow layer on
 * top. Both layers always receive the same bounds. Padding comes from the mask layer alone.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.maps.android.R;

class TintedBubbleDrawable extends Drawable {

    /**
     * As an ARGB int, -1 is opaque white, which stays the colour until setTintColor is called.
     */
    private int tintColor = -1;
    private final Drawable bottomLayer;
    private final Drawable topLayer;

    public TintedBubbleDrawable(Context context) {
        bottomLayer = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.amu_bubble_mask);
        topLayer = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.amu_bubble_shadow);
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    public void draw(Canvas canvas) {
        bottomLayer.draw(canvas);
        // SRC_IN keeps the tint only where pixels are already drawn, so the mask's shape takes the
        // colour.
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        topLayer.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filters are not supported, and any call to set them throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public boolean getPadding(Rect padding) {
        return bottomLayer.getPadding(padding);
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bottomLayer.setBounds(left, top, right, bottom);
        topLayer.setBounds(left, top, right, bottom);
    }
    
    @Override
    public void setBounds(Rect bounds) {
        bottomLayer.setBounds(bounds);
        topLayer.setBounds(bounds);
    }

}
