/*
 * Button that reads four compound drawables from its layout attributes and places them left, top,
 * right and bottom at their intrinsic sizes. The only constructor takes an AttributeSet, the form
 * layout inflation uses, and applies the drawables right after the superclass sets up.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import uk.co.obsania.solacelivetracking.R;

public class DrawableCompatButton extends AppCompatButton {

    public DrawableCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    void applyCompoundDrawables(Context context, AttributeSet attrs) {
        // Without attributes there is nothing to read, so the button keeps its default drawables.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableCompatButton);
        // A side with no drawable gets null.
        Drawable left = a.getDrawable(R.styleable.DrawableCompatButton_drawableLeftCompat);
        Drawable right = a.getDrawable(R.styleable.DrawableCompatButton_drawableRightCompat);
        Drawable top = a.getDrawable(R.styleable.DrawableCompatButton_drawableTopCompat);
        Drawable bottom = a.getDrawable(R.styleable.DrawableCompatButton_drawableBottomCompat);
        // The setter takes left, top, right, bottom, an order that differs from the order the
        // drawables are read in.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // Recycling returns the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }
}
