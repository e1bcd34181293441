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
        // Without attributes no drawables are set.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableCompatButton);
        // Indexes are positions in R.styleable.DrawableCompatButton; a side with no drawable
        // gets null.
        Drawable left = a.getDrawable(2);
        Drawable right = a.getDrawable(3);
        Drawable top = a.getDrawable(5);
        Drawable bottom = a.getDrawable(0);
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The TypedArray must not be read after recycle.
        a.recycle();
    }
}
